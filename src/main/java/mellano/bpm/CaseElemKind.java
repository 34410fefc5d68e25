/*
 * Implements a closed, serializable enumeration of two CaseElem kinds as fixed singleton
 * instances: "case" with value 0 and "stepInst" with value 1. Lookup works by plain name, by
 * localized name or by integer value. The name lookups scan the objects array, which the static
 * block fills after the constants exist. Deserialization maps a read instance back to its
 * singleton.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;
import java.util.NoSuchElementException;

/**
 Used to convert the kinds of CaseElem to and from string form.
 */
public final class CaseElemKind implements java.io.Serializable, LocalizedEnum
{

    static final long serialVersionUID = 5484555153372410146L;

    public final int value;

    private final String name;

    private CaseElemKind(String name, int value)
    {
        this.value = value;
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public String toString(Locale l)
    {
        String packageName = "mellano.bpm";
        String key = "CaseElemKind" + '_' + name;
        // The resource key is the class name, an underscore and the plain name, for example
        // "CaseElemKind_stepInst"; a missing or empty translation falls back to the plain name.
        String retval = LocalizedStringMap.findString(l,packageName,key, ArrayUtil.emptyStringArrayCN);
        if (retval == null || retval.equals(""))
        {
            if( System.getProperty("mellano.epi.DEVEL") != null )
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            retval = toString();
        }
        return retval;
    }

    /**
     * get a CaseElemKind enum by string
     */
    public static CaseElemKind valueOf(String s)
    {
        int num = objects.length;
        for( int i = 0; i < num; i++ )
            if( objects[i].name.equals(s) )
                return objects[i];
        throw new java.util.NoSuchElementException("CaseElemKind.valueOf " + s);
    }

    /**
     * get a localized CaseElemKind enum by string
     */
    public static CaseElemKind valueOf(String s, Locale l)
    {
        int num = objects.length;
        for( int i = 0; i < num; i++ )
            if( objects[i].toString(l).equals(s) )
                return objects[i];
        throw new NoSuchElementException("CaseElemKind.valueOf " + s);
    }

    /**
     * get a CaseElemKind enum by integer value
     */
    public static CaseElemKind valueOf(int val)
    {
        switch( val )
        {
            case 0: // caseCN
            return caseCN;

            case 1: // stepInstCN
            return stepInstCN;

        }
        throw new java.util.NoSuchElementException("CaseElemKind.valueOf " + val);
    }

    public static final CaseElemKind[] getObjects()
    {
        // Returns a copy so callers cannot reorder or replace entries of the internal lookup
        // array.
        CaseElemKind[] retVal = new CaseElemKind[objects.length];
        for (int i=0; i<objects.length; i++)
        {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    @Override
    public int getValue()
    {
        return value;
    }

    public static final int caseEnumValCN = 0;

    /**
     A case
     */
    public static final CaseElemKind caseCN =
            new CaseElemKind("case", 0);

    public static final int stepInstEnumValCN = 1;

    /**
     A step instance of a case
     */
    public static final CaseElemKind stepInstCN =
            new CaseElemKind("stepInst", 1);

    // must follow the constants so that init() sees them initialized
    private static final CaseElemKind[] objects = new CaseElemKind[2];

    static
    {
        init();
    }

    private static void init()
    {
        // Starting at -1 with pre-increment fills indices 0 and 1, matching each constant's value.
        int i = -1;
        objects[++i] = caseCN;
        objects[++i] = stepInstCN;
    }

    private Object readResolve() throws java.io.ObjectStreamException
    {
        // Returns the existing constant for the stored value, so a deserialized kind is identical
        // to caseCN or stepInstCN and == comparisons keep working.
        return valueOf(value);
    }
}
