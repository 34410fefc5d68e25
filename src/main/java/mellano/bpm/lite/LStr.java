/*
 * Builds localizable strings from keys in the mellano.bpm.lite.Strings resource bundle and logs
 * them. Each fixed-arity make overload packs its arguments, in order, into an array and calls the
 * array form. So make("k", a, b) becomes a key with parameters [a, b], and make("k") uses an empty
 * array. The logging helpers build the message the same way and send it to a Logger named after
 * the runtime class of the given object.
 */
package mellano.bpm.lite;

import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.core.strings.CoreLocalizableString;
import mellano.core.strings.LocalizableString;

////////////////////////////////////////////////
// an object for retrieving localizable 
// strings.
////////////////////////////////////////////////

public class LStr {

    public static final String RESOURCE_BUNDLE =
        "mellano.bpm.lite.Strings";

    //////////////////
    // make methods //
    //////////////////

    public static LocalizableString make(
        String key, Object params[] ) {
        return( new CoreLocalizableString(RESOURCE_BUNDLE, key, params ) );
    }

    public static LocalizableString make( String key ) {
        return make( key,new Object[0] );
    }

    public static LocalizableString make( String key, Object param ) {
        return make( key,new Object[] { param } );
    }

    public static LocalizableString make( String key, Object param1, Object param2 ) {
        return make( key, new Object[] {param1, param2} );
    }

    public static LocalizableString make( String key, Object param1, Object param2, Object param3 ) {
        return make( key, new Object[] {param1, param2, param3} );
    }

    public static LocalizableString make( String key, Object param1, Object param2, Object param3, Object param4 ) {
        return make( key, new Object[] {param1, param2, param3, param4} );
    }

    public static LocalizableString make( String key, Object param1, Object param2, Object param3, Object param4, Object param5 ) {
        return make( key, new Object[] {param1, param2, param3, param4, param5} );
    }

    public static LocalizableString make( String key, Object param1, Object param2, Object param3, Object param4, Object param5, Object param6 ) {
        return make( key, new Object[] {param1, param2, param3, param4, param5, param6} );
    }

    ///////////////////////////////
    // logging convenience methods //
    ///////////////////////////////

    public static void log(
        Object objInClass, LogLevel lev, String key, Object params[] ) {
        // The logger name comes from objInClass.getClass(), so a subclass instance logs under the
        // subclass name.
        Logger.getLogger( objInClass.getClass().getName() ).log(
            lev, make(key, params) );
    }
    public static void logSev(
        Object objInClass, String key, Object params[] ) {
        // Fixes the level at SEVERE.
        log( objInClass, LogLevel.SEVERE, key, params );
    }
}
