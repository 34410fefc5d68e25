package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Various reasons why an asynchronous link card constraint is violated.
 */
public final class CardConstraintKind implements java.io.Serializable, LocalizedEnum
{
    
    static final long serialVersionUID = -119975504949628805L;

    /**
     * The numeric code used by valueOf(int) and by readResolve.
     */
    public final int value;

    private final String name;

    private CardConstraintKind(String name, int value)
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
        String key = "CardConstraintKind" + '_' + name;
        // The lookup key is "CardConstraintKind_" plus the name, for example
        // "CardConstraintKind_stepInstWasNotStarted".
        String retval = LocalizedStringMap.findString(l,packageName,key, ArrayUtil.emptyStringArrayCN);
        if (retval == null || retval.equals(""))
        {
            // Missing translations are reported only when the mellano.epi.DEVEL property is set;
            // the call falls back to the plain name.
            if( System.getProperty("mellano.epi.DEVEL") != null )
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            retval = toString();
        }
        return retval;
    }

    /**
     * get a CardConstraintKind enum by string
     */
    public static CardConstraintKind valueOf(String s)
    {
        int num = objects.length;
        for( int i = 0; i < num; i++ )
            if( objects[i].name.equals(s) )
                return objects[i];
        throw new java.util.NoSuchElementException("CardConstraintKind.valueOf " + s);
    }

    /**
     * get a localized CardConstraintKind enum by string
     */
    public static CardConstraintKind valueOf(String s, Locale l)
    {
        int num = objects.length;
        for( int i = 0; i < num; i++ )
            if( objects[i].toString(l).equals(s) )
                return objects[i];
        throw new NoSuchElementException("CardConstraintKind.valueOf " + s);
    }

    /**
     * get a CardConstraintKind enum by integer value
     */
    public static CardConstraintKind valueOf(int val)
    {
        switch( val )
        {
            case 0: // stepInstWasNotStartedCN
            return stepInstWasNotStartedCN;

            case 1: // stepInstWasNotFinishedCN
            return stepInstWasNotFinishedCN;

        }
        throw new java.util.NoSuchElementException("CardConstraintKind.valueOf " + val);
    }

    public static final CardConstraintKind[] getObjects()
    {
        // A copy is returned so callers cannot change the internal table.
        CardConstraintKind[] retVal = new CardConstraintKind[objects.length];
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

    /**
     * Must equal the value passed to the constant below, because valueOf(int) maps 0 to it.
     */
    public static final int stepInstWasNotStartedEnumValCN = 0;

    /**
     * The step inst was not started.
     */
    public static final CardConstraintKind stepInstWasNotStartedCN =
            new CardConstraintKind("stepInstWasNotStarted", 0);

    public static final int stepInstWasNotFinishedEnumValCN = 1;

    /**
     * The step inst was not finished.
     */
    public static final CardConstraintKind stepInstWasNotFinishedCN =
            new CardConstraintKind("stepInstWasNotFinished", 1);

    // must follow the constants so that init() sees them initialized
    private static final CardConstraintKind[] objects = new CardConstraintKind[2];

    static
    {
        init();
    }

    private static void init()
    {
        int i = -1;
        objects[++i] = stepInstWasNotStartedCN;
        objects[++i] = stepInstWasNotFinishedCN;
    }

    private Object readResolve() throws java.io.ObjectStreamException
    {
        // Deserialization returns the shared constant, so identity comparison with == keeps
        // working.
        return valueOf(value);
    }
}
