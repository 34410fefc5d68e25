/*
 * Fixed set of three forecast item kinds (process, step, subprocess step) built as singleton
 * constants with an int value and a name. The objects table lists them in value order for lookups
 * by name, by localized text or by number. readResolve swaps a deserialized copy for the matching
 * constant, so identity comparisons such as == keep working after serialization.
 */
package mellano.bpm.monitor.valueobject;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class ForecastItemType
    implements Serializable, LocalizedEnum
{
    static final long serialVersionUID = 1L;
    /**
     * Matches the index of the constant in objects and the case labels in valueOf(int).
     */
    public final int value;
    private final String name;

    public static final ForecastItemType processCN = new ForecastItemType( "process", 0 );
    public static final ForecastItemType stepCN = new ForecastItemType( "step", 1 );
    public static final ForecastItemType subprocessStepCN = new ForecastItemType( "subprocessStep", 2 );
    public static final int processEnumValCN = 0;
    public static final int stepEnumValCN = 1;
    public static final int subprocessStepEnumValCN = 2;

    /**
     * Declared after the constants so that the static block below fills it with already-created
     * objects; moving it above them would store nulls.
     */
    private static final ForecastItemType[] objects = new ForecastItemType[3];
    static {
        init();
    }

    private static void init() {
        int i = -1;
        objects[ ++i ] = processCN;
        objects[ ++i ] = stepCN;
        objects[ ++i ] = subprocessStepCN;
    }
    /**
     * Private so that only the three constants above ever exist.
     */
    private ForecastItemType( String name, int value )
    {
        this.value = value;
        this.name = name;
    }
    public String toString() { return name; }
    /**
     * Looks up the key "ForecastItemType_" plus the name for the locale; a missing or empty entry
     * falls back to the plain name, for example "step".
     */
    public String toString( Locale l )
    { 
        String packageName = "mellano.bpm.monitor.valueobject";
        String key = "ForecastItemType_"+name;
        String retval = LocalizedStringMap.findString( l,packageName, key, ArrayUtil.emptyStringArrayCN );
        if ( retval == null || retval.equals( "" ) )
        {
            // Reports the missing translation only when the mellano.epi.DEVEL system property is
            // set.
            if ( System.getProperty( "mellano.epi.DEVEL" ) != null )
            {
                System.out.println( "Failed to localize " + packageName + ":" +  key +
                            " in Locale " + l );
            }
            retval = toString();
        }
        return retval;
    }

    /**
     * Matches the unlocalized name exactly; an unknown name, including null, throws
     * NoSuchElementException.
     */
    public static ForecastItemType valueOf( String s )
    {
        for ( int i = 0, num = objects.length;  i < num;  i++ )
        {
            if ( objects[ i ].name.equals( s ) )
            {
                return objects[ i ];
            }
        }
        throw new NoSuchElementException( "ForecastItemType.valueOf " + s );
    }

    /**
     * Matches the text toString(l) produces for each constant, so it reverses the localized
     * display; a name whose translation is missing still matches through the fallback.
     */
    public static ForecastItemType valueOf( String s,Locale l )
    {
        for ( int i = 0, num = objects.length;  i < num;  i++ )
        {
            if ( objects[ i ].toString( l ).equals( s ) )
            {
                return objects[ i ];
            }
        }
        throw new NoSuchElementException( "ForecastItemType.valueOf " + s );
    }

    /**
     * Reverses the value field: 0, 1 and 2 map to the constants, any other number throws.
     */
    public static ForecastItemType valueOf( int val )
    {
        switch( val )
        {
            case 0: return processCN;
            case 1: return stepCN;
            case 2: return subprocessStepCN;
        }
        throw new NoSuchElementException( "ForecastItemType.valueOf " + val );
    }

    /**
     * Returns a copy so callers cannot alter the lookup table.
     */
    public static final ForecastItemType[] getObjects()
    {
        ForecastItemType[] retVal = new ForecastItemType[ objects.length ];
        for ( int i = 0; i < objects.length; ++i )
            retVal[ i ] = objects[ i ];
        return retVal;
    }

    public int getValue() { return value; }
    /**
     * Maps a deserialized instance back to the constant with the same value, keeping one instance
     * per kind.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf( this.value );
    }
}
