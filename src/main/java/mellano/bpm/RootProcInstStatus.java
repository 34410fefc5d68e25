/*
 * Fixed set of seven root procInst statuses, each a singleton with a name and a numeric value.
 * Lookup works by name, by localized text or by value. readResolve maps deserialized copies back
 * to the same singletons, so statuses can be compared with ==.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

public final class RootProcInstStatus implements java.io.Serializable, LocalizedEnum  {
    static final long serialVersionUID = 3549613273208985806L;

    /**
     * Values are not contiguous (0, 4, 5, 9, 10, 14, 15); the EnumValCN ints repeat them for use
     * in switch statements.
     */
    public final int value;
    private final String name;

    public final static RootProcInstStatus workableCN = new RootProcInstStatus("workable",0);
    public final static RootProcInstStatus suspendingCN = new RootProcInstStatus("suspending",4);
    public final static RootProcInstStatus suspendedCN = new RootProcInstStatus("suspended",5);
    public final static RootProcInstStatus closingCN = new RootProcInstStatus("closing",9);
    public final static RootProcInstStatus closedCN = new RootProcInstStatus("closed",10);
    public final static RootProcInstStatus cancellingCN = new RootProcInstStatus("cancelling",14);
    public final static RootProcInstStatus cancelledCN = new RootProcInstStatus("cancelled",15);

    public final static int workableEnumValCN = 0;
    public final static int suspendingEnumValCN = 4;
    public final static int suspendedEnumValCN = 5;
    public final static int closingEnumValCN = 9;
    public final static int closedEnumValCN = 10;
    public final static int cancellingEnumValCN = 14;
    public final static int cancelledEnumValCN = 15;

    /**
     * Its size must equal the number of statuses init stores; adding a status also needs a new int
     * constant and a new case in valueOf(int).
     */
    private final static RootProcInstStatus[] objects = new RootProcInstStatus[7];
    static { init(); }
    /**
     * Called from the static block after the constants above are assigned, because static
     * initializers run in textual order; the array keeps declaration order.
     */
    private static void init() {
        int i = -1;
        objects[++i] = workableCN;
        objects[++i] = suspendingCN;
        objects[++i] = suspendedCN;
        objects[++i] = closingCN;
        objects[++i] = closedCN;
        objects[++i] = cancellingCN;
        objects[++i] = cancelledCN;
    }

    private RootProcInstStatus(String name, int value) {
        this.value=value;
        this.name = name;
    }
    public String toString() {
        return name;
    }

    /**
     * Looks up "RootProcInstStatus_" plus the name in the mellano.bpm string map. A missing or
     * empty entry falls back to the plain name, and a console note is printed when the
     * mellano.epi.DEVEL system property is set.
     */
    public String toString(java.util.Locale l) {
        String packageName = "mellano.bpm";
        String key = "RootProcInstStatus_" + name;
        String retval = LocalizedStringMap.findString(l, packageName, key,
                                                        ArrayUtil.emptyStringArrayCN);
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
            retval = toString();
        }
        return retval;
    }

    /**
     * Matches the name exactly and case-sensitively: "closed" gives closedCN, while "Closed"
     * throws NoSuchElementException.
     */
    public static RootProcInstStatus valueOf(String s) {
        int num = objects.length;
        for (int i = 0; i < num; i++) {
            if (objects[i].name.equals(s))
                return objects[i];
        }
        throw new java.util.NoSuchElementException("RootProcInstStatus.valueOf " + s);
    }

    /**
     * Compares against each status's localized text, so plain names also match for a locale whose
     * lookup falls back to them.
     */
    public static RootProcInstStatus valueOf(String s, java.util.Locale l) {
        int num = objects.length;
        for (int i = 0; i < num; i++) {
            if (objects[i].toString(l).equals(s))
                return objects[i];
        }
        throw new java.util.NoSuchElementException("RootProcInstStatus.valueOf " + s);
    }

    /**
     * For example 9 gives closingCN, while a gap value such as 3 throws NoSuchElementException.
     */
    public static RootProcInstStatus valueOf(int val) {
        switch (val) {
            case 0 : return workableCN;
            case 4 : return suspendingCN;
            case 5 : return suspendedCN;
            case 9 : return closingCN;
            case 10 : return closedCN;
            case 14 : return cancellingCN;
            case 15 : return cancelledCN;
            default : throw new java.util.NoSuchElementException("RootProcInstStatus.valueOf " + val);
        }
    }

    /**
     * Returns a fresh copy, so callers cannot reorder or replace entries in the internal array.
     */
    public static final RootProcInstStatus[] getObjects(){
        RootProcInstStatus[] retVal = new RootProcInstStatus[objects.length];
        for ( int i = 0 ; i < objects.length ; i++ ){
           retVal[i] = objects[i];
        }
        return retVal;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Replaces the deserialized instance with the existing constant of the same value.
     */
    private Object readResolve() throws java.io.ObjectStreamException {
        return valueOf(value);
    }
}
