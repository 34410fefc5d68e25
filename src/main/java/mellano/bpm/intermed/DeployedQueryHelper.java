/*
 * Gives the generic query code the deployed-table variants. These are BPM_PROCESS as the process
 * class, a fixed set of process query columns, and wrapping of fetched records as
 * DeployedProcessIntermed. It also supplies step and alarm helpers that forward to the static
 * column lists of DeployedStepIntermed and DeployedAlarmIntermed.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;

class DeployedQueryHelper extends QueryHelper
{
	private final Attribute[] queryAtrs;
	DeployedQueryHelper()
	{
		// Seven columns taken from the public descriptors of DeployedProcessIntermed, built once
		// per helper and returned as the same array on every call.
		this.queryAtrs = new Attribute[] { DeployedProcessIntermed.ID_ATR, DeployedProcessIntermed.OBJID_ATR, DeployedProcessIntermed.SAVE_COUNT_ATR, DeployedProcessIntermed.DEPLOY_COUNT_ATR, DeployedProcessIntermed.STATUS_ATR, DeployedProcessIntermed.NAME_ATR, DeployedProcessIntermed.VERSION_ATR };
	}
	public Class getProcessClass()
	{
		return BPM_PROCESS.class;
	}
	public Attribute[] getProcessQueryAtrs()
	{
		return this.queryAtrs;
	}
	public ProcessIntermed toProcessIntermed(final Intermediate intermed)
	{
		// The record must be a BPM_PROCESS; any other Intermediate fails the cast with
		// ClassCastException.
		return new DeployedProcessIntermed((BPM_PROCESS)intermed);
	}
	public StepOrAlarmHelper getAlarmHelper()
	{
		// A new stateless helper on each call; it treats records as BPM_ALARM, so isStep answers
		// false for everything.
		return new StepOrAlarmHelper()
		{
			public Attribute[] getUpdateAtrs()
			{
				return DeployedAlarmIntermed.getUpdateAtrs();
			}
			public Attribute[] getInsertAtrs()
			{
				return DeployedAlarmIntermed.getInsertAtrs();
			}
			public Attribute[] getConstraintAtrs()
			{
				return DeployedAlarmIntermed.getConstraintAtrs();
			}
			public Attribute[] getLikeAtrs()
			{
				return DeployedAlarmIntermed.getLikeAtrs();
			}
			public Attribute[] getQueryAtrs()
			{
				return DeployedAlarmIntermed.getQueryAtrs();
			}
			public Intermediate newExampleForProcessObjid(final String objid)
			{
				return DeployedAlarmIntermed.newExampleForProcessObjid(objid);
			}
			public String getID(final Intermediate intermed)
			{
				return ((BPM_ALARM)intermed).getID();
			}
			public String getOBJID(final Intermediate intermed)
			{
				return ((BPM_ALARM)intermed).getOBJID();
			}
			public boolean isStep(final Intermediate intermed)
			{
				return false;
			}
		};
	}
	public StepOrAlarmHelper getStepHelper()
	{
		// Here isStep tests the record's type, so it is false for null and for any record that is
		// not a BPM_STEP, while getID and getOBJID still cast and expect a BPM_STEP.
		return new StepOrAlarmHelper()
		{
			public Attribute[] getUpdateAtrs()
			{
				return DeployedStepIntermed.staticGetUpdateAtrs();
			}
			public Attribute[] getInsertAtrs()
			{
				return DeployedStepIntermed.staticGetInsertAtrs();
			}
			public Attribute[] getConstraintAtrs()
			{
				return DeployedStepIntermed.staticGetConstraintAtrs();
			}
			public Attribute[] getLikeAtrs()
			{
				return DeployedStepIntermed.getLikeAtrs();
			}
			public Attribute[] getQueryAtrs()
			{
				return DeployedStepIntermed.getQueryAtrs();
			}
			public Intermediate newExampleForProcessObjid(final String objid)
			{
				return DeployedStepIntermed.newExampleForProcessObjid(objid);
			}
			public String getID(final Intermediate intermed)
			{
				return ((BPM_STEP)intermed).getID();
			}
			public String getOBJID(final Intermediate intermed)
			{
				return ((BPM_STEP)intermed).getOBJID();
			}
			public boolean isStep(final Intermediate intermed)
			{
				return intermed instanceof BPM_STEP;
			}
		};
	}
}
