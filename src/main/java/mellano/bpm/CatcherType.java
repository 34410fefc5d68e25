/*
 * Type-safe enumeration of the three catcher kinds, each pairing a name with an int code 0 to 2.
 * The static block fills a private array in code order, which the name, localized-name and copy
 * lookups scan, while the int lookup goes through a switch on the matching constants.
 * Deserialization swaps each copy for the canonical instance, so identity comparison stays valid.
 */
package mellano.bpm;

import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * This class is used to tell the type of a case catcher. The type can be FaultResolver,
 * CancelHandler, or other.
 */
public final class CatcherType implements Serializable, mellano.epi.reflect.LocalizedEnum {

    /**
     * The unique identifier for this class, as used in the Java serialization protocol.
     */
    static final long serialVersionUID = 1L;

    public final int value;

    private final String name;

    public static final CatcherType otherCN = new CatcherType("other", 0);

    public static final CatcherType faultResolverCN =
        new CatcherType("faultResolver", 1);

    public static final CatcherType cancelHandlerCN =
        new CatcherType("cancelHandler", 2);

    public static final int otherEnumValCN = 0;

    public static final int faultResolverEnumValCN = 1;

    public static final int cancelHandlerEnumValCN = 2;

    /**
     * Array index equals each instance's value, because init stores the instances in the order 0,
     * 1, 2.
     */
    private static final CatcherType[] objects = new CatcherType[3];

    static {
        // Static initializers run in source order, so the three constants are already built here;
        // a block placed above them would store nulls.
        init();
    }

    private static void init() {
        int i = -1;

        objects[++i] = otherCN;

        objects[++i] = faultResolverCN;

        objects[++i] = cancelHandlerCN;
    }

    private CatcherType(String name, int value) {

        this.value = value;

        this.name = name;
    }

    public String toString() {
        return name;
    }

    public String toString(Locale l) {
        final String packageName = "mellano.bpm";
        // For faultResolverCN the lookup key is "CatcherType_faultResolver" in package
        // mellano.bpm.
        final String key = "CatcherType" + "_" + name;

        String retval = LocalizedStringMap.findString(l,
                packageName,
                key,
                ArrayUtil.emptyStringArrayCN);

        // A missing or empty translation falls back to the plain name, so cancelHandlerCN yields
        // "cancelHandler".
        if (retval == null || retval.equals("")) {
            if ((System.getProperty("mellano.epi.DEVEL")) != null) {
                System.out.println("Failed to localize " +
                        packageName + ":" +
                        key + " in Locale " +
                        l);
            }

            retval = toString();
        }

        return retval;
    }

    public static CatcherType valueOf(String s) {

        int num = objects.length;

        for (int i = 0; i < num; i++) {
            // Matching is exact and case-sensitive; a null or unknown name throws
            // NoSuchElementException.
            if (objects[i].name.equals(s)) {
                return objects[i];
            }
        }

        throw new NoSuchElementException("CatcherType.valueOf "+s);
    }

    public static CatcherType valueOf(String s, Locale l) {

        int num = objects.length;

        for (int i = 0; i < num; i++) {
            // Each label is localized with the caller's locale; if two labels coincide, the
            // earlier array entry wins.
            if (objects[i].toString(l).equals(s)) {
                return objects[i];
            }
        }

        throw new NoSuchElementException("CatcherType.valueOf "+s);
    }

    public static CatcherType valueOf(int val) {
        // valueOf(2) returns cancelHandlerCN; any value outside 0..2 throws
        // NoSuchElementException.
        switch (val) {
            case otherEnumValCN:
                return otherCN;

            case faultResolverEnumValCN:
                return faultResolverCN;

            case cancelHandlerEnumValCN:
                return cancelHandlerCN;

            default:
                throw new NoSuchElementException("CatcherType.valueOf "+val);

        }
    }

    public static final CatcherType[] getObjects() {

        // A fresh array is returned so callers cannot replace entries in the shared lookup array.
        final CatcherType[] retVal = new CatcherType[objects.length];

        for (int i = 0; i < objects.length; i++) {
            retVal[i] = objects[i];
        }

        return retVal;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps a deserialized copy back to its canonical instance by value.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(value);
    }
}
