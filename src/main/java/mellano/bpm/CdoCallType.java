package mellano.bpm;

import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * This represents the call cdo types
 */
public final class CdoCallType 
    implements Serializable, mellano.epi.reflect.LocalizedEnum
{

	/**
	 * Changing this breaks deserialization of instances that were already stored.
	 */
	static final long serialVersionUID = 6612838747874165720L;

	/** The value of this instance. */

    public final int value;

    /** The name of this instance. */

    private final String name;

    /** This represents the call cdo local types */
    public static final CdoCallType localCN =
        new CdoCallType ("local", 0);

    /** This represents the call cdo inOut types */
    public static final CdoCallType inOutCN =
        new CdoCallType ("inOut", 1);

    /** This represents the call cdo inOnly types */
    public static final CdoCallType inOnlyCN =
        new CdoCallType ("inOnly", 2);

    /** The numeric value for retrieving the canonical <code>local</code> object:
	 * This represents the call cdo local types*/

    public static final int localEnumValCN = 0;

    /** The numeric value for retrieving the canonical <code>inOut</code> object:
	 * This represents the call cdo inOut types*/

    public static final int inOutEnumValCN = 1;

    /** The numeric value for retrieving the canonical <code>inOnly</code> object:
	 * This represents the call cdo inOnly types*/

    public static final int inOnlyEnumValCN = 2;

    /** Private array to hold the canonical enum values. */

    private static final CdoCallType[] objects =
    	new CdoCallType [3];

    static {
        // Must stay after the constant declarations, because static initializers run top to
        // bottom.
        init ();
    }

    /**
     * The array order must match the numeric values 0..2, since getObjects exposes that order.
     */
    private static void init () {
        int i = -1;

        objects [++i] = localCN;

        objects [++i] = inOutCN;

        objects [++i] = inOnlyCN;

    }

    /**
     * Private, so only the three constants exist; value and name are fixed once set.
     */
    private CdoCallType (String name, int value) {

        this.value = value;

        this.name = name;
    }

    public String toString () {
        return name;
    }

    public String toString (final Locale l) {
	    final String packageName = "mellano.bpm";
	    final String key = "CdoCallType"+"_"+name;

	    String retval = LocalizedStringMap.findString (l, 
							   packageName,
							   key,
							   ArrayUtil.emptyStringArrayCN);

	    // An empty or missing translation falls back to the raw name, for example "inOut".
	    if ((retval == null) || (retval.equals (""))) {
		// The failure is printed only when the mellano.epi.DEVEL property is set to any value.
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

    public static CdoCallType valueOf (String s) {
        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects [i].name.equals (s)) {
                return objects [i];
            }
        }

        throw new NoSuchElementException ("CdoCallType.valueOf "+s);
    }

    /**
     * Compares localized text, so the match depends on the locale. The first match in array order
     * wins.
     */
    public static CdoCallType valueOf (String s, Locale l) {

        int num = objects.length;

        for (int i = 0; i < num; i++) {
            if (objects [i].toString (l).equals (s)) {
                return objects [i];
            }
        }

        throw new NoSuchElementException ("CdoCallType.valueOf "+s);
    }

    /**
     * Numbers outside 0..2 throw NoSuchElementException rather than returning null.
     */
    public static CdoCallType valueOf (int val) {
        switch (val) {
            case localEnumValCN:
                return localCN;

            case inOutEnumValCN:
                return inOutCN;

            case inOnlyEnumValCN:
                return inOnlyCN;

            default:
                throw new NoSuchElementException ("CdoCallType.valueOf "+val);

        }
    }

    /**
     * Returns a fresh copy, so the internal array cannot be modified.
     */
    public static final CdoCallType[] getObjects () {

        final CdoCallType[] retVal = 
	    new CdoCallType[objects.length];

        for (int i = 0; i < objects.length; i++) {
            retVal [i] = objects [i];
        }

        return retVal;
    }

    public int getValue () {
        return value;
    }

    /**
     * Replaces the deserialized copy with the canonical constant, so == comparisons stay valid.
     */
    private Object readResolve ()
        throws java.io.ObjectStreamException 
    {
        return valueOf (value);
    }

}
