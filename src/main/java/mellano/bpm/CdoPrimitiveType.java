package mellano.bpm;

import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * This represents the cdo primitive types
 */
public final class CdoPrimitiveType 
    implements Serializable, mellano.epi.reflect.LocalizedEnum
{

	/**
	 * Changing this breaks deserialization of instances that were already stored.
	 */
	static final long serialVersionUID = -2486388259246168793L;

	/** The value of this instance. */

    public final int value;

    /** The name of this instance. */

    private final String name;

    /** This represents the cdo stringArray types*/
    public static final CdoPrimitiveType stringArrayCN =
        new CdoPrimitiveType ("stringArray", 0);

    /** This represents the cdo numeric types*/
    public static final CdoPrimitiveType numericCN =
        new CdoPrimitiveType ("numeric", 1);

    /** This represents the cdo date types*/
    public static final CdoPrimitiveType dateCN =
        new CdoPrimitiveType ("date", 2);

    /** The numeric value for retrieving the canonical <code>stringArray</code> object:
	 * This represents the cdo stringArray types*/

    public static final int stringArrayEnumValCN = 0;

    /** The numeric value for retrieving the canonical <code>numeric</code> object:
	 * This represents the cdo numeric types*/

    public static final int numericEnumValCN = 1;

    /** The numeric value for retrieving the canonical <code>date</code> object:
	 * This represents the cdo date types*/

    public static final int dateEnumValCN = 2;

    /** Private array to hold the canonical enum values. */

    private static final CdoPrimitiveType[] objects =
    	new CdoPrimitiveType [3];

    static {
        // Must run after the constants above are initialized, because static initializers run in
        // textual order.
        init ();
    }

    /**
     * Array index equals value: stringArray 0, numeric 1, date 2. A new constant needs a larger
     * array.
     */
    private static void init () {
        int i = -1;

        objects [++i] = stringArrayCN;

        objects [++i] = numericCN;

        objects [++i] = dateCN;

    }

    private CdoPrimitiveType (String name, int value) {

        this.value = value;

        this.name = name;
    }

    public String toString () {
        return name;
    }

    public String toString (final Locale l) {
	    final String packageName = "mellano.bpm";
	    final String key = "CdoPrimitiveType"+"_"+name;

	    String retval = LocalizedStringMap.findString (l, 
							   packageName,
							   key,
							   ArrayUtil.emptyStringArrayCN);

	    // Falls back to the raw name, for example "date", when no translation is found.
	    if ((retval == null) || (retval.equals (""))) {
		// The message is printed only when the mellano.epi.DEVEL system property exists.
		if ((System.getProperty ("mellano.epi.DEVEL")) != null) {
		    System.out.println ("Failed to localize " + 
					packageName + ":" + 
					key + " in Locale " + 
					l);
		}

		retval = toString ();
	    }

	    return retval;
    }

    /**
     * Matching is exact and case-sensitive. A null argument throws NoSuchElementException rather
     * than NullPointerException.
     */
    public static CdoPrimitiveType valueOf (String s) {
        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects [i].name.equals (s)) {
                return objects [i];
            }
        }

        throw new NoSuchElementException ("CdoPrimitiveType.valueOf "+s);
    }

    /**
     * Matching uses localized text, so a name valid in one locale may fail in another.
     */
    public static CdoPrimitiveType valueOf (String s, Locale l) {

        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects [i].toString (l).equals (s)) {
                return objects [i];
            }
        }

        throw new NoSuchElementException ("CdoPrimitiveType.valueOf "+s);
    }

    /**
     * Values outside 0..2 throw rather than returning null.
     */
    public static CdoPrimitiveType valueOf (int val) {
        switch (val) {
            case stringArrayEnumValCN:
                return stringArrayCN;

            case numericEnumValCN:
                return numericCN;

            case dateEnumValCN:
                return dateCN;

            default:
                throw new NoSuchElementException ("CdoPrimitiveType.valueOf "+val);

        }
    }

    /**
     * A defensive copy, so callers cannot alter the canonical table.
     */
    public static final CdoPrimitiveType[] getObjects () {

        final CdoPrimitiveType[] retVal = 
	    new CdoPrimitiveType[objects.length];

        for (int i = 0; i < objects.length; i++) {
            retVal [i] = objects [i];
        }

        return retVal;
    }

    public int getValue () {
        return value;
    }

    /**
     * Keeps a single instance per value after deserialization.
     */
    private Object readResolve ()
        throws java.io.ObjectStreamException 
    {
        return valueOf (value);
    }

}
