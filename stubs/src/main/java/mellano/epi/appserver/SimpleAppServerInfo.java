/* Stand-in for the platform library (mellano.epi.appserver): application-server information from a settings map. */
package mellano.epi.appserver;

import java.net.InetAddress;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Application-server information of the stand-in server. Settings (all optional):
 * <code>NodeName</code> (default: the host name, and ":" and the HTTP port of the server started in
 * this JVM, so that servers on one host have their own), <code>AppServerIdentifier</code> (default
 * "local"), <code>SupportsEjb12</code> (default false). Local EJB homes are those bound in the
 * {@link EjbRegistry}; there are no XA transactions.
 */
public class SimpleAppServerInfo implements AppServerInfo {

    public static final String nodeNameCN = "NodeName";
    public static final String appServerIdentifierCN = "AppServerIdentifier";
    public static final String supportsEjb12CN = "SupportsEjb12";

    private final String m_NodeName;
    private final String m_Identifier;
    private final boolean m_SupportsEjb12;

    public SimpleAppServerInfo(Map settings) {
        Object node = settings.get(nodeNameCN);
        m_NodeName = (node != null) ? node.toString()
            : (AppServer.s_StartedPort < 0) ? hostName() : hostName() + ":" + AppServer.s_StartedPort;
        Object id = settings.get(appServerIdentifierCN);
        m_Identifier = (id != null) ? id.toString() : "local";
        Object ejb12 = settings.get(supportsEjb12CN);
        m_SupportsEjb12 = (ejb12 != null) && Boolean.valueOf(ejb12.toString().trim()).booleanValue();
    }

    /** Makes this the application-server information in use. */
    public void register() {
        AppServerInfoFactory.set(this);
    }

    public String getNodeName() {
        return m_NodeName;
    }

    public String getAppServerIdentifier() {
        return m_Identifier;
    }

    public boolean isXATransactionActive() {
        return false;
    }

    public boolean supportsEjb12() {
        return m_SupportsEjb12;
    }

    public Object lookupLocalEjbHome(String jndiName) throws NamingException {
        return EjbRegistry.lookup(jndiName);
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e) {
            return "localhost";
        }
    }

    public String toString() {
        return "{SimpleAppServerInfo node=" + m_NodeName + " id=" + m_Identifier + "}";
    }
}
