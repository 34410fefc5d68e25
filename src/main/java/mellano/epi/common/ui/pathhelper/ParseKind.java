/*
 * Fixed two-value enumeration of how path parsing errors are handled, each value carrying a name
 * and an int. Values can be looked up by name, by localized name or by int, and readResolve maps a
 * deserialized copy back to the shared instance so identity comparisons keep working.
 */
package mellano.epi.common.ui.pathhelper;

public final class ParseKind implements java.io.Serializable, mellano.epi.reflect.LocalizedEnum {

    static final long serialVersionUID = 1L;

    /** A {@link ParseKind} value where parsing errors are reported with an error dialog.
    */
    public static final ParseKind showErrorDialogCN = new ParseKind("showErrorDialog", 0);
    /** A {@link ParseKind} value where parsing errors are ignored.
    */
    public static final ParseKind ignoreErrorsCN = new ParseKind("ignoreErrors", 1);

    public static final int showErrorDialogEnumValCN = 0;
    public static final int ignoreErrorsEnumValCN = 1;

    /**
     * Filled by the static block below; that block comes after the two constants in the source, so
     * both are already created when init stores them.
     */
    private static final ParseKind[] objects = new ParseKind[2];

    public final int value;
    private final String name;

    private ParseKind(String name, int value) {
        this.value = value;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String toString(java.util.Locale l) {
        String packageName = "mellano.epi.common.ui.pathhelper";
        // The key is "ParseKind_" plus the name, for example "ParseKind_ignoreErrors"; a missing
        // or empty translation falls back to the plain name, and the miss is printed only when the
        // mellano.epi.DEVEL system property is set.
        String key = new StringBuffer("ParseKind_").append(this.name).toString();
        String retval = mellano.epi.util.LocalizedStringMap.findString(l, packageName, key, mellano.epi.util.ArrayUtil.emptyStringArrayCN);
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
            retval = this.toString();
        }
        return retval;
    }

    public static ParseKind valueOf(String s) {
        int num = objects.length;
        for (int i = 0; i < num; i++) {
            if (objects[i].name.equals(s)) {
                return ParseKind.objects[i];
            }
        }
        throw new java.util.NoSuchElementException("ParseKind.valueOf " + s);
    }

    public static ParseKind valueOf(String s, java.util.Locale l) {
        int num = objects.length;
        for (int i = 0; i < num; i++) {
            // Compares against each value's localized name for the same locale, so a name shown to
            // the user in that locale maps back to its value.
            if (objects[i].toString(l).equals(s)) {
                return objects[i];
            }
        }
        throw new java.util.NoSuchElementException("ParseKind.valueOf " + s);
    }

    public static ParseKind valueOf(int val) {
        switch (val) {
        case showErrorDialogEnumValCN :
            return showErrorDialogCN;
        case ignoreErrorsEnumValCN :
            return ignoreErrorsCN;
        default :
            throw new java.util.NoSuchElementException("ParseKind.valueOf " + val);
        }
    }

    private static void init() {
        int i = -1;
        objects[++i] = showErrorDialogCN;
        objects[++i] = ignoreErrorsCN;
    }

    static {
        init();
    }

    public static final ParseKind[] getObjects() {
        // Returns a copy, so callers cannot change the lookup array.
        ParseKind[] retVal = new ParseKind[objects.length];
        for(int i=0;i<objects.length;i++) {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Serialization calls this to replace the object just read with the shared constant that has
     * the same int.
     */
    private Object readResolve() throws java.io.ObjectStreamException {
        return valueOf(value);
    }
}
