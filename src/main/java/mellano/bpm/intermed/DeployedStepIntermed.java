/*
 * Wraps one BPM_STEP record and supplies the column lists the data layer needs for that table. The
 * lists are static so DeployedQueryHelper can reach them without an instance, and the instance
 * methods simply forward to them. The update list is built once from
 * StepIntermed.getStepUpdateAtrs. The insert and update lists can be narrowed per thread by
 * removeAttribute, the same way as for deployed processes.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeployedStepIntermed extends StepIntermed
{
	private static final Class CLASS = BPM_STEP.class;
	/**
	 * All BPM_STEP attributes, the default insert list when the thread has no narrowed copy.
	 */
	private static final Attribute[] ALL_ATRS = Attribute.getAttributes(CLASS);
	private static final Attribute ID_ATR = Attribute.requireAttribute(CLASS, "ID");
	private static final Attribute OBJID_ATR = Attribute.requireAttribute(CLASS, "OBJID");
	private static final Attribute DESCRIPTION_ATR = Attribute.requireAttribute(CLASS, "DESCRIPTION");
	private static final Attribute PARENT2PROCESS_ATR = Attribute.requireAttribute(CLASS, "PARENT2PROCESS");
	private static Attribute[] UPDATE_ATRS = null;
	@SuppressWarnings("unused")
	private static String TABLE_NAME = null;
	private BPM_STEP rep;
	private static ThreadLocal s_PerThreadAllAtrsArray = new ThreadLocal();
	private static ThreadLocal s_PerThreadUpdateAtrsArray = new ThreadLocal();
	public DeployedStepIntermed(final BPM_STEP rep)
	{
		this.rep = rep;
	}
	public DeployedStepIntermed()
	{
		this.rep = new BPM_STEP();
		init();
	}
	/**
	 * Puts a placeholder, the string "0" or Byte zero, in six columns of the new record;
	 * DESCRIPTION is left unset.
	 */
	private void init()
	{
		final String dummyStr = "0";
		final byte bsz = 0;
		final Byte dummyByte = JdkCompatibilityHelperFactory.get().makeByte(bsz);
		final BPM_STEP s = this.rep;
		s.setOBJID(dummyStr);
		s.setASSIGNEE_TYPE(dummyByte);
		s.setID(dummyStr);
		s.setNAME(dummyStr);
		s.setPARENT2PROCESS(dummyStr);
		s.setSTEP_TYPE(dummyByte);
	}
	/**
	 * Narrows this thread's insert and update lists. Calling staticGetUpdateAtrs first guarantees
	 * UPDATE_ATRS is built before it is copied. Each call works from the shared arrays, so only
	 * the latest removal on a thread is in effect. A list the attribute is not found in keeps its
	 * previous thread entry.
	 */
	public static void removeAttribute(final Attribute atrToRemove)
	{
		staticGetUpdateAtrs();
		final List allAtrsList = new ArrayList(Arrays.asList(ALL_ATRS));
		if (allAtrsList.remove(atrToRemove))
		{
			final Attribute[] newAllAtrsArray = (Attribute[])allAtrsList.toArray(new Attribute[allAtrsList.size()]);
			DeployedStepIntermed.s_PerThreadAllAtrsArray.set(newAllAtrsArray);
		}
		final List updateAtrsList = new ArrayList(Arrays.asList(UPDATE_ATRS));
		if (updateAtrsList.remove(atrToRemove))
		{
			final Attribute[] newUpdateAtrsArray = (Attribute[])updateAtrsList.toArray(new Attribute[updateAtrsList.size()]);
			DeployedStepIntermed.s_PerThreadUpdateAtrsArray.set(newUpdateAtrsArray);
		}
	}
	/**
	 * Built lazily by the inherited helper from BPM_STEP and the OBJID descriptor, then overridden
	 * by the thread's narrowed copy if there is one.
	 */
	public static Attribute[] staticGetUpdateAtrs()
	{
		if (UPDATE_ATRS == null)
		{
			UPDATE_ATRS = StepIntermed.getStepUpdateAtrs(CLASS, OBJID_ATR);
		}
		Attribute[] retval = (Attribute[])s_PerThreadUpdateAtrsArray.get();
		if (retval == null)
		{
			retval = UPDATE_ATRS;
		}
		return retval;
	}
	public static Attribute[] staticGetInsertAtrs()
	{
		Attribute[] retval = (Attribute[])s_PerThreadAllAtrsArray.get();
		if (retval == null)
		{
			retval = ALL_ATRS;
		}
		return retval;
	}
	/**
	 * This and the next two methods return a new array on each call, so callers may change them
	 * without affecting anyone else.
	 */
	public static Attribute[] staticGetConstraintAtrs()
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
	public Attribute[] getInsertAtrs()
	{
		return staticGetInsertAtrs();
	}
	public Attribute[] getConstraintAtrs()
	{
		return staticGetConstraintAtrs();
	}
	public Attribute[] getUpdateAtrs()
	{
		return staticGetUpdateAtrs();
	}
	/**
	 * The example record sets only PARENT2PROCESS, the single column named by getLikeAtrs.
	 */
	public static Intermediate newExampleForProcessObjid(final String procObjid)
	{
		final BPM_STEP exStep = new BPM_STEP();
		exStep.setPARENT2PROCESS(procObjid);
		return exStep;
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
	@Override
    public void setOBJID(final String s)
	{
		this.rep.setOBJID(s);
	}
	@Override
    public void setPARENT2PROCESS(final String s)
	{
		this.rep.setPARENT2PROCESS(s);
	}
	public String getDESCRIPTION()
	{
		return this.rep.getDESCRIPTION();
	}
	public void setDESCRIPTION(final String val)
	{
		this.rep.setDESCRIPTION(val);
	}
	@Override
    public Attribute get_OBJID_ATR()
	{
		return DeployedStepIntermed.OBJID_ATR;
	}
	@Override
    public Attribute get_DESCRIPTION_ATR()
	{
		return DeployedStepIntermed.DESCRIPTION_ATR;
	}
}
