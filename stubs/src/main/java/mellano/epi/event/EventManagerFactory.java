/* Stand-in for the platform library (mellano.epi.event): holds the event manager in use. */
package mellano.epi.event;

import mellano.epi.error.SingletonNotSetException;

public class EventManagerFactory {

    private static volatile EventManager s_Manager;

    public static EventManager get() {
        EventManager m = s_Manager;
        if (m == null) {
            throw new SingletonNotSetException(Msg.def.get(Msg.expSingletonNotSetCN, EventManager.class.getName()));
        }
        return m;
    }

    public static boolean isSet() {
        return s_Manager != null;
    }

    /** Sets the event manager in use (a later call replaces it). */
    public static void set(EventManager mgr) {
        s_Manager = mgr;
    }
}
