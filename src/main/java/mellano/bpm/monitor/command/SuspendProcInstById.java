/*
 * Remote command that suspends a process instance by id through ProcessMonitorImpl in its
 * execution domain; RemoteCommand stores an empty domain string as null.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class SuspendProcInstById extends RemoteCommand {

	static final long serialVersionUID = 1L;

	/**
	 * Command's input and output.
	 */
	public String procInstId = null;

	public SuspendProcInstById(String id, String execDomain) {
		super(execDomain);
		this.procInstId = id;
	}


	protected void executeIntern() throws Exception {
		ProcessMonitorImpl.suspendProcInstById(procInstId, getExecDomain());
	}

}
