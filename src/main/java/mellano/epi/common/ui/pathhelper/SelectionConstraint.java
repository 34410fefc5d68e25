/*
 * Defines a fixed set of three selection constraints, each holding an internal name and an int
 * value. The static objects array keeps the instances in declaration order and backs every lookup:
 * by internal name, by localized label, and by int. toString(Locale) looks up a localized label
 * and falls back to the internal name when none is found. readResolve swaps each deserialized copy
 * for the matching shared instance, so callers can compare constraints with ==.
 */
package mellano.epi.common.ui.pathhelper;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * The following are available as range restriction to the PathExprPopup
 * (aka the PathHelper).
 *
 * requireFieldCN = the user must select a key field or calc field.
 *
 * requireRelationCN = the user must select a single-valued relation.
 *
 * anyCN = no range restriction is enforced.
 */
public final  class SelectionConstraint implements Serializable, LocalizedEnum
{
    static final long serialVersionUID  = 1 ;

    public static final SelectionConstraint requireFieldCN = new SelectionConstraint("requireField", 0);
    public static final SelectionConstraint requireRelationCN = new SelectionConstraint("requireRelation", 1);
    public static final SelectionConstraint anyCN = new SelectionConstraint("any", 2);

    /**
     * These ints repeat the values given to the constructors above and the literal cases in
     * valueOf(int), so changing one number means changing all three places.
     */
    public static final int requireFieldEnumValCN = 0;
    public static final int requireRelationEnumValCN = 1;
    public static final int anyEnumValCN = 2;


    /**
     * Sized for exactly three entries; a new constant must also be added here and in init, or the
     * name lookups will never find it.
     */
    private static final SelectionConstraint []objects = new SelectionConstraint[3];

    static {
        // This block must stay below both the constants and the array declaration, because static
        // initializers run in textual order; placed earlier, init would store nulls or hit a null
        // array.
        init();
    } // static


    /**
     * This int is written by serialization, and readResolve uses it to find the shared instance.
     */
    public final int value;

    /** object's internal name = constant name */
    private final String name;

    /**
     * Pre-increment from -1 fills slots 0, 1 and 2, which match each constant's value.
     */
    private static void init() {
        int i = -1;
        objects[++i] = requireFieldCN;
        objects[++i] = requireRelationCN;
        objects[++i] = anyCN;
    }

    private SelectionConstraint(String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * The key is built from the internal name, so anyCN looks up "SelectionConstraint_any"; a null
     * or empty result falls back to "any", and the diagnostic prints only when the
     * mellano.epi.DEVEL system property is set to any value.
     */
    public String toString(Locale l) {
        String packageName = "mellano.epi.common.ui.pathhelper";
        String key = "SelectionConstraint_" + name;
        String retval =
            LocalizedStringMap.findString(l, packageName, key,
                                   ArrayUtil.emptyStringArrayCN);
        if ((retval == null) || (retval.equals(""))) {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key +
                                   " in Locale " + l);
            }
            retval = toString() ;
        }

        return retval;
    }

    /**
     * Case-sensitive linear scan over the internal names; a null or unknown string matches nothing
     * and throws NoSuchElementException.
     */
    public static  SelectionConstraint valueOf(String s) {
        final int num = objects.length;
        for (int i = 0; i < num; i++) {
            if (objects[i].name.equals(s)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("SelectionConstraint.valueOf " + s);
    }

    /**
     * Compares against each instance's localized label, which falls back to the internal name when
     * no label is found, so in that case the internal name also matches.
     */
    public static SelectionConstraint valueOf(String s,
                                                      Locale l) {
        final int num = objects.length;
        for (int i = 0; i < num; i++) {
            if (objects[i].toString(l).equals(s)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("SelectionConstraint.valueOf " + s);
    }

    public static SelectionConstraint valueOf(int val) {
        switch (val) {
            case 0: return requireFieldCN;
            case 1: return requireRelationCN;
            case 2: return anyCN;
            default: throw new NoSuchElementException("SelectionConstraint.valueOf " + val);
        }
    }

    /**
     * Returns a fresh array on each call, so callers cannot reorder or replace entries in the
     * internal table; the elements are the shared instances.
     */
    public static final SelectionConstraint []  getObjects() {
        SelectionConstraint []retVal =
            new SelectionConstraint[objects.length];

        for (int i = 0;i < objects.length;i++) {
            retVal[i] = objects[i];
        }

        return retVal;
    }

    public int getValue() {
        return value;
    }

    /**
     * Replaces the newly deserialized object with the shared constant of the same value; an
     * unknown value throws NoSuchElementException while the stream is being read.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(value);
    }

}
