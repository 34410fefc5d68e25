package mellano.bpm;

import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * This represents the cdo types
 */
public final class CdoType 
    implements Serializable, mellano.epi.reflect.LocalizedEnum
{

	/**
	 * Changing this breaks deserialization of instances that were already stored.
	 */
	static final long serialVersionUID = -6396595177717580723L;

	/** The value of this instance. */

    public final int value;

    /** The name of this instance. */

    private final String name;

    /** This represents the regular cdo types*/
    public static final CdoType regularCN =
        new CdoType ("regular", 0);

    /** This represents the collection cdo types*/
    public static final CdoType collectionCN =
        new CdoType ("collection", 1);

    /** This represents the variable cdo types*/
    public static final CdoType variableCN =
        new CdoType ("variable", 2);

    /** The numeric value for retrieving the canonical <code>regular</code> object:
	 * This represents the regular cdo types*/

    public static final int regularEnumValCN = 0;

    /** The numeric value for retrieving the canonical <code>collection</code> object:
	 * This represents the collection cdo types*/

    public static final int collectionEnumValCN = 1;

    /** The numeric value for retrieving the canonical <code>variable</code> object:
	 * This represents the variable cdo types*/

    public static final int variableEnumValCN = 2;

    /** Private array to hold the canonical enum values. */

    private static final CdoType[] objects =
    	new CdoType [3];

    static {
        // Must stay after the constant declarations; moving it earlier would store nulls.
        init ();
    }

    /**
     * Array index equals value: regular 0, collection 1, variable 2.
     */
    private static void init () {
        int i = -1;

        objects [++i] = regularCN;

        objects [++i] = collectionCN;

        objects [++i] = variableCN;

    }

    private CdoType (String name, int value) {

        this.value = value;

        this.name = name;
    }

    public String toString () {
        return name;
    }

    public String toString (final Locale l) {
	    final String packageName = "mellano.bpm";
	    final String key = "CdoType"+"_"+name;

	    String retval = LocalizedStringMap.findString (l, 
							   packageName,
							   key,
							   ArrayUtil.emptyStringArrayCN);

	    // A missing translation falls back to the raw name, for example "collection".
	    if ((retval == null) || (retval.equals (""))) {
		// The failure is printed only when the mellano.epi.DEVEL property is set.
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
     * Matching is exact and case-sensitive; an unknown name throws.
     */
    public static CdoType valueOf (String s) {
        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects [i].name.equals (s)) {
                return objects [i];
            }
        }

        throw new NoSuchElementException ("CdoType.valueOf "+s);
    }

    /**
     * Matching uses localized text, so the result depends on the locale.
     */
    public static CdoType valueOf (String s, Locale l) {

        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects [i].toString (l).equals (s)) {
                return objects [i];
            }
        }

        throw new NoSuchElementException ("CdoType.valueOf "+s);
    }

    /**
     * Values outside 0..2 throw NoSuchElementException.
     */
    public static CdoType valueOf (int val) {
        switch (val) {
            case regularEnumValCN:
                return regularCN;

            case collectionEnumValCN:
                return collectionCN;

            case variableEnumValCN:
                return variableCN;

            default:
                throw new NoSuchElementException ("CdoType.valueOf "+val);

        }
    }

    /**
     * Returns a copy, so the internal array stays unmodified.
     */
    public static final CdoType[] getObjects () {

        final CdoType[] retVal = 
	    new CdoType[objects.length];

        for (int i = 0; i < objects.length; i++) {
            retVal [i] = objects [i];
        }

        return retVal;
    }

    public int getValue () {
        return value;
    }

    /**
     * Keeps == comparisons valid after deserialization by returning the shared constant.
     */
    private Object readResolve ()
        throws java.io.ObjectStreamException 
    {
        return valueOf (value);
    }

}
