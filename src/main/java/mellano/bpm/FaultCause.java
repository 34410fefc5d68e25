package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Enumeration of fault causes; the constructor is private so the set of
 * constants is fixed.
 */

public final class FaultCause implements Serializable, LocalizedEnum {

    static final long serialVersionUID = 1L;

    /**
     * Values 0, 1 and 2 match the EnumValCN int constants below and the cases in valueOf(int);
     * change them together.
     */
    public static final FaultCause throwFaultCN = new FaultCause("throwFault", 0);

    public static final FaultCause applicationCN = new FaultCause("application", 1);

    public static final FaultCause systemCN = new FaultCause("system", 2);

    public final int value;
    private final String name;

    public static final int throwFaultEnumValCN = 0;

    public static final int applicationEnumValCN = 1;

    public static final int systemEnumValCN = 2;

    /**
     * Array length must equal the number of constants, or init overflows or leaves null slots that
     * valueOf(String) would dereference.
     */
    private static final FaultCause[] objects = new FaultCause[3];

    /**
     * Fills objects in declaration order; getObjects returns this order.
     */
    private static void init() {
        int index = -1;
        objects[++index] = throwFaultCN;
        objects[++index] = applicationCN;
        objects[++index] = systemCN;
    }

    static {
        // Runs after the constant fields above, since static initializers execute in textual
        // order.
        init();
    }

    private FaultCause(String name, int value) {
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
        // Lookup key is "FaultCause_" plus the English name, for example FaultCause_system.
        final String packageName = "mellano.bpm";
        final String key = "FaultCause_" + name;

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
    public static FaultCause valueOf(String name) {
        // Linear scan by English name; a null name throws NoSuchElementException rather than
        // matching.
        final int num = objects.length;
        for (int i = 0; i < num; i++) {
            if (objects[i].name.equals(name)) {
                return objects[i];
            }
        }

        throw new NoSuchElementException("FaultCause.valueOf " + name);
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
    public static FaultCause valueOf(String name, Locale l) {
        // Compares each constant's name localized in l, so the result depends on the locale's
        // resource strings.
        final int num = objects.length;
        for (int i = 0; i < num; i++) {
            if (objects[i].toString(l).equals(name)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("FaultCause.valueOf " + name);
    }

    /**
     * Get the enum object corresponding to a value. Throws exception if the value is not a valid value.
     *
     * @param val
     *            the value of the enum object
     * @return the corresponding enum object.
     */
    public static FaultCause valueOf(int val) {
        switch (val) {
        case 0:
            return throwFaultCN;
        case 1:
            return applicationCN;
        case 2:
            return systemCN;
        default:
            throw new NoSuchElementException("FaultCause.valueOf " + val);
        }
    }

    /**
     * The set of constants in this enumeration.
     *
     * @return the array of objects.
     */
    public static final FaultCause[] getObjects() {
        // Returns a copy so callers cannot alter the internal array.
        FaultCause[] retVal = new FaultCause[objects.length];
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
     * Maps a deserialized copy back onto the shared constant, so identity comparison keeps
     * working.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(value);
    }
}
