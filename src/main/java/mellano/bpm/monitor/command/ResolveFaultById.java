/*
 * Remote command that resolves a fault by id through ProcessMonitorImpl. It passes the committer
 * and committer thread along with the execution domain, and keeps the returned string in retVal.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class ResolveFaultById extends RemoteCommand {

	static final long serialVersionUID = 1L;

	private String m_FaultId = null;

	private String m_Committer = null;
	
	private String m_CommitterThread = null;
	
	/**
	 * Null until executeIntern runs.
	 */
	public String retVal = null;
	

	public ResolveFaultById(String faultId, String execDomain, String committer, String committerThread) {
		super(execDomain);
		m_FaultId = faultId;
		m_Committer = committer;
		m_CommitterThread = committerThread;
	}

	protected void executeIntern() throws Exception {
		retVal = ProcessMonitorImpl.resolveFaultById(m_FaultId, m_Committer, m_CommitterThread, getExecDomain());
	}

}
