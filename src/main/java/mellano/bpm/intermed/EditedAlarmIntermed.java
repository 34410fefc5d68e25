/*
 * Wraps one BPM_ALARM_EDIT record and publishes static column lists for that table, so callers can
 * use the lists without an instance. The update list is built once from
 * AlarmIntermed.getAlarmUpdateAtrs and cached. Unlike the deployed step class, there is no
 * per-thread narrowing, and the insert list is the shared array itself.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;

public class EditedAlarmIntermed extends AlarmIntermed
{
	private static final Class CLASS = BPM_ALARM_EDIT.class;
	private static Attribute[] ALL_ATRS = Attribute.getAttributes(CLASS);
	private static Attribute[] UPDATE_ATRS = null;
	private static final Attribute ID_ATR = Attribute.requireAttribute(CLASS, "ID");
	private static final Attribute OBJID_ATR = Attribute.requireAttribute(CLASS, "OBJID");
	private static final Attribute PARENT2PROCESS_ATR = Attribute.requireAttribute(CLASS, "PARENT2PROCESS");
	@SuppressWarnings("unused")
	private static String TABLE_NAME = null;
	private BPM_ALARM_EDIT rep;
	public EditedAlarmIntermed(final BPM_ALARM_EDIT rep)
	{
		this.rep = rep;
	}
	/**
	 * Built on first call from BPM_ALARM_EDIT and the OBJID descriptor; after that the same cached
	 * array is returned each time.
	 */
	public static Attribute[] getUpdateAtrs()
	{
		if (UPDATE_ATRS == null)
		{
			UPDATE_ATRS = AlarmIntermed.getAlarmUpdateAtrs(CLASS, OBJID_ATR);
		}
		return UPDATE_ATRS;
	}
	public static Attribute[] getInsertAtrs()
	{
		return ALL_ATRS;
	}
	/**
	 * A fresh array on each call, as with the like and query lists below.
	 */
	public static Attribute[] getConstraintAtrs()
	{
		return new Attribute[] { ID_ATR };
	}
	public static Attribute[] getLikeAtrs()
	{
		return new Attribute[] { PARENT2PROCESS_ATR };
	}
	public static Attribute[] getQueryAtrs()
	{
		return new Attribute[] { ID_ATR, OBJID_ATR };
	}
	/**
	 * The example record has only PARENT2PROCESS set, the one column that getLikeAtrs names.
	 */
	public static Intermediate newExampleForProcessObjid(final String procObjid)
	{
		final BPM_ALARM_EDIT exAlarm = new BPM_ALARM_EDIT();
		exAlarm.setPARENT2PROCESS(procObjid);
		return exAlarm;
	}
	public Intermediate getIntermed()
	{
		return this.rep;
	}
	public String getTableName()
	{
		return this.rep.getTableName();
	}
	public String getID()
	{
		return this.rep.getID();
	}
	public String getOBJID()
	{
		return this.rep.getOBJID();
	}
	public void setOBJID(final String val)
	{
		this.rep.setOBJID(val);
	}
	@Override
	public String getTARGET2STEP()
	{
		return this.rep.getTARGET2STEP();
	}
	@Override
	public void setTARGET2STEP(final String val)
	{
		this.rep.setTARGET2STEP(val);
	}
	@Override
	public String getTRIGGER2STEP()
	{
		return this.rep.getTRIGGER2STEP();
	}
	@Override
	public void setTRIGGER2STEP(final String val)
	{
		this.rep.setTRIGGER2STEP(val);
	}
	public void setPARENT2PROCESS(final String val)
	{
		this.rep.setPARENT2PROCESS(val);
	}
}
