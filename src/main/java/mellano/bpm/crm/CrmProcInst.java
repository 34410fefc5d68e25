package mellano.bpm.crm;

import mellano.bpm.ProcInst;

/** Workflow Procedure Instance */
public abstract class CrmProcInst extends ProcInst
{
	/** returns owning crm user objid; */
	public abstract String getOwningCrmUserObjid();

	/** sets owning crm user objid; */
	public abstract void setOwningCrmUserObjid(String crmUserObjid);

}
