/*
 * Local command that removes a monitor SQL filter from the database through ProcessMonitorImpl and
 * exposes the outcome in the public retval field.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.ProcessMonitorImpl;

public class RemoveFilterFromDb extends LocalCommand {
	static final long serialVersionUID = 1L;

	/**
	 * Command's input and output.
	 */
	public MonitorSqlFilter filter = null;
	/**
	 * Stays false until executeIntern runs.
	 */
	public boolean retval = false;

	public RemoveFilterFromDb (MonitorSqlFilter monitorSqlFilter) {
		filter = monitorSqlFilter;
	}

	protected void executeIntern() throws Exception {
		retval = ProcessMonitorImpl.removeFilterFromDb(filter);
	}

}
