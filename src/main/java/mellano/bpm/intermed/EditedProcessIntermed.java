/*
 * Adapts a BPM_PROCESS_EDIT record to the ProcessIntermed contract, so code written against
 * ProcessIntermed can insert, update and read edited process rows. Most getters and setters
 * forward straight to the wrapped record. The attribute accessors for bytecode, definition, deploy
 * count, diagram, and input and output parameters return null. Deploy count also reads as null,
 * and writes to it are dropped. Column lists come from static Attribute lookups on the record
 * class, and the update list is built once by the base class and then cached in a static field.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.sql.Timestamp;

public class EditedProcessIntermed extends ProcessIntermed
{
    private static final Class CLASS = BPM_PROCESS_EDIT.class;
    /**
     * Every attribute reflected from the record class; getInsertAtrs returns this same array, so
     * all callers share one instance.
     */
    private static Attribute [] ALL_ATRS = Attribute.getAttributes(CLASS);
    /**
     * These public handles are also read by EditedQueryHelper to choose the columns fetched when
     * listing processes.
     */
    public static final Attribute ID_ATR = Attribute.requireAttribute(CLASS, "ID");
    public static final Attribute OBJID_ATR = Attribute.requireAttribute(CLASS, "OBJID");
    public static final Attribute SAVE_COUNT_ATR = Attribute.requireAttribute(CLASS, "SAVE_COUNT");
    public static final Attribute DESCRIPTION_ATR = Attribute.requireAttribute(CLASS, "DESCRIPTION");
    public static final Attribute NAME_ATR = Attribute.requireAttribute(CLASS, "NAME");
    public static final Attribute VERSION_ATR = Attribute.requireAttribute(CLASS, "VERSION");

    /**
     * Filled on the first getUpdateAtrs call; null means it has not been built yet.
     */
    private static Attribute [] UPDATE_ATRS = null;
    private static String TABLE_NAME = null;

    private BPM_PROCESS_EDIT rep;
    public EditedProcessIntermed(BPM_PROCESS_EDIT rep)
    {
        this.rep = rep;
    }

    // Wraps a record filled with placeholder values in every required column
    public EditedProcessIntermed()
    {
        // Placeholders are all zero values: the string "0", zero Integer and Byte, and a Timestamp
        // at millisecond zero of the epoch.
        String dummyStr = "0";
        Integer dummyInt = JdkCompatibilityHelperFactory.get().makeInteger(0);
        byte b = 0;
        Byte dummyByte = JdkCompatibilityHelperFactory.get().makeByte(b);
        Timestamp dummyTime = new Timestamp(0);

        BPM_PROCESS_EDIT p = new BPM_PROCESS_EDIT();
        p.setOBJID(dummyStr);
        p.setASSIGNEE_TYPE(dummyByte);
        p.setCREATION_TIME(dummyTime);
        p.setDEFINITION_VERSION(dummyInt);
        p.setDISPLAY_NAME(dummyStr);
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

        rep = p;
    }


    @Override
    public Attribute get_BYTECODE_ATR() {
        // These null handles matter in getUpdateAtrsIntern: removing null from the attribute list
        // removes nothing unless that list holds a null, so only OBJID is dropped there.
        return null;
    }

    @Override
    public Attribute get_DEFINITION_ATR() {
        return null;
    }

    @Override
    public Attribute get_DEPLOY_COUNT_ATR() {
        return null;
    }

    @Override
    public Attribute get_DIAGRAM_ATR() {
        return null;
    }    

    @Override
    public Attribute get_INPUT_PARAMS_ATR() {
        return null;
    }

    @Override
    public Attribute get_OUTPUT_PARAMS_ATR() {
        return null;
    }

    @Override
    public Attribute get_ID_ATR() {
        return ID_ATR;
    }

    @Override
    public Attribute get_OBJID_ATR() {
        return OBJID_ATR;
    }

    @Override
    public Attribute get_DESCRIPTION_ATR() {
        return DESCRIPTION_ATR;
    }

    @Override
    public Attribute[] getInsertAtrs() {
        return ALL_ATRS;
    }

    @Override
    public Attribute[] getConstraintAtrs() {
        // The base helper ignores the class argument and returns a fresh one-element array holding
        // only ID_ATR.
        return getConstraintAtrsIntern(CLASS);
    }

    @Override
    public Attribute[] getUpdateAtrs() {
        // First call computes every BPM_PROCESS_EDIT attribute minus OBJID and minus the null
        // handles above; later calls return the cached array.
        if (UPDATE_ATRS == null)
        {
            UPDATE_ATRS = getUpdateAtrsIntern(CLASS);
        }
        return UPDATE_ATRS;
    }

    @Override
    public Intermediate getIntermed() {
        // Returns the live wrapped record, so values set through this wrapper are already in it.
        return rep;
    }

    @Override
    public String getTableName() {
        return rep.getTableName();
    }

    @Override
    public Integer getDEPLOY_COUNT() {
        // Deploy count has no backing column here: the getter always yields null and the setter
        // below discards its argument.
        return null;
    }

    @Override
    public void setDEPLOY_COUNT(Integer val) {
    }

    @Override
    public String getID() {
        return rep.getID();
    }

    @Override
    public String getNAME() {
        return rep.getNAME();
    }

    @Override
    public String getOBJID() {
        return rep.getOBJID();
    }

    @Override
    public void setOBJID(String val) {
        rep.setOBJID(val);
    }

    @Override
    public Integer getSAVE_COUNT() {
        return rep.getSAVE_COUNT();
    }

    @Override
    public String getVERSION() {
        return rep.getVERSION();
    }

    @Override
    public String getDESCRIPTION() {
        return rep.getDESCRIPTION();
    }

    @Override
    public void setDESCRIPTION(String val)
    {
        rep.setDESCRIPTION(val);
    }

    /**
     * Not declared in ProcessIntermed, so callers need the concrete type to set status.
     */
    public void setSTATUS(Byte val) {
        rep.setSTATUS(val);
    }

    @Override
    public Byte getSTATUS() {
        return rep.getSTATUS();
    }

    @Override
    public Byte getPROCESS_TYPE() {
        return rep.getPROCESS_TYPE();
    }

            
}
