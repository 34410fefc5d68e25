/*
 * Local command that saves a monitor preference section to the database through ProcessMonitorImpl
 * and exposes the outcome in retVal.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.MonitorPrefSection;
import mellano.bpm.monitor.ProcessMonitorImpl;

public class SaveUserPrefsToDb extends LocalCommand {
	static final long serialVersionUID = 1L;

	/**
	 * Command's input and output.
	 */
	public MonitorPrefSection prefs = null;
	/**
	 * Stays false until executeIntern runs.
	 */
	public boolean retVal = false;

	public SaveUserPrefsToDb (MonitorPrefSection prefs) {
		this.prefs = prefs;
	}

	protected void executeIntern() throws Exception {
		retVal = ProcessMonitorImpl.saveUserPrefsToDB(prefs);
	}

}
