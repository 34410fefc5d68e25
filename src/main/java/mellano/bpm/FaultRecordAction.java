package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Enumeration of fault record actions; the constructor is private so the set of
 * constants is fixed.
 */

public final class FaultRecordAction implements Serializable, LocalizedEnum {

    static final long serialVersionUID = 1L;

    /**
     * Values start at 1, not 0; valueOf(0) throws. Keep these in step with the EnumValCN constants
     * and the switch below.
     */
    public static final FaultRecordAction justThrowIfIn1stTxnCN = new FaultRecordAction("justThrowIfIn1stTxn", 1);

    public static final FaultRecordAction recordFaultCN = new FaultRecordAction("recordFault", 2);

    public final int value;
    private final String name;

    public static final int justThrowIfIn1stTxnEnumValCN = 1;

    public static final int recordFaultEnumValCN = 2;

    /**
     * Length must equal the number of constants, or init overflows or leaves null slots.
     */
    private static final FaultRecordAction[] objects = new FaultRecordAction[2];

    /**
     * Fills objects in declaration order; getObjects returns this order.
     */
    private static void init() {
        int index = -1;
        objects[++index] = justThrowIfIn1stTxnCN;
        objects[++index] = recordFaultCN;
    }

    static {
        // Runs after the constant fields above, since static initializers execute in textual
        // order.
        init();
    }

    private FaultRecordAction(String name, int value) {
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
        // Lookup key is "FaultRecordAction_" plus the English name, for example
        // FaultRecordAction_recordFault.
        final String key = "FaultRecordAction_" + name;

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
    public static FaultRecordAction valueOf(String name) {
        // Linear scan by English name; unknown or null names throw NoSuchElementException.
        final int num = objects.length;
        for (int i = 0; i < num; i++) {
            if (objects[i].name.equals(name)) {
                return objects[i];
            }
        }

        throw new NoSuchElementException("FaultRecordAction.valueOf " + name);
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
    public static FaultRecordAction valueOf(String name, Locale l) {
        final int num = objects.length;
        for (int i = 0; i < num; i++) {
            // Matches against names localized in l, so results depend on that locale's strings.
            if (objects[i].toString(l).equals(name)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("FaultRecordAction.valueOf " + name);
    }

    /**
     * Get the enum object corresponding to a value. Throws exception if the value is not a valid value.
     *
     * @param val
     *            the value of the enum object
     * @return the corresponding enum object.
     */
    public static FaultRecordAction valueOf(int val) {
        switch (val) {
        case 1:
            return justThrowIfIn1stTxnCN;
        case 2:
            return recordFaultCN;
        default:
            throw new NoSuchElementException("FaultRecordAction.valueOf " + val);
        }
    }

    /**
     * The set of constants in this enumeration.
     *
     * @return the array of objects.
     */
    public static final FaultRecordAction[] getObjects() {
        // Returns a copy so callers cannot alter the internal array.
        FaultRecordAction[] retVal = new FaultRecordAction[objects.length];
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
