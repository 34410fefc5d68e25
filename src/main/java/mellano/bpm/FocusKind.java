package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Typesafe enum pattern: a fixed set of instances, with readResolve keeping identity across
 * serialization.
 */
public final class FocusKind
    implements Serializable, LocalizedEnum
{
	/**
	 * Changing this value makes previously serialized FocusKind values unreadable.
	 */
	static final long serialVersionUID = 1L;
    public final int value;

    /**
     * The name of this object in English
     */
    private final String name;

    /**
     * Private constructor
     */
    private FocusKind (String name, int value)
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
     * bundle for the package mellano.bpm with the key "FocusKind_name",
     * which may be modified in the resource bundle .properties file without changing compiled code.
     *
     * @param l the locale for the desired language
     */
    public String toString (Locale l)
    {
        String packageName = "mellano.bpm";
        String key = "FocusKind_" + name;
        // When the lookup comes back null or empty, the English name is used instead of throwing.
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

    public static FocusKind valueOf (String s)
    {
        int num = objects.length;
        for (int i = 0; i < num; ++i)
        {
            if (objects[i].name.equals (s))
            {
                return objects[i];
            }
        }

        throw new NoSuchElementException ("FocusKind.valueOf " + s);
    }

    /**
     * Returns the class object for the given string representation in the given language.
     *
     * @exception NoSuchElementException if the string is not found
     */
    public static FocusKind valueOf (String s, Locale l)
    {
        int num = objects.length;
        for (int i = 0; i < num; ++i)
        {
            // Lookup compares localized text, so s must be in the language of locale l.
            if (objects[i].toString (l).equals (s))
            {
                return objects[i];
            }
        }

        throw new NoSuchElementException ("FocusKind.valueOf " + s);
    }

    /**
     * @exception NoSuchElementException if the value is not found
     */
    public static FocusKind valueOf (int val)
    {
        // These cases must stay in line with the constants and with the *EnumValCN ints below.
        switch (val)
        {
            case 0: return noFocusCN;
            case 1: return crmSchemaCN;
            case 2: return jdbcCN;
            case 3: return rootContextCN;
            case 4: return typedMapCN;
            case 5: return serializableRootContextCN;
        }

        throw new NoSuchElementException ("FocusKind.valueOf " + val);
    }

    /**
     * Declared ahead of the instance constants and filled in by the static block at the end of the
     * class, once all instances exist.
     */
    private static final FocusKind[] objects = new FocusKind[6];

    public static final FocusKind[] getObjects ()
    {
        FocusKind[] retVal = new FocusKind[objects.length];
        for (int i = 0; i < objects.length; i++)
        {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    /**
     * Each number here is also the instance's index in objects and its case in valueOf(int).
     */
    public static final FocusKind
           noFocusCN = new FocusKind ("noFocus", 0),
    crmSchemaCN = new FocusKind ("crmSchema", 1),
    jdbcCN = new FocusKind ("jdbc", 2),
    rootContextCN = new FocusKind ("rootContext", 3),
    typedMapCN = new FocusKind ("typedMap", 4),
    serializableRootContextCN = new FocusKind ("serializableRootContext", 5);

    /**
     * Plain int mirrors of the instance values, for use in switch statements; keep them equal to
     * the constructor arguments.
     */
    public static final int
        noFocusEnumValCN = 0,
        crmSchemaEnumValCN = 1,
         jdbcEnumValCN = 2,
         rootContextEnumValCN = 3,
         typedMapEnumValCN = 4,
         serializableRootContextEnumValCN = 5;

    private static void init ()
    {
        int i = -1;
        // The insertion order puts each instance at the index equal to its value.
        objects[++i] = noFocusCN;
        objects[++i] = crmSchemaCN;
        objects[++i] = jdbcCN;
        objects[++i] = rootContextCN;
        objects[++i] = typedMapCN;
        objects[++i] = serializableRootContextCN;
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
        // Swaps the deserialized copy for the canonical instance, so == comparisons still work.
        return valueOf (value);
    }

    /**
     * Must come textually after the instance constants, because static initialization runs in
     * source order.
     */
    static
    {
        init();
    }

}
