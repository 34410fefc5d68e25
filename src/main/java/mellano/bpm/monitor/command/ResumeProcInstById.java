/*
 * Remote command that resumes a process instance by id through ProcessMonitorImpl in its execution
 * domain; RemoteCommand stores an empty domain string as null.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class ResumeProcInstById extends RemoteCommand {

	static final long serialVersionUID = 1L;

	/**
	 * Command's input and output.
	 */
	public String procInstId = null;

	public ResumeProcInstById(String id, String execDomain) {
		super(execDomain);
		this.procInstId = id;
	}



	protected void executeIntern() throws Exception {
		ProcessMonitorImpl.resumeProcInstById(procInstId, getExecDomain());
	}

}
