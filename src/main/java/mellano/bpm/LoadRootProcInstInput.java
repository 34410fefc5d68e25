/*
 * Options for loading a root process instance: loadAlarms defaults to true and includeUnreachable
 * to false. defaultCN keeps those defaults and noAlarmsCN turns alarm loading off. Both are shared
 * instances with public setters, so changing them affects every user.
 */
package mellano.bpm;

public class LoadRootProcInstInput {
	static final LoadRootProcInstInput defaultCN = new LoadRootProcInstInput();
	static final LoadRootProcInstInput noAlarmsCN = new LoadRootProcInstInput(false, false);
	private boolean loadAlarms = true;
	private boolean includeUnreachable = false;

	public LoadRootProcInstInput() {
	}

	public boolean isLoadAlarms() {
		return loadAlarms;
	}

	public void setLoadAlarms(boolean loadAlarms) {
		this.loadAlarms = loadAlarms;
	}

	public boolean isIncludeUnreachable() {
		return includeUnreachable;
	}

	public void setIncludeUnreachable(boolean includeUnreachable) {
		this.includeUnreachable = includeUnreachable;
	}

	public String toString() {
		return "LoadRootProcInstInput [loadAlarms=" + loadAlarms
				+ ", includeUnreachable=" + includeUnreachable + "]";
	}

	/**
	 * Private, so outside code builds instances only through the no-arg constructor and the
	 * setters.
	 */
	private LoadRootProcInstInput(boolean loadAlarms, boolean includeUnreachable) {
		this.loadAlarms = loadAlarms;
		this.includeUnreachable = includeUnreachable;
	}

}
