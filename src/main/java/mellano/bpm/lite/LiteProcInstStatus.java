/*
 * Defines a fixed set of five lite process instance statuses as singleton objects, each with an
 * internal name and an int code. Lookup goes by name, by localized text or by code.
 * Deserialization maps any copy back to the matching singleton through its code, so statuses can
 * be compared with ==. Localized text comes from a string map keyed by the internal name, falling
 * back to that name.
 */
package mellano.bpm.lite;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Enumerated status values of a lite process instance. An object of this
 * type must be set to one of these values; they should never be null.
 */
public final
        class LiteProcInstStatus
        implements Serializable, LocalizedEnum
{
    /**
     * Fixed, so the serialized form is tied to this number rather than a computed hash.
     */
    static final long serialVersionUID = 1920731896021300983L;

    /**
     * The code that valueOf(int) and readResolve use to find the singleton.
     */
    public final int value;

    private final String name;

    // ------- The enum definitions begin here -----------------------
    public static final LiteProcInstStatus completeCN       = new
            LiteProcInstStatus("complete",10);
    public static final LiteProcInstStatus abortedCN        = new
            LiteProcInstStatus("aborted",15);
    public static final LiteProcInstStatus showpageInteractionCN    = new
            LiteProcInstStatus("showpageInteraction",20);
    public static final LiteProcInstStatus promptInteractionCN      = new
            LiteProcInstStatus("promptInteraction",25);
    public static final LiteProcInstStatus backFailedCN      = new
            LiteProcInstStatus("backFailed", 30);
    // ------- The enum definitions end here -----------------------

    // ------- Enum values vs. enum constants start here ---------
    public static final int completeEnumValCN = 10;
    /**
     * These must equal the codes given to the objects above; as compile-time constants they can
     * serve as case labels in valueOf(int).
     */
    public static final int abortedEnumValCN = 15;
    public static final int showpageInteractionEnumValCN = 20;
    public static final int promptInteractionEnumValCN = 25;
    public static final int backFailedEnumValCN = 30;

    // ----- Array of choices for enum -------------------
    private static final LiteProcInstStatus[] objects =
            new LiteProcInstStatus[5];

    // ---------- The static initializer for enum -------------
    static
    {
        // Static initializers run in textual order, so the five constants and the array already
        // exist here; moving this block above them would fill the array with nulls.
        init();
    }

    private static void init()
    {
        // Pre-increment from -1 fills indexes 0 through 4 in declaration order, the order
        // getObjects and both name searches use.
        int i = -1;

        objects[++i] = completeCN;
        objects[++i] = abortedCN;
        objects[++i] = showpageInteractionCN;
        objects[++i] = promptInteractionCN;
        objects[++i] = backFailedCN;
    }

    /**
     * Private, so code outside this class cannot create new statuses.
     */
    private LiteProcInstStatus(String name, int value)
    {
        this.value = value;
        this.name = name;
    }

    public String toString()
    {
        return name;
    }

    public String toString(Locale l) {

        String packageName = "mellano.bpm.lite";
        // For example "LiteProcInstStatus_aborted", looked up in package "mellano.bpm.lite".
        String key = "LiteProcInstStatus_" + name;
        String retval = LocalizedStringMap.findString(l, packageName, key, 
                                                      ArrayUtil.emptyStringArrayCN);                                                      
        // A null or empty result falls back to the internal name; the diagnostic is printed only
        // when the mellano.epi.DEVEL property is set.
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL") != null)
                System.out.println("Failed to localize "+packageName+":"+key
                	+ " in Locale "+l); 

            retval = toString();
        }

        return retval;
    }

    public static LiteProcInstStatus valueOf(String s)
    {
        // Get the array size once.
        int num = objects.length;

        // Look for s
        for (int i = 0; i < num; i++)
        {
            // Exact, case-sensitive match: "complete" finds completeCN, "Complete" throws.
            if (objects[i].name.equals(s))
            {
                return objects[i];
            }
        }

        throw new NoSuchElementException("LiteProcInstStatus.valueOf " + s);
    }

    public static LiteProcInstStatus valueOf(String s, Locale l)
    {
        // Get the array size once.
        int num = objects.length;

        // Look for s
        for (int i = 0; i < num; i++)
        {
            // Each entry is localized for l, so untranslated text also matches through the
            // internal-name fallback.
            if (objects[i].toString(l).equals(s))
            {
                return objects[i];
            }
        }

        throw new NoSuchElementException("LiteProcInstStatus.valueOf " + s);
    }

    public static LiteProcInstStatus valueOf(int val)
    {
        // Use the values in each case, and check it to see if it returns.
        switch (val)
        {
            // For example 25 returns promptInteractionCN; a code such as 12 matches no case and
            // throws.
            case completeEnumValCN:
                return LiteProcInstStatus.completeCN;
            case abortedEnumValCN:
                return LiteProcInstStatus.abortedCN;
            case showpageInteractionEnumValCN:
                return LiteProcInstStatus.showpageInteractionCN;
            case promptInteractionEnumValCN:
                return LiteProcInstStatus.promptInteractionCN;
            case backFailedEnumValCN:
                return LiteProcInstStatus.backFailedCN;
        }

        throw new NoSuchElementException("LiteProcInstStatus.valueOf " + val);
    }

    public static final LiteProcInstStatus[] getObjects()
    {
        // A copy, so callers cannot change the internal array.
        LiteProcInstStatus[] retVal = new LiteProcInstStatus[objects.length];

        for (int i=0;i < objects.length;i++)
        {
            retVal[i] = objects[i];
        }

        return retVal;
    }

    /** Returns the value of this status.
     * @return The value.
     */
    public int getValue()
    {
        return value;
    }

    private Object readResolve()
            throws ObjectStreamException
    {
        // Replaces the deserialized copy with the singleton; an unknown code throws
        // NoSuchElementException out of readObject.
        return valueOf(value);
    }
}
