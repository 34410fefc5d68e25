/* Stand-in for the platform library (mellano.epi.appserver): the client connection manager service built from its settings. */
package mellano.epi.appserver;

import mellano.epi.management.ComplexObj;
import mellano.epi.management.ConfigurableCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;

import java.util.HashMap;
import java.util.Map;

/**
 * The named client connections. Setting <code>Connections</code>: a list of (connection name, JNDI
 * name, home interface class name) triples.
 */
public class ClientConnectionManagerCls extends ConfigurableCls implements ClientConnectionManager, Registerable {

    public static final String connectionsCN = "Connections";

    private final Map m_Connections = new HashMap();

    public ClientConnectionManagerCls(HashMap initialSettings) throws ManagementException {
        super(initialSettings);
        Object data = initialSettings.get(connectionsCN);
        if (data != null) {
            if (!(data instanceof Object[])) {
                throw new ManagementException(Msg.def.get(Msg.expBadConnectionsCN, connectionsCN, getName()));
            }
            Object[] conns = (Object[])data;
            for (int i = 0; i < conns.length; i++) {
                Object[] vals = ((ComplexObj)conns[i]).getObjAr();
                if (vals.length != 3) {
                    throw new ManagementException(Msg.def.get(Msg.expBadConnectionsCN, connectionsCN, getName()));
                }
                String name = (String)vals[0];
                add(new ClientConnectionCls(name, null, null, (String)vals[1], (String)vals[2], null, null));
            }
        }
    }

    public void register() {
        ClientConnectionManagerFactory.set(this);
    }

    public synchronized void add(ClientConnection conn) {
        m_Connections.put(conn.getConnectionName(), conn);
    }

    public synchronized ClientConnection get(String name) throws ClientConnectionException {
        ClientConnection conn = (ClientConnection)m_Connections.get(name);
        if (conn == null) {
            throw new ClientConnectionException(Msg.def.get(Msg.expNoSuchConnectionCN, name));
        }
        return conn;
    }
}
