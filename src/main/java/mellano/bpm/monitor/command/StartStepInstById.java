/*
 * Remote command that starts a step instance by id through ProcessMonitorImpl, passing a fault id
 * and a map of input parameters with the execution domain.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

import java.util.Map;

public class StartStepInstById extends RemoteCommand 
{
	static final long serialVersionUID = 1L;

	private String m_StepInstId;
	private String m_FaultId;
	/**
	 * Holds the caller's map reference as given by the constructor.
	 */
	private Map	m_InParams;
	
	public StartStepInstById(String id, String faultId, Map inParams, String execDomain) 
	{
		super(execDomain);
		m_StepInstId = id;
		m_FaultId = faultId;
		m_InParams = inParams;
	}

	protected void executeIntern() throws Exception {
		ProcessMonitorImpl.startStepInstById(m_StepInstId, m_FaultId, m_InParams, getExecDomain());
	}
	
}
