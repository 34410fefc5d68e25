/*
 * Remote command that asks ProcessMonitorImpl whether step instance references exist under a root
 * process instance, filtered by status, operator and the browse-triggered flag. The boolean result
 * is kept for the caller.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.StepInstStatus;
import mellano.bpm.monitor.ProcessMonitorImpl;

public class StepInstRefsExist extends RemoteCommand 
{
	private static final long serialVersionUID = 1L;

	private StepInstStatus status;
	private boolean answer;
	private String rootProcInstObjId;
	private String operator;
	private boolean browseTriggered;
	
	public StepInstRefsExist (String rootProcInstObjId, StepInstStatus status, String operator, boolean browseTriggered, String execDomain) 
	{
		super(execDomain);
		this.rootProcInstObjId = rootProcInstObjId;
		this.status = status;
		this.operator = operator;
		this.browseTriggered = browseTriggered;
	}
	
	/**
	 * Returns false until executeIntern has stored the result.
	 */
	public boolean getAnswer() {
		return answer;
	}

	protected void executeIntern() throws Exception {
		answer = ProcessMonitorImpl.stepInstRefsExist(rootProcInstObjId, status, operator, browseTriggered);
	}

}
