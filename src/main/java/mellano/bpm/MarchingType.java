/*
 * Public two-value enumeration: marching with code 0 and nonMarching with code 1. It uses the same
 * fixed-instance pattern as LockReason and MapKind. Names map to instances through the objects
 * array and codes through the valueOf(int) switch, and readResolve keeps deserialized values
 * identical to the two constants.
 */
package mellano.bpm;

public final class MarchingType implements java.io.Serializable, mellano.epi.reflect.LocalizedEnum {
    static final long serialVersionUID = -6046192109758538225L;

    public static final MarchingType marchingCN = new MarchingType("marching", 0);
    public static final MarchingType nonMarchingCN = new MarchingType("nonMarching", 1);

    public static final int marchingEnumValCN = 0;
    public static final int nonMarchingEnumValCN = 1;

    /**
     * Public and final, so callers can read the code directly as well as through getValue.
     */
    public final int value;
    private final String name;
    private static final MarchingType[] objects = new MarchingType[2];
    static {
        init();
    }
    private static void init() {
        int i = -1;
        objects[++i] = marchingCN;
        objects[++i] = nonMarchingCN;
    }

    private MarchingType(String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * Looks up MarchingType_marching or MarchingType_nonMarching and returns the raw name when the
     * translation is missing or empty.
     */
    public String toString(java.util.Locale l) {
        final String packageName = "mellano.bpm";
        final String key = "MarchingType" + "_" + name;
        String retval = mellano.epi.util.LocalizedStringMap.findString(l, packageName, key, mellano.epi.util.ArrayUtil.emptyStringArrayCN);
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
            retval = toString();
        }
        return retval;
    }

    public static MarchingType valueOf(String s) {
        for (int i=0, num = objects.length; i<num; i++) {
            if (objects[i].name.equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("MarchingType.valueOf " + s);
    }

    /**
     * Compares s with each localized name in locale l; when translations are missing, both fall
     * back to raw names, so "marching" still matches.
     */
    public static MarchingType valueOf(String s, java.util.Locale l) {
        for (int i=0, num = objects.length; i<num; i++) {
            if (objects[i].toString(l).equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("MarchingType.valueOf " + s);
    }

    /**
     * 0 gives marchingCN and 1 gives nonMarchingCN; any other code throws.
     */
    public static MarchingType valueOf(int val) {
        switch(val) {
            case 0: return marchingCN;
            case 1: return nonMarchingCN;
            default: throw new java.util.NoSuchElementException("MarchingType.valueOf " + val);
        }
    }

    public static final MarchingType[] getObjects() {
        MarchingType retVal[] = new MarchingType[objects.length];
        for (int i=0; i<objects.length; i++) {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns marchingCN or nonMarchingCN by code, so == stays valid on deserialized values.
     */
    private java.lang.Object readResolve() throws java.io.ObjectStreamException {
        return valueOf(value);
    }
}
