/*
 * Wraps one BPM_PROCESS record so the data layer can read and write its fields and learn which
 * columns to insert, update or match on. Column descriptors are looked up once from BPM_PROCESS
 * when the class loads and are shared by every instance. The update column list is built on first
 * request. Both the insert and update lists can be narrowed for the current thread by
 * removeAttribute, after which getInsertAtrs and getUpdateAtrs return the narrowed arrays on that
 * thread only. Field accessors pass straight through to the wrapped record.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeployedProcessIntermed extends ProcessIntermed
{
	private static final Class CLASS = BPM_PROCESS.class;
	/**
	 * Every attribute of BPM_PROCESS, used as the insert column list unless the current thread
	 * holds a narrowed copy.
	 */
	private static Attribute[] ALL_ATRS = Attribute.getAttributes(DeployedProcessIntermed.CLASS);
	private static final Attribute BYTECODE_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "BYTECODE");
	private static final Attribute DEFINITION_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "DEFINITION");
	public static final Attribute DEPLOY_COUNT_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "DEPLOY_COUNT");
	private static final Attribute DIAGRAM_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "DIAGRAM");
	private static final Attribute INPUT_PARAMS_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "INPUT_PARAMS");
	private static final Attribute OUTPUT_PARAMS_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "OUTPUT_PARAMS");
	public static final Attribute ID_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "ID");
	public static final Attribute OBJID_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "OBJID");
	public static final Attribute SAVE_COUNT_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "SAVE_COUNT");
	public static final Attribute DESCRIPTION_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "DESCRIPTION");
	public static final Attribute STATUS_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "STATUS");
	public static final Attribute NAME_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "NAME");
	public static final Attribute VERSION_ATR = Attribute.requireAttribute(DeployedProcessIntermed.CLASS, "VERSION");
	public static final Attribute[] LOAD_DEFINITION_AND_BYTECODE = new Attribute[] { DeployedProcessIntermed.DEFINITION_ATR, DeployedProcessIntermed.BYTECODE_ATR };
	public static final Attribute[] LOAD_DEFINITION = new Attribute[] { DeployedProcessIntermed.DEFINITION_ATR };
	private static Attribute[] UPDATE_ATRS = null;
	private static String TABLE_NAME = null;
	private BPM_PROCESS rep;
	/**
	 * Per-thread narrowed copies of ALL_ATRS and UPDATE_ATRS, written by removeAttribute; a thread
	 * that never called it gets null here and falls back to the shared arrays.
	 */
	private static ThreadLocal s_PerThreadAllAtrsArray = new ThreadLocal();
	private static ThreadLocal s_PerThreadUpdateAtrsArray = new ThreadLocal();
	/**
	 * Wraps an existing record without altering it; the record may be null when only the
	 * static-backed attribute methods are used, as removeAttribute does.
	 */
	public DeployedProcessIntermed(final BPM_PROCESS rep)
	{
		this.rep = rep;
	}
	public DeployedProcessIntermed()
	{
		this.rep = new BPM_PROCESS();
		init();
	}
	/**
	 * Gives most columns of the new record a placeholder: the string "0", Integer and Byte zero,
	 * and a Timestamp at epoch 0. DESCRIPTION, INPUT_PARAMS and OUTPUT_PARAMS are not set here and
	 * keep whatever BPM_PROCESS starts with.
	 */
	private void init()
	{
		final String dummyStr = "0";
		final Integer dummyInt = JdkCompatibilityHelperFactory.get().makeInteger(0);
		final byte bsz = 0;
		final Byte dummyByte = JdkCompatibilityHelperFactory.get().makeByte(bsz);
		final Timestamp dummyTime = new Timestamp(0L);
		final BPM_PROCESS p = this.rep;
		p.setOBJID(dummyStr);
		p.setASSIGNEE_TYPE(dummyByte);
		p.setBYTECODE(dummyStr);
		p.setCREATION_TIME(dummyTime);
		p.setDEFINITION(dummyStr);
		p.setDEFINITION_VERSION(dummyInt);
		p.setDEPLOY_COUNT(dummyInt);
		p.setDIAGRAM(dummyStr);
		p.setID(dummyStr);
		p.setMANGLED_NAME(dummyStr);
		p.setNAME(dummyStr);
		p.setPROCESS_TYPE(dummyByte);
		p.setSAVE_COUNT(dummyInt);
		p.setSTATUS(dummyByte);
		p.setSUPPRESSES_VFY_ERRORS(dummyByte);
		p.setUPDATE_TIME(dummyTime);
		p.setUPDATE_WHO(dummyStr);
		p.setVERSION(dummyStr);
	}
	/**
	 * Narrows the insert and update column lists for the calling thread only. Each call starts
	 * from the shared arrays, not from this thread's earlier result, so removing A and then B
	 * leaves a thread list missing only B. If the attribute is absent from a list, that list's
	 * thread entry is left as it was.
	 */
	public static void removeAttribute(final Attribute atrToRemove)
	{
		// A record-less instance is enough because getUpdateAtrs reads only static state; the call
		// makes sure UPDATE_ATRS is built before Arrays.asList reads it, which would fail on a
		// null array.
		final DeployedProcessIntermed inst = new DeployedProcessIntermed((BPM_PROCESS)null);
		inst.getUpdateAtrs();
		// Copied into an ArrayList because the list from Arrays.asList cannot shrink; remove drops
		// only the first equal element.
		final List allAtrsList = new ArrayList(Arrays.asList(DeployedProcessIntermed.ALL_ATRS));
		if (allAtrsList.remove(atrToRemove))
		{
			final Attribute[] newAllAtrsArray = (Attribute[])allAtrsList.toArray(new Attribute[allAtrsList.size()]);
			DeployedProcessIntermed.s_PerThreadAllAtrsArray.set(newAllAtrsArray);
		}
		final List updateAtrsList = new ArrayList(Arrays.asList(DeployedProcessIntermed.UPDATE_ATRS));
		if (updateAtrsList.remove(atrToRemove))
		{
			final Attribute[] newUpdateAtrsArray = (Attribute[])updateAtrsList.toArray(new Attribute[updateAtrsList.size()]);
			DeployedProcessIntermed.s_PerThreadUpdateAtrsArray.set(newUpdateAtrsArray);
		}
	}
	public Intermediate getIntermed()
	{
		return (Intermediate)this.rep;
	}
	public String getTableName()
	{
		return this.rep.getTableName();
	}
	public Attribute get_BYTECODE_ATR()
	{
		return DeployedProcessIntermed.BYTECODE_ATR;
	}
	public Attribute get_DEFINITION_ATR()
	{
		return DeployedProcessIntermed.DEFINITION_ATR;
	}
	public Attribute get_DEPLOY_COUNT_ATR()
	{
		return DeployedProcessIntermed.DEPLOY_COUNT_ATR;
	}
	public Attribute get_DIAGRAM_ATR()
	{
		return DeployedProcessIntermed.DIAGRAM_ATR;
	}
	public Attribute get_INPUT_PARAMS_ATR()
	{
		return DeployedProcessIntermed.INPUT_PARAMS_ATR;
	}
	public Attribute get_OUTPUT_PARAMS_ATR()
	{
		return DeployedProcessIntermed.OUTPUT_PARAMS_ATR;
	}
	public Attribute get_ID_ATR()
	{
		return DeployedProcessIntermed.ID_ATR;
	}
	public Attribute get_OBJID_ATR()
	{
		return DeployedProcessIntermed.OBJID_ATR;
	}
	public Attribute get_DESCRIPTION_ATR()
	{
		return DeployedProcessIntermed.DESCRIPTION_ATR;
	}
	/**
	 * Worked out by the inherited helper from the BPM_PROCESS class on each call; nothing is
	 * cached here, unlike the update list.
	 */
	public Attribute[] getConstraintAtrs()
	{
		return getConstraintAtrsIntern(DeployedProcessIntermed.CLASS);
	}
	/**
	 * Builds the shared update list once from BPM_PROCESS, then prefers the calling thread's
	 * narrowed copy if removeAttribute set one.
	 */
	public Attribute[] getUpdateAtrs()
	{
		if (DeployedProcessIntermed.UPDATE_ATRS == null)
		{
			DeployedProcessIntermed.UPDATE_ATRS = getUpdateAtrsIntern(DeployedProcessIntermed.CLASS);
		}
		Attribute[] retval = (Attribute[])DeployedProcessIntermed.s_PerThreadUpdateAtrsArray.get();
		if (retval == null)
		{
			retval = DeployedProcessIntermed.UPDATE_ATRS;
		}
		return retval;
	}
	/**
	 * Returns this thread's narrowed copy when present, else the shared array of all attributes;
	 * callers get the array itself, not a copy.
	 */
	public Attribute[] getInsertAtrs()
	{
		Attribute[] retval = (Attribute[])DeployedProcessIntermed.s_PerThreadAllAtrsArray.get();
		if (retval == null)
		{
			retval = DeployedProcessIntermed.ALL_ATRS;
		}
		return retval;
	}
	public Integer getDEPLOY_COUNT()
	{
		return this.rep.getDEPLOY_COUNT();
	}
	public void setDEPLOY_COUNT(final Integer val)
	{
		this.rep.setDEPLOY_COUNT(val);
	}
	public String getID()
	{
		return this.rep.getID();
	}
	public String getNAME()
	{
		return this.rep.getNAME();
	}
	public String getOBJID()
	{
		return this.rep.getOBJID();
	}
	public void setOBJID(final String val)
	{
		this.rep.setOBJID(val);
	}
	public Integer getSAVE_COUNT()
	{
		return this.rep.getSAVE_COUNT();
	}
	public String getVERSION()
	{
		return this.rep.getVERSION();
	}
	public String getDESCRIPTION()
	{
		return this.rep.getDESCRIPTION();
	}
	public void setSTATUS(final Byte val)
	{
		this.rep.setSTATUS(val);
	}
	@Override
    public Byte getSTATUS()
	{
		return this.rep.getSTATUS();
	}
	@Override
    public void setDESCRIPTION(final String val)
	{
		this.rep.setDESCRIPTION(val);
	}
	@Override
    public Byte getPROCESS_TYPE()
	{
		return this.rep.getPROCESS_TYPE();
	}
	public String getDEFINITION()
	{
		return this.rep.getDEFINITION();
	}
}
