/*
 * Fixed two-member enumeration, yes and no, written as a serializable final class. Its private
 * constructor means the two constants are the only instances. Each constant carries a name for
 * plain and localized text and an int for numeric lookup. The int also restores the same constant
 * after deserialization.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

public final class CreateNewMarchRend
        implements Serializable, LocalizedEnum {
    static final long serialVersionUID = 5442594287863473969L;

    public final static CreateNewMarchRend yesCN =
            new CreateNewMarchRend("yes", 0);
    public final static CreateNewMarchRend noCN =
            new CreateNewMarchRend("no", 1);

    public static final int yesEnumValCN = 0;
    public static final int noEnumValCN = 1;

    /**
     * init() fills this array from the static block. It is declared after the two constants, so
     * they already exist when it is filled, and its order matches their int values.
     */
    private static final CreateNewMarchRend[] objects =
            new CreateNewMarchRend[2];

    static {
        init();
    }

    private static void init() {
        int i = -1;

        objects[++i] = yesCN;

        objects[++i] = noCN;
    }

    public final int value;

    private final String name;


    private CreateNewMarchRend(String name, int value) {
        this.value = value;
        this.name = name;
    }


    public String toString() {
        return this.name;
    }

    /**
     * Looks up a key such as CreateNewMarchRend_yes under mellano.bpm. A null or empty result
     * falls back to the plain name, with a console note only when the mellano.epi.DEVEL property
     * is set.
     */
    public String toString(Locale l) {
        String packageName = "mellano.bpm";
        String key = "CreateNewMarchRend_" + this.name;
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
     * Exact, case-sensitive match: "yes" gives yesCN, while "Yes" or null throws
     * NoSuchElementException.
     */
    public static CreateNewMarchRend valueOf(String s) {
        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects[i].name.equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("CreateNewMarchRend.valueOf " + s);
    }

    public static CreateNewMarchRend valueOf(String s, Locale l) {
        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects[i].toString(l).equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("CreateNewMarchRend.valueOf " + s);
    }

    /**
     * These cases must stay in step with the EnumValCN constants and the constructor values,
     * because readResolve relies on this mapping.
     */
    public static CreateNewMarchRend valueOf(int val) {
        switch (val) {
            case 0:
                return CreateNewMarchRend.yesCN;
            case 1:
                return CreateNewMarchRend.noCN;
            default:
                throw new java.util.NoSuchElementException("CreateNewMarchRend.valueOf " + val);
        }
    }

    public static final CreateNewMarchRend[] getObjects() {
        CreateNewMarchRend[] retVal = new CreateNewMarchRend[objects.length];

        for (int i = 0; i < objects.length; ++i) {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Replaces a deserialized copy with the matching constant so == comparisons still hold.
     */
    private Object readResolve() throws ObjectStreamException {
        return CreateNewMarchRend.valueOf(this.value);
    }
}
