/*
 * Local command that marks one step instance, given by its object id, for rerun by delegating to
 * ProcessMonitorImpl.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class MarkStepInstForRerun extends LocalCommand {
	static final long serialVersionUID = 1L;

	public MarkStepInstForRerun (String stepInstObjid) {
		m_stepInstObjid = stepInstObjid;
	}

	protected void executeIntern() throws Exception {
		ProcessMonitorImpl.markStepInstForRerun(m_stepInstObjid);
	}

	private String m_stepInstObjid;

}
