/* Stand-in for the platform library (mellano.epi.jms): holds the JMS managers, by name, and the default one. */
package mellano.epi.jms;

import mellano.epi.error.SingletonNotSetException;

import java.util.HashMap;
import java.util.Map;

public class JmsManagerFactory {

    private static final Map s_Managers = new HashMap();
    private static JmsManager s_Default;

    /** The default JMS manager. */
    public static synchronized JmsManager get() {
        if (s_Default == null) {
            throw new SingletonNotSetException(Msg.def.get(Msg.expSingletonNotSetCN, JmsManager.class.getName()));
        }
        return s_Default;
    }

    /** The JMS manager registered under this name. */
    public static synchronized JmsManager get(String name) {
        JmsManager m = (JmsManager)s_Managers.get(name);
        if (m == null) {
            throw new SingletonNotSetException(Msg.def.get(Msg.expSingletonNotSetCN, JmsManager.class.getName() + " " + name));
        }
        return m;
    }

    public static synchronized boolean exists(String name) {
        return s_Managers.containsKey(name);
    }

    /** Registers the manager under its name; the first one registered is also the default. */
    public static synchronized void set(String name, JmsManager mgr) {
        s_Managers.put(name, mgr);
        if (s_Default == null) {
            s_Default = mgr;
        }
    }

    public static synchronized void remove(String name) {
        JmsManager m = (JmsManager)s_Managers.remove(name);
        if (m == s_Default) {
            s_Default = null;
        }
    }
}
