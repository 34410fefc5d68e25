package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/** An instance of this class is an instance of RecordCreationType.
 */
public final class RecordCreationType implements Serializable, LocalizedEnum
{
	static final long serialVersionUID=1L;
		
    // the int value of this constant.
    final public int value;
    
    /**Private constructor; the only instances are the constants below.
	 * @param name
	 * @param value
     */
    private RecordCreationType(String name,int value)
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
    	String key="RecordCreationType_"+name;
        // Key is "RecordCreationType_" plus the English name, e.g.
        // "RecordCreationType_neverCreate".
        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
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
    public static RecordCreationType valueOf(String s)
    {
        // Exact, case-sensitive match; null or unknown input throws.
        for (int i=0, num=objects.length; i<num; i++)
            if (objects[i].name.equals(s))
                return objects[i];
        throw new NoSuchElementException("RecordCreationType.valueOf " + s);
    }

    // this is like the above, except that it checks the localized string.
    /** checks the localized string.
     */
    public static RecordCreationType valueOf(String s, Locale l)
    {
        // Compares only against the name rendered in the given locale, or the English fallback.
        for (int i=0, num=objects.length; i<num; i++)
            if (objects[i].toString(l).equals(s))
                return objects[i];
        throw new NoSuchElementException("RecordCreationType.valueOf " + s);
    }

    /** valueOf(int) is used for conversion to the enumerated type.
     */
    public static RecordCreationType valueOf(int val)
    {
        // Mapping is by int value, not by declaration order: neverCreate is 2 and alwaysCreate is
        // 1.
        switch(val)
        {
        	case createAsNeededEnumValCN : return createAsNeededCN;
        	case neverCreateEnumValCN : return neverCreateCN;
        	case alwaysCreateEnumValCN : return alwaysCreateCN;
            default: throw new NoSuchElementException("RecordCreationType.valueOf " + val);
        }
    }

    /** Returns a copy of the full set of objects.
     */
    public static final RecordCreationType[] getObjects()
    {
        // Order follows objects (createAsNeeded, neverCreate, alwaysCreate), not the int values.
        RecordCreationType[] retVal = new RecordCreationType[objects.length];
        for (int i=0; i<objects.length; i++)
            retVal[i] = objects[i];
        return retVal;
    }

    final public static RecordCreationType createAsNeededCN = new RecordCreationType("createAsNeeded",0);

    /**
     * Its value 2 must equal neverCreateEnumValCN, or valueOf(int) and readResolve return the
     * wrong constant.
     */
    final public static RecordCreationType neverCreateCN = new RecordCreationType("neverCreate",2);

    final public static RecordCreationType alwaysCreateCN = new RecordCreationType("alwaysCreate",1);

   // int values of the constants above

    final public static int createAsNeededEnumValCN = 0;

    final public static int neverCreateEnumValCN = 2;

    final public static int alwaysCreateEnumValCN = 1;

	/**Returns the value.
	 * @return 
	 */
    public int getValue() { return value; }

	/*private because noone else gets to use it */
	private final String name;

    // master list of all instances, filled by init().
    private static final RecordCreationType[] objects = new RecordCreationType[3];

    /**
     * Relies on textual static initialization order of the fields above.
     */
    static
    {
        init();
    }

    private static void init()
    {
        int i=-1;

        objects[++i] = createAsNeededCN;
        objects[++i] = neverCreateCN;
        objects[++i] = alwaysCreateCN;
    } // init() ends.

    // readResolve is used for serialization
   private Object readResolve() throws ObjectStreamException
   {
        // Returns the canonical constant so identity comparison survives deserialization.
        return valueOf(value); // returns the canonical instance for this value.

   }

}
