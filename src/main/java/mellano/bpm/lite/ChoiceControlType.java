package mellano.bpm.lite;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

public final class ChoiceControlType implements Serializable, LocalizedEnum {

    ////////////////////////////////////////////////////////////////////////////
    // type of control used to render the choices of a response
    ////////////////////////////////////////////////////////////////////////////

    static final long serialVersionUID = 1L;
    ///////////////////////
    // private instance variables //
    ///////////////////////

    public final int value;
    private final String name;

    //////////////////////
    // constructors //
    //////////////////////

    private ChoiceControlType(String name, int value) {
        this.value = value;
        this.name = name;
    }

    ///////////////////////
    // instance methods //
    ///////////////////////

    /**
     * Return a non-localized string representation of this ChoiceControlType.
     */

    public String toString() {
        // The plain name, also the key used by valueOf(String).
        return (name);
    }

    /**
     * Return a localized string representation.
     */

    public String toString(Locale l) {
        String packageName = "mellano.bpm.lite";
        String key = "ChoiceControlType_" + name;
        String retval = LocalizedStringMap.findString(
            l, packageName, key, ArrayUtil.emptyStringArrayCN );
        // With no translation, the plain name is used; the message is printed only when the
        // mellano.epi.DEVEL system property is set.
        if( retval == null || retval.equals("") ) {
            if( System.getProperty("mellano.epi.DEVEL") != null ) {
                System.out.println(
                    "Failed to localize " + packageName + ":" + key +
                    " in Locale " + l );
            }
            retval = toString();
        }
        return retval;
    }

    /**
     * Return the ChoiceControlType object whose name matches s. This does therefore not handle
     * localized values.
     */
    public static ChoiceControlType valueOf(String s) {
        // Exact, case-sensitive match on the plain name; no match throws NoSuchElementException
        // instead of returning null.
        int num = objects.length;
        for (int i = 0; i < num; i++) {
            if (objects[i].name.equals(s))
                return objects[i];
        }
        throw new java.util.NoSuchElementException(
                          "ChoiceControlType.valueOf " + s);
    }

    /**
     * Return the ChoiceControlType object whose name matches s in locale l.
     */
    public static ChoiceControlType valueOf(String s, Locale l) {
        int num = objects.length;
        for (int i = 0; i < num; i++) {
            // Compares against each localized text, so it only matches strings produced by
            // toString(l) for the same locale.
            if (objects[i].toString(l).equals(s))
                return objects[i];
        }
        throw new java.util.NoSuchElementException(
                          "ChoiceControlType.valueOf " + s);
    }

    /**
         * Return the ChoiceControlType object whose value matches val.
     */

    public static ChoiceControlType valueOf(int val) {
        // Must list every constant; an int with no case throws, and readResolve depends on this.
        switch (val) {
            case textFieldEnumValCN:
                return textFieldCN;
            case radioButtonGroupEnumValCN:
                return radioButtonGroupCN;
            case checkBoxGroupEnumValCN:
                return checkBoxGroupCN;
            case comboBoxEnumValCN:
                return comboBoxCN;
            case noControlEnumValCN:
                return noControlCN;
        }// end of switch
        throw new java.util.NoSuchElementException(
                  "ChoiceControlType.valueOf " + val);
    }

    /**
     * Returns a copy, so callers cannot change the internal table.
     */
    static public final ChoiceControlType[] getObjects()
    {
        ChoiceControlType[] retVal = new ChoiceControlType[objects.length];
        for (int i=0; i<objects.length; i++)
            retVal[i] = objects[i];
        return retVal;
    }

    public int getValue() {
        return value;
    }

    ///////////////////////////////
    /// enumerated object fields //
    ///////////////////////////////



         /**
         * The name for value 5.
         */
        public static final ChoiceControlType textFieldCN =
            new ChoiceControlType("textField", 5);

 

         /**
         * The name for value 10.
         */
        public static final ChoiceControlType radioButtonGroupCN =
            new ChoiceControlType("radioButtonGroup", 10);

 

         /**
         * The name for value 15.
         */
        public static final ChoiceControlType checkBoxGroupCN =
            new ChoiceControlType("checkBoxGroup", 15);

 

         /**
         * The name for value 20.
         */
        public static final ChoiceControlType comboBoxCN =
            new ChoiceControlType("comboBox", 20);

 

         /**
         * The name for value 25.
         */
        public static final ChoiceControlType noControlCN =
            new ChoiceControlType("noControl", 25);


    

        public static final int textFieldEnumValCN = 5;
        public static final int radioButtonGroupEnumValCN = 10;
        public static final int checkBoxGroupEnumValCN = 15;
        public static final int comboBoxEnumValCN = 20;
        public static final int noControlEnumValCN = 25;
        /**
         * Array size must equal the number of constants filled in by init().
         */
        private static final ChoiceControlType objects[] = new ChoiceControlType[5 ];
    static {
        // Runs after the constants above are built, because static initializers run in text order;
        // moving it above them would store nulls.
        init();
    }// end of static

    private static void init() {
        int i = -1;

        objects[++i] = textFieldCN;
        objects[++i] = radioButtonGroupCN;
        objects[++i] = checkBoxGroupCN;
        objects[++i] = comboBoxCN;
        objects[++i] = noControlCN;

    }// end of init

    ///////////////////////
    // Serialization //
    ///////////////////////

    private Object readResolve() throws ObjectStreamException {
        // Keeps a single instance per value after deserialization, so == comparisons stay valid.
        return valueOf( value );
    }
}// end of ChoiceControlType
