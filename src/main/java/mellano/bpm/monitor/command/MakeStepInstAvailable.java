/*
 * Remote command that makes one step instance available through ProcessMonitorImpl, ignoring all
 * impediments, in the execution domain kept by RemoteCommand.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class MakeStepInstAvailable extends RemoteCommand {

	static final long serialVersionUID = 1L;


	private String stepInstId;
	
	public MakeStepInstAvailable(String id, String execDomain) {
		super(execDomain);
		this.stepInstId = id;
	}

	protected void executeIntern() throws Exception {
		ProcessMonitorImpl.makeAvailIgnoringAllImpediments(stepInstId, getExecDomain());
	}

	
	
}
