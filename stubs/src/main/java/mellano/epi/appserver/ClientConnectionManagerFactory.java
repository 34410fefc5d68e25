/* Stand-in for the platform library (mellano.epi.appserver): holds the client connection manager in use. */
package mellano.epi.appserver;

import mellano.epi.error.SingletonNotSetException;

public class ClientConnectionManagerFactory {

    private static volatile ClientConnectionManager s_Manager;

    public static ClientConnectionManager get() {
        ClientConnectionManager m = s_Manager;
        if (m == null) {
            throw new SingletonNotSetException(Msg.def.get(Msg.expSingletonNotSetCN, ClientConnectionManager.class.getName()));
        }
        return m;
    }

    public static boolean isSet() {
        return s_Manager != null;
    }

    public static void set(ClientConnectionManager mgr) {
        s_Manager = mgr;
    }
}
