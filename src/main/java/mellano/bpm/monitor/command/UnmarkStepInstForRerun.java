/*
 * Local command that clears the rerun mark on one step instance, given by its object id, by
 * delegating to ProcessMonitorImpl.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class UnmarkStepInstForRerun extends LocalCommand {
	static final long serialVersionUID = 1L;

	public UnmarkStepInstForRerun (String stepInstObjid) {
		m_stepInstObjid = stepInstObjid;
	}

	protected void executeIntern() throws Exception {
		ProcessMonitorImpl.unmarkStepInstForRerun(m_stepInstObjid);
	}

	private String m_stepInstObjid;

}
