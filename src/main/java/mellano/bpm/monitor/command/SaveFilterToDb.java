/*
 * Local command that saves a monitor SQL filter to the database through ProcessMonitorImpl and
 * exposes the outcome in retVal.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.ProcessMonitorImpl;

public class SaveFilterToDb extends LocalCommand {
	static final long serialVersionUID = 1L;

	/**
	 * Command's input and output.
	 */
	public MonitorSqlFilter filter = null;
	/**
	 * Stays false until executeIntern runs.
	 */
	public boolean retVal = false;

	public SaveFilterToDb (MonitorSqlFilter filter) {
		this.filter = filter;
	}

	protected void executeIntern() throws Exception {
		retVal = ProcessMonitorImpl.saveFilterToDb(filter);
	}

}
