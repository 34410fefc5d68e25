package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Enumeration of fault recover kinds; the constructor is private so the set of
 * constants is fixed.
 */

public final class FaultRecoverKind implements Serializable, LocalizedEnum {

    static final long serialVersionUID = 1L;

    /**
     * Values 0 to 3 must stay equal to the EnumValCN constants and the switch in valueOf(int).
     */
    public static final FaultRecoverKind startCN = new FaultRecoverKind("start", 0);

    public static final FaultRecoverKind finishCN = new FaultRecoverKind("finish", 1);

    public static final FaultRecoverKind finishAsyncCN = new FaultRecoverKind("finishAsync", 2);

    public static final FaultRecoverKind goOnFromLastTxnCN = new FaultRecoverKind("goOnFromLastTxn", 3);

    public final int value;
    private final String name;

    public static final int startEnumValCN = 0;

    public static final int finishEnumValCN = 1;

    public static final int finishAsyncEnumValCN = 2;

    public static final int goOnFromLastTxnEnumValCN = 3;

    /**
     * Length must equal the number of constants, or init overflows or leaves null slots that
     * lookups would dereference.
     */
    private static final FaultRecoverKind[] objects = new FaultRecoverKind[4];

    /**
     * Fills objects in declaration order; getObjects returns this order.
     */
    private static void init() {
        int index = -1;
        objects[++index] = startCN;
        objects[++index] = finishCN;
        objects[++index] = finishAsyncCN;
        objects[++index] = goOnFromLastTxnCN;
    }

    static {
        // Runs after the constant fields above, since static initializers execute in textual
        // order.
        init();
    }

    private FaultRecoverKind(String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * Get the localized name of this enum object.
     *
     * @param l
     *            the requested Locale.
     * @return the localized name of the enum object.
     */
    public String toString(Locale l) {
        final String packageName = "mellano.bpm";
        // Lookup key is "FaultRecoverKind_" plus the English name, for example
        // FaultRecoverKind_finishAsync.
        final String key = "FaultRecoverKind_" + name;

        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
        // A null or empty localized string falls back to the English name.
        if (retval == null || retval.equals("")) {

            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
            // fallback to non-localized string
            retval = toString();
        }
        return retval;
    }

    /**
     * Get the enum object corresponding to a name. Throws exception if the name is not a valid object.
     *
     * @param name
     *            the English name of the enum object
     * @return the corresponding enum object.
     */
    public static FaultRecoverKind valueOf(String name) {
        // Linear scan by English name; unknown or null names throw NoSuchElementException.
        final int num = objects.length;
        for (int i = 0; i < num; i++) {
            if (objects[i].name.equals(name)) {
                return objects[i];
            }
        }

        throw new NoSuchElementException("FaultRecoverKind.valueOf " + name);
    }

    /**
     * Get the enum object corresponding to a name in a certain Locale. Throws exception if the name is not a valid
     * object.
     *
     * @param name
     *            the localized name of the enum object
     * @param l
     *            the Locale for which the name (the 1st parameter) is given
     * @return the corresponding enum object.
     */
    public static FaultRecoverKind valueOf(String name, Locale l) {
        final int num = objects.length;
        for (int i = 0; i < num; i++) {
            // Matches against names localized in l, so results depend on that locale's strings.
            if (objects[i].toString(l).equals(name)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("FaultRecoverKind.valueOf " + name);
    }

    /**
     * Get the enum object corresponding to a value. Throws exception if the value is not a valid value.
     *
     * @param val
     *            the value of the enum object
     * @return the corresponding enum object.
     */
    public static FaultRecoverKind valueOf(int val) {
        switch (val) {
        case 0:
            return startCN;
        case 1:
            return finishCN;
        case 2:
            return finishAsyncCN;
        case 3:
            return goOnFromLastTxnCN;
        default:
            throw new NoSuchElementException("FaultRecoverKind.valueOf " + val);
        }
    }

    /**
     * The set of constants in this enumeration.
     *
     * @return the array of objects.
     */
    public static final FaultRecoverKind[] getObjects() {
        // Returns a copy so callers cannot alter the internal array.
        FaultRecoverKind[] retVal = new FaultRecoverKind[objects.length];
        for (int i = 0; i < objects.length; i++) {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    /**
     * @return int value of this enum object.
     */
    public int getValue() {
        return value;
    }

    /**
     * Maps a deserialized copy back onto the shared constant, keeping identity comparison valid.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(value);
    }
}
