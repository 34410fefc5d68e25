package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/** An instance of this class is an instance of ProcessStatus.
 */
public final class ProcessStatus implements Serializable, LocalizedEnum
{
	/**
	 * Serialized form is identity-based through readResolve, so this id must stay fixed while
	 * serialized instances exist.
	 */
	static final long serialVersionUID=-5952542294252665131L;
		
    // the int value of this constant.
    final public int value;
    
    /**Private constructor; the only instances are the constants below.
	 * @param name
	 * @param value
     */
    private ProcessStatus(String name,int value)
    {
        this.value=value;
        this.name=name;
    }

    // the public methods comprise (in order):
    //
    //    toString() - should return the English
    //    valueOf(String s) - returns the object based on the English.
    //    valueOf(String s, Locale l) - checks a locale too
    //    valueOf(int)      - for conversion from the int value
    //
    //    the public field 'value' variable
    //

	/**toString() should return the English.
	 * @return String
	 */
    public String toString()
    { return name; }

    // returns the localized value of the enumerated type,
    public String toString(Locale l)
    {
    	String packageName="mellano.bpm";
    	String key="ProcessStatus_"+name;
        // Lookup key is "ProcessStatus_" plus the English name, e.g. "ProcessStatus_draft" in
        // package mellano.bpm.
        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
        // Both a missing and an empty translation fall back to the English name, so this method
        // never returns null or "".
        if (retval == null || retval.equals(""))
        {
            if (System.getProperty("mellano.epi.DEVEL") != null) // log error using DEVELOPMENT flag
            	System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            retval = toString();
        }
        return retval;
    }

    /** valueOf(String s)  returns the enum value that corresponds to the string.
     */
    public static ProcessStatus valueOf(String s)
    {
        // Exact, case-sensitive match on the English name; null or unknown input throws.
        for (int i=0, num=objects.length; i<num; i++)
            if (objects[i].name.equals(s))
                return objects[i];
        throw new NoSuchElementException("ProcessStatus.valueOf " + s);
    }

    // this is like the above, except that it checks the localized string.
    /** checks the localized string.
     */
    public static ProcessStatus valueOf(String s, Locale l)
    {
        // Matches only against the name rendered in the given locale, or the English fallback.
        for (int i=0, num=objects.length; i<num; i++)
            if (objects[i].toString(l).equals(s))
                return objects[i];
        throw new NoSuchElementException("ProcessStatus.valueOf " + s);
    }

    /** valueOf(int) is used for conversion to the enumerated type.
     */
    public static ProcessStatus valueOf(int val)
    {
        // Case labels must stay in step with the int constants; a value outside 0..2 throws.
        switch(val)
        {
        	case draftEnumValCN : return draftCN;
        	case publishedEnumValCN : return publishedCN;
        	case obsoleteEnumValCN : return obsoleteCN;
            default: throw new NoSuchElementException("ProcessStatus.valueOf " + val);
        }
    }

    /** Returns a copy of the full set of objects.
     */
    public static final ProcessStatus[] getObjects()
    {
        ProcessStatus[] retVal = new ProcessStatus[objects.length];
        for (int i=0; i<objects.length; i++)
            retVal[i] = objects[i];
        return retVal;
    }

    /**
     * Declared before objects and the static block so init() sees initialized constants.
     */
    final public static ProcessStatus draftCN = new ProcessStatus("draft",0);

    final public static ProcessStatus publishedCN = new ProcessStatus("published",1);

    final public static ProcessStatus obsoleteCN = new ProcessStatus("obsolete",2);

   // int values of the constants above

    final public static int draftEnumValCN = 0;

    final public static int publishedEnumValCN = 1;

    final public static int obsoleteEnumValCN = 2;

	/**Returns the value.
	 * @return 
	 */
    public int getValue() { return value; }

	/*private because noone else gets to use it */
	private final String name;

    // master list of all instances, filled by init().
    private static final ProcessStatus[] objects = new ProcessStatus[3];

    /**
     * Depends on textual order: the constants and the array must be initialized above this block.
     */
    static
    {
        init();
    }

    private static void init()
    {
        // Array length 3 must match the number of constants assigned here.
        int i=-1;

        objects[++i] = draftCN;
        objects[++i] = publishedCN;
        objects[++i] = obsoleteCN;
    } // init() ends.

    // readResolve is used for serialization
   private Object readResolve() throws ObjectStreamException
   {
        // Returns the canonical constant so identity comparison survives deserialization.
        return valueOf(value); // returns the canonical instance for this value.

   }

}
