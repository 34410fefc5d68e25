/*
 * Holds one process-wide SingleInstanceHelper. set accepts it once, get returns it or throws
 * SingletonNotSetException, and isSet lets callers check without catching.
 */
package mellano.bpm.monitor;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

public class SingleInstanceHelperFactory
{
    private static SingleInstanceHelper singleInstanceHelper;

    private SingleInstanceHelperFactory()
    {
    }

    public static SingleInstanceHelper get()
    {
        if( singleInstanceHelper == null )
            throw new SingletonNotSetException(
                    mellano.bpm.Msg.def.get( 262,
                    SingleInstanceHelper.class.getName() ) );
        return singleInstanceHelper;
    }

    public static void set( SingleInstanceHelper vSingleInstanceHelper )
            throws SingletonAlreadySetException
    {
        // A second set throws SingletonAlreadySetException even when given the same object or
        // null. set(null) on an empty holder leaves it unset.
        if( singleInstanceHelper != null )
            throw new SingletonAlreadySetException(
                    mellano.bpm.Msg.def.get(
                    261,
                    SingleInstanceHelper.class.getName() ) );
        singleInstanceHelper = vSingleInstanceHelper;
    }
    
    public static boolean isSet()
    {
        return singleInstanceHelper != null;
    }
    
}
