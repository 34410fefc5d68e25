/*
 * Command that creates a dependency between a prerequisite object id and a dependent object id for
 * a given dependent status. executeIntern keeps the id returned by
 * ProcessMonitorImpl.createDependency, and getDependenecyId exposes it.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.StepInstStatus;
import mellano.bpm.monitor.ProcessMonitorImpl;

public class CreateDependency extends RemoteCommand 
{
	private static final long serialVersionUID = 1L;
	/*
	 *  private 'in' fields
	 */
	private String prereqObjid;
	private String dependentObjid;
	private StepInstStatus dependentStatus;
	/*
	 *  private 'out' fields
	 */
	private String dependenecyId;
	public CreateDependency(String prereqObjid, String dependentObjid, StepInstStatus dependentStatus) 
	{
		super(null,true);
		this.prereqObjid = prereqObjid;
		this.dependentObjid = dependentObjid;
		this.dependentStatus = dependentStatus;
	}
	@Override
	protected void executeIntern() throws Exception {
		dependenecyId = ProcessMonitorImpl.createDependency(prereqObjid,dependentObjid, dependentStatus);

	}
	/**
	 * Null until executeIntern has completed.
	 */
	public String getDependenecyId() {
		return dependenecyId;
	}
}
