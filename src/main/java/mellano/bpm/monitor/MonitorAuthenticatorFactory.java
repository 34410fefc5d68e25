/*
 * Holds one process-wide MonitorAuthenticator in a static field. set() installs it once, and get()
 * returns it, so set() must run before any get(); otherwise get() throws SingletonNotSetException.
 */
package mellano.bpm.monitor;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Factory for MonitorAuthenticator object
 */

public class MonitorAuthenticatorFactory {
    private static MonitorAuthenticator monitorAuthenticator = null;

    private MonitorAuthenticatorFactory() {
    }

    public static MonitorAuthenticator get() {
        if (monitorAuthenticator == null) {
            throw new SingletonNotSetException(mellano.bpm.Msg.def.get(263,
                    MonitorAuthenticator.class.getName(), "BPM Process Monitor Settings"));
        }
        return monitorAuthenticator;
    }

    public static void set(MonitorAuthenticator monitorAuth)
            throws SingletonAlreadySetException {
        // A second set() is rejected until setNull() runs, but passing null leaves the slot empty,
        // so a later set() still succeeds and get() keeps throwing.
        if (monitorAuthenticator != null) {
            throw new SingletonAlreadySetException(mellano.bpm.Msg.def.get(261,
                    MonitorAuthenticator.class.getName()));
        }
        monitorAuthenticator = monitorAuth;
    }

    /**
     * Clearing the field is the only way to let set() install a different authenticator.
     */
    public static void setNull() {
        monitorAuthenticator = null;
    }

}
