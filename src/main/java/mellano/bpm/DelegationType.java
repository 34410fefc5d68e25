/*
 * Fixed enumeration of delegating and nonDelegating as a serializable final class with a private
 * constructor, so the two constants are its only instances. The name feeds plain and localized
 * text, and the int feeds numeric lookup and deserialization.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

public final class DelegationType
        implements Serializable, LocalizedEnum {
    static final long serialVersionUID = 8328676264659332004L;

    public final static DelegationType delegatingCN =
            new DelegationType("delegating", 0);
    public final static DelegationType nonDelegatingCN =
            new DelegationType("nonDelegating", 1);

    public static final int delegatingEnumValCN = 0;
    public static final int nonDelegatingEnumValCN = 1;

    /**
     * The static block fills this after both constants exist; its order follows the int values 0
     * and 1.
     */
    private static final DelegationType[] objects =
            new DelegationType[2];

    static {
        init();
    }

    private static void init() {
        int i = -1;

        objects[++i] = delegatingCN;

        objects[++i] = nonDelegatingCN;
    }

    public final int value;

    private final String name;


    private DelegationType(String name, int value) {
        this.value = value;
        this.name = name;
    }


    public String toString() {
        return this.name;
    }

    /**
     * Uses a key such as DelegationType_nonDelegating. Null or empty text falls back to the plain
     * name, with a console note only when mellano.epi.DEVEL is set.
     */
    public String toString(Locale l) {
        String packageName = "mellano.bpm";
        String key = "DelegationType_" + this.name;
        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);

        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key +
                        " in Locale " + l);
            }
            retval = toString();
        }
        return retval;
    }

    /**
     * Case-sensitive match on the internal name: "nonDelegating" gives nonDelegatingCN, while
     * "nondelegating" throws NoSuchElementException.
     */
    public static DelegationType valueOf(String s) {
        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects[i].name.equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("DelegationType.valueOf " + s);
    }

    public static DelegationType valueOf(String s, Locale l) {
        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects[i].toString(l).equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("DelegationType.valueOf " + s);
    }

    /**
     * Kept in line with the EnumValCN constants; readResolve depends on this mapping.
     */
    public static DelegationType valueOf(int val) {
        switch (val) {
            case 0:
                return DelegationType.delegatingCN;
            case 1:
                return DelegationType.nonDelegatingCN;
            default:
                throw new java.util.NoSuchElementException("DelegationType.valueOf " + val);
        }
    }

    public static final DelegationType[] getObjects() {
        DelegationType[] retVal = new DelegationType[objects.length];

        for (int i = 0; i < objects.length; ++i) {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Swaps a deserialized copy for the matching constant so == comparisons keep working.
     */
    private Object readResolve() throws ObjectStreamException {
        return DelegationType.valueOf(this.value);
    }
}
