/*
 * Holds one process-wide WebStartHelper. set stores it and throws SingletonAlreadySetException
 * once a helper is already stored, get throws SingletonNotSetException until one is stored, and
 * isSet lets callers check first.
 */
package mellano.bpm.monitor;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

public class WebStartHelperFactory {
    private static WebStartHelper singleInstanceHelper;

    private WebStartHelperFactory() {
        //Empty
    }

    public static WebStartHelper get() {
        if (singleInstanceHelper == null) {
            throw new SingletonNotSetException(mellano.bpm.Msg.def.get(262, 
                    WebStartHelper.class.getName()));
        }

        return singleInstanceHelper;
    }

    /**
     * Passing null is accepted and leaves the factory unset.
     */
    public static void set(WebStartHelper singleInstanceHelper)
        throws SingletonAlreadySetException {
        if (WebStartHelperFactory.singleInstanceHelper != null) {
            throw new SingletonAlreadySetException(mellano.bpm.Msg.def
                                                              .get(261, 
                    WebStartHelper.class.getName()));
        }

        WebStartHelperFactory.singleInstanceHelper = singleInstanceHelper;
    }
    
    public static boolean isSet() {
    	return (singleInstanceHelper != null);
    }
}
