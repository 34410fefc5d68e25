/*
 * Command that calls ProcessMonitorImpl.createVolatile with a process instance id and a step
 * object id, and keeps the returned element path for getElemPath.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class CreateVolatile extends RemoteCommand 
{
	private static final long serialVersionUID = 1L;
	/*
	 *  private 'in' fields
	 */
	private String procInstId;
	private String stepObjid;
	/*
	 *  private 'out' fields
	 */
	private String[] elemPath;
	public CreateVolatile(String procInstId, String stepObjid) 
	{
		super(null,true);
		this.procInstId = procInstId;
		this.stepObjid = stepObjid;
	}
	@Override
	protected void executeIntern() throws Exception {
		elemPath = ProcessMonitorImpl.createVolatile(procInstId, stepObjid);
	}
	/**
	 * Null before executeIntern runs.
	 */
	public String[] getElemPath() {
		return elemPath;
	}
}
