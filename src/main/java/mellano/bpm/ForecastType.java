package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class ForecastType
    implements Serializable, LocalizedEnum
{
	/**
	 * Changing this value makes previously serialized ForecastType values unreadable.
	 */
	static final long serialVersionUID = -6370962407183834655L;
    public final int value;

    /**
     * The name of this object in English
     */
    private final String name;

    /**
     * Private constructor
     */
    private ForecastType (String name, int value)
    {
        this.value = value;
        this.name = name;
    }

    public String toString ()
    {
        return name;
    }

    /**
     * Returns the string representation of this object in the given language.
     * Uses name if a localized string is not found properly in the resource bundle.
     *
     * The localizable string is retrieved from the resource
     * bundle for the package mellano.bpm with the key "ForecastType_name",
     * which may be modified in the resource bundle .properties file without changing compiled code.
     *
     * @param l the locale for the desired language
     */
    public String toString (Locale l)
    {
        String packageName = "mellano.bpm";
        String key = "ForecastType_" + name;
        // When the lookup comes back null or empty, the English name is used.
        String retval = LocalizedStringMap.findString (l, packageName, key, ArrayUtil.emptyStringArrayCN);
        if ((retval == null) || retval.equals (""))
        {
                // Something went wrong, we should add a dummy entry to the bundle, 
                // but we shouldn't crash the system
                // In DEVEL mode, at least print to screen
            if (System.getProperty ("mellano.epi.DEVEL") != null)
            {
                System.out.println ("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
            retval = this.toString ();
        }
        return retval;
    }

    public static ForecastType valueOf (String s)
    {
        int num = objects.length;
        for (int i = 0; i < num; ++i)
        {
            if (objects[i].name.equals (s))
            {
                return objects[i];
            }
        }

        throw new NoSuchElementException ("ForecastType.valueOf " + s);
    }

    /**
     * Returns the class object for the given string representation in the given language.
     *
     * @exception NoSuchElementException if the string is not found
     */
    public static ForecastType valueOf (String s, Locale l)
    {
        int num = objects.length;
        for (int i = 0; i < num; ++i)
        {
            // s must be in the language of locale l.
            if (objects[i].toString (l).equals (s))
            {
                return objects[i];
            }
        }

        throw new NoSuchElementException ("ForecastType.valueOf " + s);
    }

    /**
     * @exception NoSuchElementException if the value is not found
     */
    public static ForecastType valueOf (int val)
    {
        // These cases must stay in line with the constants and with the *EnumValCN ints below.
        switch (val)
        {
            case 0: return noneCN;
            case 1: return createOnlyCN;
            case 2: return milestoneCN;
            case 3: return everyStepCN;
        }

        throw new NoSuchElementException ("ForecastType.valueOf " + val);
    }

    /**
     * Filled in by the static block at the end of the class, after all instances are created.
     */
    private static final ForecastType[] objects = new ForecastType[4];

    public static final ForecastType[] getObjects ()
    {
        ForecastType[] retVal = new ForecastType[objects.length];
        for (int i = 0; i < objects.length; i++)
        {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    /**
     * Each number here is also the instance's index in objects and its case in valueOf(int).
     */
    public static final ForecastType
           noneCN = new ForecastType ("none", 0),
    createOnlyCN = new ForecastType ("createOnly", 1),
    milestoneCN = new ForecastType ("milestone", 2),
    everyStepCN = new ForecastType ("everyStep", 3);

    public static final int
        noneEnumValCN = 0,
        createOnlyEnumValCN = 1,
         milestoneEnumValCN = 2,
         everyStepEnumValCN = 3;

    private static void init ()
    {
        int i = -1;
        // The insertion order puts each instance at the index equal to its value.
        objects[++i] = noneCN;
        objects[++i] = createOnlyCN;
        objects[++i] = milestoneCN;
        objects[++i] = everyStepCN;
    }

    /**
     * Get the value associated with this enum object.
     */
    public int getValue ()
    {
        return value;
    }

    /**
     * Takes an Object read from an ObjectInputStream and returns
     * the actual class instance which it represents.
     */
    private Object readResolve () throws ObjectStreamException
    {
        // Returns the canonical instance so that identity comparisons keep working after
        // deserialization.
        return valueOf (value);
    }

    /**
     * Must come after the instance constants, because static initialization runs in source order.
     */
    static
    {
        init();
    }

}
