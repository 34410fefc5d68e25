package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/** An instance of this class is an instance of ProcessType.
 */
public final class ProcessType implements Serializable, LocalizedEnum
{
	static final long serialVersionUID=1L;
		
    // the int value of this constant.
    final public int value;
    
    /**Private constructor; the only instances are the constants below.
	 * @param name
	 * @param value
     */
    private ProcessType(String name,int value)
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
    	String key="ProcessType_"+name;
        // Key is "ProcessType_" plus the English name, e.g. "ProcessType_liteClient".
        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
        // Both a missing and an empty translation fall back to the English name.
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
    public static ProcessType valueOf(String s)
    {
        // Exact, case-sensitive match; null or unknown input throws NoSuchElementException.
        for (int i=0, num=objects.length; i<num; i++)
            if (objects[i].name.equals(s))
                return objects[i];
        throw new NoSuchElementException("ProcessType.valueOf " + s);
    }

    // this is like the above, except that it checks the localized string.
    /** checks the localized string.
     */
    public static ProcessType valueOf(String s, Locale l)
    {
        // Compares only against the name rendered in the given locale, or the English fallback.
        for (int i=0, num=objects.length; i<num; i++)
            if (objects[i].toString(l).equals(s))
                return objects[i];
        throw new NoSuchElementException("ProcessType.valueOf " + s);
    }

    /** valueOf(int) is used for conversion to the enumerated type.
     */
    public static ProcessType valueOf(int val)
    {
        // Case labels must track the int constants; a value outside 0..2 throws.
        switch(val)
        {
        	case liteClientEnumValCN : return liteClientCN;
        	case liteServerEnumValCN : return liteServerCN;
        	case heavyServerEnumValCN : return heavyServerCN;
            default: throw new NoSuchElementException("ProcessType.valueOf " + val);
        }
    }

    /** Returns a copy of the full set of objects.
     */
    public static final ProcessType[] getObjects()
    {
        ProcessType[] retVal = new ProcessType[objects.length];
        for (int i=0; i<objects.length; i++)
            retVal[i] = objects[i];
        return retVal;
    }

    /**
     * Declared before objects and the static block so init() copies initialized constants.
     */
    final public static ProcessType liteClientCN = new ProcessType("liteClient",0);

    final public static ProcessType liteServerCN = new ProcessType("liteServer",1);

    final public static ProcessType heavyServerCN = new ProcessType("heavyServer",2);

   // int values of the constants above

    final public static int liteClientEnumValCN = 0;

    final public static int liteServerEnumValCN = 1;

    final public static int heavyServerEnumValCN = 2;

	/**Returns the value.
	 * @return 
	 */
    public int getValue() { return value; }

	/*private because noone else gets to use it */
	private final String name;

    // master list of all instances, filled by init().
    private static final ProcessType[] objects = new ProcessType[3];

    /**
     * Relies on textual static initialization order of the fields above.
     */
    static
    {
        init();
    }

    private static void init()
    {
        // Array length 3 must match the number of constants assigned here.
        int i=-1;

        objects[++i] = liteClientCN;
        objects[++i] = liteServerCN;
        objects[++i] = heavyServerCN;
    } // init() ends.

    // readResolve is used for serialization
   private Object readResolve() throws ObjectStreamException
   {
        // Returns the canonical constant so identity comparison survives deserialization.
        return valueOf(value); // returns the canonical instance for this value.

   }

}
