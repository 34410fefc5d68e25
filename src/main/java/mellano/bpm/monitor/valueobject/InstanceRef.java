/*
 * Holds a lightweight reference to one instance: its objid, its parent's objid, its start time and
 * the Step it belongs to, all fixed by the constructor. The iteration and triggering fields start
 * as false, null and 0 and are filled in later through their setters. getRank reads the step's
 * rank in the diagram.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.Step;

public class InstanceRef implements ComparableInstance
{
	private String objid;
	private String parentObjId;
	private long startTime;
	private Step step;
	private boolean iterative;
	private String iterSeqNum;
	private boolean triggering;
	private int triggerIndex;
	
	public InstanceRef(String objid, String parentObjId, long startTime, Step step)
	{
		this.objid = objid;
		this.parentObjId = parentObjId;
		this.startTime = startTime;
		this.step = step;		
	}

	public int getRank()
	{		
		// A null step yields rank 0 instead of failing, so an instance without a step can still be
		// ranked.
		return step!= null? step.getRankInDiagram() : 0;
	}
	
	public long getStartTime()
	{
		return startTime;
	}
	
	public String getObjid()
	{
		return objid;
	}
	
	public String getParentObjId()
	{
		return parentObjId;
	}
	
	public Step getStep()
	{
		return step;
	}

	public boolean isIterative() {
		return iterative;
	}

	public void setIterative(boolean iterative) {
		this.iterative = iterative;
	}

	public String getIterSeqNum() {
		return iterSeqNum;
	}

	public void setIterSeqNum(String iterSeqNum) {
		this.iterSeqNum = iterSeqNum;
	}

	/**
	 * @return the triggering
	 */
	public boolean isTriggering() {
		return triggering;
	}

	/**
	 * @param triggering the triggering to set
	 */
	public void setTriggering(boolean triggering) {
		this.triggering = triggering;
	}

	/**
	 * @return the triggerIndex
	 */
	public int getTriggerIndex() {
		return triggerIndex;
	}

	/**
	 * @param triggerIndex the triggerIndex to set
	 */
	public void setTriggerIndex(int triggerIndex) {
		this.triggerIndex = triggerIndex;
	}
	
}
