package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/** An instance of this class is an instance of ProcessBindingType.
 */
public final class ProcessBindingType implements Serializable, LocalizedEnum
{
	/**
	 * Serialized form is identity-based through readResolve, so this id must stay fixed while
	 * serialized instances exist.
	 */
	static final long serialVersionUID=1908793210554365134L;
		
    // the int value of this constant.
    final public int value;
    
    /**Private constructor; the only instances are the constants below.
	 * @param name
	 * @param value
     */
    private ProcessBindingType(String name,int value)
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
    	String key="ProcessBindingType_"+name;
        // Lookup key is "ProcessBindingType_" plus the English name, e.g.
        // "ProcessBindingType_bound" in package mellano.bpm.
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
    public static ProcessBindingType valueOf(String s)
    {
        // Exact, case-sensitive match on the English name; null or unknown input throws rather
        // than returning null.
        for (int i=0, num=objects.length; i<num; i++)
            if (objects[i].name.equals(s))
                return objects[i];
        throw new NoSuchElementException("ProcessBindingType.valueOf " + s);
    }

    // this is like the above, except that it checks the localized string.
    /** checks the localized string.
     */
    public static ProcessBindingType valueOf(String s, Locale l)
    {
        // Each comparison performs a localized lookup, so a string matches only in the given
        // locale (or the English fallback when no translation exists).
        for (int i=0, num=objects.length; i<num; i++)
            if (objects[i].toString(l).equals(s))
                return objects[i];
        throw new NoSuchElementException("ProcessBindingType.valueOf " + s);
    }

    /** valueOf(int) is used for conversion to the enumerated type.
     */
    public static ProcessBindingType valueOf(int val)
    {
        // Case labels must stay in step with the int constants; an int outside 0..2 throws
        // NoSuchElementException.
        switch(val)
        {
        	case boundEnumValCN : return boundCN;
        	case expressionBoundEnumValCN : return expressionBoundCN;
        	case creatorBoundEnumValCN : return creatorBoundCN;
            default: throw new NoSuchElementException("ProcessBindingType.valueOf " + val);
        }
    }

    /** Returns a copy of the full set of objects.
     */
    public static final ProcessBindingType[] getObjects()
    {
        // A fresh array is returned so callers cannot alter the master list.
        ProcessBindingType[] retVal = new ProcessBindingType[objects.length];
        for (int i=0; i<objects.length; i++)
            retVal[i] = objects[i];
        return retVal;
    }

    /**
     * These constants are declared before objects and the static block, so they already exist when
     * init() copies them in.
     */
    final public static ProcessBindingType boundCN = new ProcessBindingType("bound",0);

    final public static ProcessBindingType expressionBoundCN = new ProcessBindingType("expressionBound",1);

    final public static ProcessBindingType creatorBoundCN = new ProcessBindingType("creatorBound",2);

   // int values of the constants above

    final public static int boundEnumValCN = 0;

    final public static int expressionBoundEnumValCN = 1;

    final public static int creatorBoundEnumValCN = 2;

	/**Returns the value.
	 * @return 
	 */
    public int getValue() { return value; }

	/*private because noone else gets to use it */
	private final String name;

    // master list of all instances, filled by init().
    private static final ProcessBindingType[] objects = new ProcessBindingType[3];

    /**
     * Runs after the constants and the objects array are initialized, because static initializers
     * execute in textual order.
     */
    static
    {
        init();
    }

    private static void init()
    {
        // Pre-increment starts at index 0; the array length of 3 must match the number of
        // constants or this throws.
        int i=-1;

        objects[++i] = boundCN;
        objects[++i] = expressionBoundCN;
        objects[++i] = creatorBoundCN;
    } // init() ends.

    // readResolve is used for serialization
   private Object readResolve() throws ObjectStreamException
   {
        // Swaps the deserialized copy for the canonical constant so == comparison keeps working;
        // an unknown value fails deserialization.
        return valueOf(value); // returns the canonical instance for this value.

   }

}
