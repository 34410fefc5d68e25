/*
 * Package-private enumeration of two lookup key kinds: id with code 0 and name with code 1. It
 * follows the same fixed-instance pattern as LockReason. The static objects array serves name
 * lookup, localized lookup and getObjects, while valueOf(int) serves code lookup and readResolve.
 */
package mellano.bpm;

/** Lookup key kind */
final class LookupKeyKind implements java.io.Serializable, mellano.epi.reflect.LocalizedEnum {
    static final long serialVersionUID = 4937660101191339838L;

    public static final LookupKeyKind idCN = new LookupKeyKind("id", 0);
    public static final LookupKeyKind nameCN = new LookupKeyKind("name", 1);

    public static final int idEnumValCN = 0;
    public static final int nameEnumValCN = 1;

    public final int value;
    private final String name;
    /**
     * Each instance's index here equals its value; init depends on both constants being assigned
     * before the static block runs.
     */
    private static final LookupKeyKind[] objects = new LookupKeyKind[2];
    static {
        init();
    }
    private static void init() {
        int i = -1;
        objects[++i] = idCN;
        objects[++i] = nameCN;
    }

    private LookupKeyKind(String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * The resource key is LookupKeyKind_id or LookupKeyKind_name; a missing or empty translation
     * returns the raw name.
     */
    public String toString(java.util.Locale l) {
        final String packageName = "mellano.bpm";
        final String key = "LookupKeyKind" + "_" + name;
        String retval = mellano.epi.util.LocalizedStringMap.findString(l, packageName, key, mellano.epi.util.ArrayUtil.emptyStringArrayCN);
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
            retval = toString();
        }
        return retval;
    }

    /**
     * valueOf("name") gives nameCN; any other string, null included, throws
     * NoSuchElementException.
     */
    public static LookupKeyKind valueOf(String s) {
        for (int i=0, num = objects.length; i<num; i++) {
            if (objects[i].name.equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("LookupKeyKind.valueOf " + s);
    }

    public static LookupKeyKind valueOf(String s, java.util.Locale l) {
        for (int i=0, num = objects.length; i<num; i++) {
            if (objects[i].toString(l).equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("LookupKeyKind.valueOf " + s);
    }

    /**
     * For example, 1 gives nameCN and 2 throws; readResolve uses this to map deserialized copies
     * back to the two canonical instances.
     */
    public static LookupKeyKind valueOf(int val) {
        switch(val) {
            case 0: return idCN;
            case 1: return nameCN;
            default: throw new java.util.NoSuchElementException("LookupKeyKind.valueOf " + val);
        }
    }

    /**
     * Returns a copy, so changes by callers leave the lookup array intact.
     */
    public static final LookupKeyKind[] getObjects() {
        LookupKeyKind retVal[] = new LookupKeyKind[objects.length];
        for (int i=0; i<objects.length; i++) {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    public int getValue() {
        return value;
    }

    private java.lang.Object readResolve() throws java.io.ObjectStreamException {
        return valueOf(value);
    }
}
