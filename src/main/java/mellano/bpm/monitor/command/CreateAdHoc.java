/*
 * Command that creates an ad hoc step instance. The constructor captures the object id, process
 * and step names, focus string, iteration item and two flags. executeIntern hands them to
 * ProcessMonitorImpl.createAdhoc, and the returned path is read afterwards through
 * getPathToBeginStepInst.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class CreateAdHoc extends RemoteCommand 
{
	private static final long serialVersionUID = 1L;
	/*
	 *  private 'in' fields
	 */
	private String objid;
	private String processName;
	private String stepName;
	private String focusString;
	private String iterationItem;
	private boolean makeAvail;
	private boolean closeAdhoc;
	/*
	 *  private 'out' fields
	 */
	private String[] pathToBeginStepInst;
	public CreateAdHoc(String objid, String processName, String stepName, String focusString, String iterationItem, boolean makeAvail, boolean closeAdhoc) {
		// No execution domain is taken, so null and true go to the RemoteCommand constructor.
		super(null,true);
		this.objid = objid;
		this.processName = processName;
		this.stepName = stepName;
		this.focusString = focusString;
		this.iterationItem = iterationItem;
		this.makeAvail = makeAvail;
		this.closeAdhoc = closeAdhoc;
	}
	@Override
	protected void executeIntern() throws Exception {
		pathToBeginStepInst = ProcessMonitorImpl.createAdhoc(objid, processName, stepName, focusString, iterationItem, makeAvail, closeAdhoc);
	}
	/**
	 * Returns null until executeIntern has run.
	 */
	public String[] getPathToBeginStepInst() 
	{
		return pathToBeginStepInst;
	}
}
