/*
 * Type-safe enumeration of eight lock reasons, each a fixed instance pairing a name with an int
 * code from 0 to 7. The objects array backs name lookup, localized lookup and getObjects. The
 * valueOf(int) switch backs code lookup and readResolve, so both must list the same instances with
 * the same codes.
 */
package mellano.bpm;

public final class LockReason implements java.io.Serializable, mellano.epi.reflect.LocalizedEnum {
    static final long serialVersionUID = -7566247922319031068L;

    /**
     * Each instance's value must equal its matching EnumValCN constant and its index in objects,
     * because valueOf(int) and readResolve depend on that match.
     */
    public static final LockReason waitOverCN = new LockReason("waitOver", 0);
    public static final LockReason inServerStartCN = new LockReason("inServerStart", 1);
    public static final LockReason inServerExecCN = new LockReason("inServerExec", 2);
    public static final LockReason jmsExecCN = new LockReason("jmsExec", 3);
    public static final LockReason pendingRequestCN = new LockReason("pendingRequest", 4);
    public static final LockReason retryCN = new LockReason("retry", 5);
    public static final LockReason beginStepInstAvailableCN = new LockReason("beginStepInstAvailable", 6);
    public static final LockReason actionAlarmCN = new LockReason("actionAlarm", 7);

    public static final int waitOverEnumValCN = 0;
    public static final int inServerStartEnumValCN = 1;
    public static final int inServerExecEnumValCN = 2;
    public static final int jmsExecEnumValCN = 3;
    public static final int pendingRequestEnumValCN = 4;
    public static final int retryEnumValCN = 5;
    public static final int beginStepInstAvailableEnumValCN = 6;
    public static final int actionAlarmEnumValCN = 7;

    public final int value;
    private final String name;
    /**
     * Sized to the instance count; a ninth reason needs a larger array, an init line and a
     * valueOf(int) case, or lookups miss it.
     */
    private static final LockReason[] objects = new LockReason[8];
    static {
        // Runs after the instance constants above are assigned, since static initializers run in
        // textual order; placed above them, it would fill objects with nulls.
        init();
    }
    private static void init() {
        int i = -1;
        objects[++i] = waitOverCN;
        objects[++i] = inServerStartCN;
        objects[++i] = inServerExecCN;
        objects[++i] = jmsExecCN;
        objects[++i] = pendingRequestCN;
        objects[++i] = retryCN;
        objects[++i] = beginStepInstAvailableCN;
        objects[++i] = actionAlarmCN;
    }

    private LockReason(String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * Builds the key LockReason_<name> under mellano.bpm, for example LockReason_retry, and
     * returns the plain name when the lookup gives null or an empty string.
     */
    public String toString(java.util.Locale l) {
        final String packageName = "mellano.bpm";
        final String key = "LockReason" + "_" + name;
        String retval = mellano.epi.util.LocalizedStringMap.findString(l, packageName, key, mellano.epi.util.ArrayUtil.emptyStringArrayCN);
        if (retval == null || retval.equals("")) {
            // The console notice appears only when the mellano.epi.DEVEL system property is set to
            // any value.
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
            retval = toString();
        }
        return retval;
    }

    /**
     * Exact, case-sensitive match on the internal name: "retry" gives retryCN, while "Retry" or
     * null throws NoSuchElementException.
     */
    public static LockReason valueOf(String s) {
        for (int i=0, num = objects.length; i<num; i++) {
            if (objects[i].name.equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("LockReason.valueOf " + s);
    }

    /**
     * Inverts toString(Locale) by comparing s with each localized text; if two reasons share a
     * translation, the first in objects order wins.
     */
    public static LockReason valueOf(String s, java.util.Locale l) {
        for (int i=0, num = objects.length; i<num; i++) {
            if (objects[i].toString(l).equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("LockReason.valueOf " + s);
    }

    public static LockReason valueOf(int val) {
        switch(val) {
            case 0: return waitOverCN;
            case 1: return inServerStartCN;
            case 2: return inServerExecCN;
            case 3: return jmsExecCN;
            case 4: return pendingRequestCN;
            case 5: return retryCN;
            case 6: return beginStepInstAvailableCN;
            case 7: return actionAlarmCN;
            default: throw new java.util.NoSuchElementException("LockReason.valueOf " + val);
        }
    }

    /**
     * Returns a fresh copy so callers cannot overwrite the shared lookup array.
     */
    public static final LockReason[] getObjects() {
        LockReason retVal[] = new LockReason[objects.length];
        for (int i=0; i<objects.length; i++) {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    public int getValue() {
        return value;
    }

    /**
     * Replaces a deserialized copy with the canonical instance of the same value, so ==
     * comparisons keep working.
     */
    private java.lang.Object readResolve() throws java.io.ObjectStreamException {
        return valueOf(value);
    }
}
