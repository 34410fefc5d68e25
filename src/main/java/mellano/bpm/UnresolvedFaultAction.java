/*
 * Defines a closed set of two shared instances, built in the style of a type-safe enumeration: a
 * private constructor, public constants, and a static array that holds each constant in value
 * order. Instances can be found again from their plain name, their localized name or their int
 * value. readResolve keeps the constants unique after deserialization, so callers can compare
 * instances with ==.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class UnresolvedFaultAction implements Serializable, LocalizedEnum {


    static final long serialVersionUID = 1;

    public final int value;
    private final String name;


    public static final UnresolvedFaultAction doNothingCN = new UnresolvedFaultAction("doNothing", 0);
    public static final UnresolvedFaultAction suspendRootProcInstCN = new UnresolvedFaultAction("suspendRootProcInst", 1);

    /**
     * These int constants mirror the value fields of the two instances above, and valueOf(int)
     * maps 0 and 1 back to those instances.
     */
    public static final int doNothingEnumValCN = 0;
    public static final int suspendRootProcInstEnumValCN = 1;


    /**
     * The array has room for exactly two entries and must grow whenever a constant is added. Java
     * runs static initializers in textual order, so both constants already exist when the static
     * block below calls init.
     */
    private static final UnresolvedFaultAction[] objects = new UnresolvedFaultAction[2];

    static {
        init();
    }

    private static void init() {
        int i = -1;
        // Pre-increment starts the index at 0, so each slot's index equals the constant's value
        // here: doNothingCN goes to 0 and suspendRootProcInstCN to 1.
        objects[++i] = doNothingCN;
        objects[++i] = suspendRootProcInstCN;

    }

    private UnresolvedFaultAction(String name, int value) {
        this.value = value;
        this.name = name;
    }


    public String toString() {
        return name;
    }


    /**
     * Looks up "UnresolvedFaultAction_" plus the name in the mellano.bpm package; a null or empty
     * result falls back to the plain name.
     */
    public String toString(Locale l) {

        final String packageName = "mellano.bpm";
        final String key = "UnresolvedFaultAction_" + name;
        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
        if (retval == null || retval.equals("")) {
            // The missing-translation message is printed only when the mellano.epi.DEVEL system
            // property is set.
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
            retval = toString();
        }
        return retval;
    }

    public static UnresolvedFaultAction valueOf(String s) {
        int num = objects.length;
        for (int i = 0; i < num; i++) {
            // Matching is exact and case-sensitive. A null s matches nothing, because equals(null)
            // is false, and ends in NoSuchElementException.
            if (objects[i].name.equals(s)) return objects[i];
        }
        throw new NoSuchElementException("UnresolvedFaultAction.valueOf " + s);
    }

    public static UnresolvedFaultAction valueOf(String s, Locale l) {
        int num = objects.length;
        for (int i = 0; i < num; i++) {
            // Each candidate is localized for the comparison. When a translation is missing,
            // toString(l) falls back to the plain name, so in that case the plain name also
            // matches.
            if (objects[i].toString(l).equals(s)) return objects[i];
        }
        throw new NoSuchElementException("UnresolvedFaultAction.valueOf " + s);
    }

    public static UnresolvedFaultAction valueOf(int val) {
        switch (val) {
            case 0:
                return doNothingCN;
            case 1:
                return suspendRootProcInstCN;

            default:
                throw new NoSuchElementException("UnresolvedFaultAction.valueOf " + val);
        }
    }

    /**
     * Returns a new array on each call, so callers cannot change the internal table.
     */
    public static final UnresolvedFaultAction[] getObjects() {
        UnresolvedFaultAction[] retVal = new UnresolvedFaultAction[objects.length];
        for (int i = 0; i < objects.length; i++) {
            retVal[i] = objects[i];
        }
        return retVal;
    }


    public int getValue() {
        return value;
    }

    /**
     * Swaps the deserialized copy for the canonical constant that has the same value. A stream
     * carrying an unknown value fails here with NoSuchElementException.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(value);
    }


}
