/*
 * Adapts a BPM_STEP_EDIT record to StepIntermed, forwarding getters and setters to the wrapped
 * record. Column lists are offered twice. Static methods serve EditedQueryHelper's step adapter,
 * which has no instance to call. Instance overrides delegate to those same static methods. The
 * update list is derived once by StepIntermed.getStepUpdateAtrs and cached in a static field.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;
import mellano.epi.util.JdkCompatibilityHelperFactory;

public class EditedStepIntermed extends StepIntermed {
    private static final Class CLASS = BPM_STEP_EDIT.class;
    private final static Attribute[] ALL_ATRS = mellano.epi.reflect.Attribute.getAttributes(CLASS);
    private final static Attribute ID_ATR = Attribute.requireAttribute(CLASS, "ID");
    private final static Attribute OBJID_ATR = Attribute.requireAttribute(CLASS, "OBJID");
    private final static Attribute DESCRIPTION_ATR = Attribute.requireAttribute(CLASS, "DESCRIPTION");
    private final static Attribute PARENT2PROCESS_ATR = Attribute.requireAttribute(CLASS, "PARENT2PROCESS");

    /**
     * Null until staticGetUpdateAtrs first runs.
     */
    private static Attribute[] UPDATE_ATRS = null;
    private static String TABLE_NAME = null;

    private BPM_STEP_EDIT rep;

    public EditedStepIntermed(BPM_STEP_EDIT rep) {
        this.rep = rep;
    }

    // Wraps a record filled with placeholder values in every required column
    public EditedStepIntermed() {
        // Only the columns set below get placeholders, including a parent link of "0"; the rest
        // keep whatever a new BPM_STEP_EDIT holds.
        String dummyStr = "0";
        byte b = 0;
        Byte dummyByte = JdkCompatibilityHelperFactory.get().makeByte(b);

        BPM_STEP_EDIT s = new BPM_STEP_EDIT();
        s.setOBJID(dummyStr);
        s.setASSIGNEE_TYPE(dummyByte);
        s.setID(dummyStr);
        s.setNAME(dummyStr);
        s.setPARENT2PROCESS(dummyStr);
        s.setSTEP_TYPE(dummyByte);

        rep = s;
    }


    /**
     * Example: if the record's attributes were ID, OBJID, NAME, the cached list becomes ID, NAME,
     * keeping the original order.
     */
    public static Attribute[] staticGetUpdateAtrs() {
        if (UPDATE_ATRS == null) {
            UPDATE_ATRS = StepIntermed.getStepUpdateAtrs(CLASS, OBJID_ATR);
        }
        return UPDATE_ATRS;
    }

    public static Attribute[] staticGetInsertAtrs() {
        return ALL_ATRS;
    }

    /**
     * A new array per call, so a caller changing it affects no one else.
     */
    public static Attribute[] staticGetConstraintAtrs() {
        return new Attribute[]{ID_ATR};
    }

    /**
     * PARENT2PROCESS is the only column that newExampleForProcessObjid fills in its example
     * record.
     */
    public static Attribute[] getLikeAtrs() {
        return new Attribute[]{PARENT2PROCESS_ATR};
    }

    public static Attribute[] getQueryAtrs() {
        return new Attribute[]{ID_ATR, OBJID_ATR};
    }

    @Override
    public Attribute[] getInsertAtrs() {
        return staticGetInsertAtrs();
    }

    @Override
    public Attribute[] getConstraintAtrs() {
        return staticGetConstraintAtrs();
    }

    @Override
    public Attribute[] getUpdateAtrs() {
        return staticGetUpdateAtrs();
    }

    /**
     * Unlike the no-argument constructor, this sets nothing but the parent link, leaving every
     * other column as a fresh BPM_STEP_EDIT has it.
     */
    public static Intermediate newExampleForProcessObjid(String procObjid) {
        BPM_STEP_EDIT exStep = new BPM_STEP_EDIT();
        exStep.setPARENT2PROCESS(procObjid);
        return exStep;
    }


    @Override
    public Intermediate getIntermed() {
        return rep;
    }

    @Override
    public String getTableName() {
        return rep.getTableName();
    }

    @Override
    public String getID() {
        return rep.getID();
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
    public void setPARENT2PROCESS(String val) {
        rep.setPARENT2PROCESS(val);
    }

    @Override
    public String getDESCRIPTION() {
        return rep.getDESCRIPTION();
    }

    @Override
    public void setDESCRIPTION(String val) {
        rep.setDESCRIPTION(val);
    }

    @Override
    public Attribute get_OBJID_ATR() {
        return OBJID_ATR;
    }

    @Override
    public Attribute get_DESCRIPTION_ATR() {
        return DESCRIPTION_ATR;
    }
}
