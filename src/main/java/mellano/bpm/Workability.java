/*
 * Models a fixed set of three shared instances (workable, suspended, closed), each with an int
 * value from 0 to 2 and a plain name. It supports lookup by name, by localized text and by value,
 * and copies the full list. A static table, filled once after the constants exist, drives the name
 * lookups. readResolve maps deserialized copies back to these instances.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Enumeration used to indicate the current workability of a case element.
 */
public final class Workability implements Serializable, LocalizedEnum {


    /**
     * The serialVersionUID must stay unchanged for streams written earlier to deserialize.
     */
    static final long serialVersionUID = 6453643826836180526L;

    public final int value;
    private final String name;


    public static final Workability workableCN = new Workability("workable", 0);
    public static final Workability suspendedCN = new Workability("suspended", 1);
    public static final Workability closedCN = new Workability("closed", 2);

    /**
     * These int constants mirror each instance's value field and match the cases handled by
     * valueOf(int).
     */
    public static final int workableEnumValCN = 0;
    public static final int suspendedEnumValCN = 1;
    public static final int closedEnumValCN = 2;


    /**
     * The length 3 must equal the number of constants. Textual static order creates the constants
     * before the static block below fills this array.
     */
    private static final Workability[] objects = new Workability[3];

    static {
        init();
    }

    private static void init() {
        int i = -1;
        // Pre-increment fills slots 0, 1 and 2, so each slot's index equals the constant's value.
        objects[++i] = workableCN;
        objects[++i] = suspendedCN;
        objects[++i] = closedCN;

    }

    private Workability(String name, int value) {
        this.value = value;
        this.name = name;
    }


    public String toString() {
        return name;
    }


    public String toString(Locale l) {

        final String packageName = "mellano.bpm";
        final String key = "Workability_" + name;
        // The lookup key is "Workability_" plus the plain name, for example "Workability_closed",
        // within the mellano.bpm package. A null or empty result falls back to the plain name.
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

    public static Workability valueOf(String s) {
        int num = objects.length;
        for (int i = 0; i < num; i++) {
            // Exact, case-sensitive match on the plain name. A null or unknown s ends in
            // NoSuchElementException.
            if (objects[i].name.equals(s)) return objects[i];
        }
        throw new NoSuchElementException("Workability.valueOf " + s);
    }

    public static Workability valueOf(String s, Locale l) {
        int num = objects.length;
        for (int i = 0; i < num; i++) {
            // Compares against each constant's localized text. Because toString(l) falls back to
            // the plain name, an untranslated constant also matches by its plain name.
            if (objects[i].toString(l).equals(s)) return objects[i];
        }
        throw new NoSuchElementException("Workability.valueOf " + s);
    }

    /**
     * Only 0, 1 and 2 are accepted; any other value throws NoSuchElementException.
     */
    public static Workability valueOf(int val) {
        switch (val) {
            case 0:
                return workableCN;
            case 1:
                return suspendedCN;
            case 2:
                return closedCN;

            default:
                throw new NoSuchElementException("Workability.valueOf " + val);
        }
    }

    /**
     * A fresh copy on each call keeps the internal table from being altered by callers.
     */
    public static final Workability[] getObjects() {
        Workability[] retVal = new Workability[objects.length];
        for (int i = 0; i < objects.length; i++) {
            retVal[i] = objects[i];
        }
        return retVal;
    }


    public int getValue() {
        return value;
    }

    /**
     * Returns the canonical constant for the deserialized value, so == keeps working; an unknown
     * value throws NoSuchElementException.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(value);
    }


}
