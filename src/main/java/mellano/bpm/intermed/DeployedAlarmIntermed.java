/*
 * Wraps a BPM_ALARM row and exposes the attribute sets that callers use for inserts, updates,
 * constraints, LIKE matches and queries. Those attribute sets are resolved on the BPM_ALARM class
 * and kept in static fields. Instance methods forward reads and writes to the wrapped row.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;

public class DeployedAlarmIntermed extends AlarmIntermed
{
    private static final Class CLASS = BPM_ALARM.class;

    /**
     * Every BPM_ALARM attribute, used as the insert set.
     */
    private static Attribute[] ALL_ATRS = Attribute.getAttributes(CLASS);
    /**
     * requireAttribute runs at class load, so these lookups are resolved once and shared.
     */
    private static final Attribute ID_ATR = Attribute.requireAttribute(CLASS, "ID");
    private static final Attribute OBJID_ATR =
        Attribute.requireAttribute(CLASS, "OBJID");
    private static final Attribute PARENT2PROCESS_ATR =
        Attribute.requireAttribute(CLASS, "PARENT2PROCESS");
    /**
     * Stays null until the first getUpdateAtrs call fills it.
     */
    private static Attribute[] UPDATE_ATRS = null;
    private static String TABLE_NAME = null;

    private BPM_ALARM rep;

    public DeployedAlarmIntermed(BPM_ALARM rep) {
        this.rep = rep;
    }

    /**
     * Builds the update set on the first call from AlarmIntermed.getAlarmUpdateAtrs, passing the
     * OBJID attribute, then returns the cached array afterwards.
     */
    public static Attribute[] getUpdateAtrs() {
        if (null == UPDATE_ATRS) {
            UPDATE_ATRS = AlarmIntermed.getAlarmUpdateAtrs(CLASS, OBJID_ATR);
        }
        return UPDATE_ATRS;
    }

    public static Attribute[] getInsertAtrs() {
        // Returns the shared static array itself, not a copy.
        return ALL_ATRS;
    }

    public static Attribute[] getConstraintAtrs() {
        // A fresh one-element array is built on each call, so callers may change it without
        // touching other results.
        return new Attribute[] { ID_ATR };
    }

    /**
     * Returns the attributes suited for LIKE queries - namely PARENT2PROCESS.
     */
    public static Attribute[] getLikeAtrs() {
        return new Attribute[] { PARENT2PROCESS_ATR };
    }

    public static Attribute[] getQueryAtrs() {
        return new Attribute[] { ID_ATR, OBJID_ATR };
    }

    /**
     * Builds an example row in which only PARENT2PROCESS is set to the given process objid; all
     * other fields keep their defaults.
     */
    public static Intermediate newExampleForProcessObjid(String procObjid) {
        BPM_ALARM exAlarm = new BPM_ALARM();
        exAlarm.setPARENT2PROCESS(procObjid);
        return exAlarm;
    }

    /**
     * Returns the wrapped row itself, so changes made through it show up in this wrapper.
     */
    public Intermediate getIntermed() {
        return rep;
    }

    public String getTableName() {
        return rep.getTableName();
    }

    public String getID() {
        return rep.getID();
    }

    public String getOBJID() {
        return rep.getOBJID();
    }

    public void setOBJID(String val) {
        rep.setOBJID(val);
    }

    public String getTARGET2STEP() {
        return rep.getTARGET2STEP();
    }

    public void setTARGET2STEP(String val) {
        rep.setTARGET2STEP(val);
    }

    public String getTRIGGER2STEP() {
        return rep.getTRIGGER2STEP();
    }

    public void setTRIGGER2STEP(String val) {
        rep.setTRIGGER2STEP(val);
    }

    /**
     * Writes straight through to the wrapped row.
     */
    public void setPARENT2PROCESS(String val) { rep.setPARENT2PROCESS(val); }
}
