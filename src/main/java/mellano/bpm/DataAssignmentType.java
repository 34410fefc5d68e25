/*
 * Fixed enumeration of pre and post as a serializable final class with a private constructor, so
 * preCN and postCN are the only instances. Names drive plain and localized text, while the int
 * values drive numeric lookup and deserialization.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

public final class DataAssignmentType
        implements Serializable, LocalizedEnum {
    static final long serialVersionUID = -4715344825399995394L;

    public final static DataAssignmentType preCN =
            new DataAssignmentType("pre", 0);
    public final static DataAssignmentType postCN =
            new DataAssignmentType("post", 1);

    public static final int preEnumValCN = 0;
    public static final int postEnumValCN = 1;

    /**
     * Filled in the static block after both constants are built; index 0 holds preCN and index 1
     * holds postCN, matching their values.
     */
    private static final DataAssignmentType[] objects =
            new DataAssignmentType[2];

    static {
        init();
    }

    private static void init() {
        int i = -1;

        objects[++i] = preCN;

        objects[++i] = postCN;
    }

    public final int value;

    private final String name;


    private DataAssignmentType(String name, int value) {
        this.value = value;
        this.name = name;
    }


    public String toString() {
        return this.name;
    }

    /**
     * Builds a key such as DataAssignmentType_post. If the lookup yields null or empty text, it
     * returns the plain name and prints a note only under the mellano.epi.DEVEL property.
     */
    public String toString(Locale l) {
        String packageName = "mellano.bpm";
        String key = "DataAssignmentType_" + this.name;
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

    public static DataAssignmentType valueOf(String s) {
        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects[i].name.equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("DataAssignmentType.valueOf " + s);
    }

    /**
     * Compares against each constant's localized text. With no translation, the fallback in
     * toString(Locale) lets the plain name still match.
     */
    public static DataAssignmentType valueOf(String s, Locale l) {
        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects[i].toString(l).equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("DataAssignmentType.valueOf " + s);
    }

    /**
     * Must stay aligned with preEnumValCN and postEnumValCN; any other number, such as 2, throws
     * NoSuchElementException.
     */
    public static DataAssignmentType valueOf(int val) {
        switch (val) {
            case 0:
                return DataAssignmentType.preCN;
            case 1:
                return DataAssignmentType.postCN;
            default:
                throw new java.util.NoSuchElementException("DataAssignmentType.valueOf " + val);
        }
    }

    /**
     * Returns a fresh array each call so callers cannot change the internal table.
     */
    public static final DataAssignmentType[] getObjects() {
        DataAssignmentType[] retVal = new DataAssignmentType[objects.length];

        for (int i = 0; i < objects.length; ++i) {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps the stream value back to preCN or postCN so deserialized copies are not distinct
     * objects.
     */
    private Object readResolve() throws ObjectStreamException {
        return DataAssignmentType.valueOf(this.value);
    }
}
