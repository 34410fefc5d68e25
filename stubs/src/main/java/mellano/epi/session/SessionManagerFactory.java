/* Stand-in for the platform library (mellano.epi.session): holds the session manager in use. */
package mellano.epi.session;

import mellano.epi.error.SingletonNotSetException;

/**
 * Holds the session manager service once one is registered.
 */
public class SessionManagerFactory {

    private static volatile SessionManager s_Manager;

    public static SessionManager get() {
        SessionManager m = s_Manager;
        if (m == null) {
            throw new SingletonNotSetException(Msg.def.get(Msg.expSingletonNotSetCN, SessionManager.class.getName()));
        }
        return m;
    }

    public static boolean isSet() {
        return s_Manager != null;
    }

    /** Sets the session manager in use; null removes it. */
    public static void set(SessionManager mgr) {
        s_Manager = mgr;
    }
}
