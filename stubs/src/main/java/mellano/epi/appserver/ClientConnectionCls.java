/* Stand-in for the platform library (mellano.epi.appserver): a client connection to a session bean home of this server. */
package mellano.epi.appserver;

/**
 * A client connection to the home bound under a JNDI name in this server's {@link EjbRegistry}
 * (the stand-in reaches no other server: the provider URL, user and password are kept but not
 * used, and work runs under the caller's own identity).
 */
public class ClientConnectionCls implements ClientConnection {

    private final String m_Name;
    private final Object m_AppServerIdentifier;
    private final String m_ProviderUrl;
    private final String m_JndiName;
    private final String m_HomeClassName;
    private final String m_User;
    private final String m_Password;

    public ClientConnectionCls(String connectionName, Object appServerIdentifier, String providerUrl,
        String jndiName, String homeClassName, String user, String password) {
        m_Name = connectionName;
        m_AppServerIdentifier = appServerIdentifier;
        m_ProviderUrl = providerUrl;
        m_JndiName = jndiName;
        m_HomeClassName = homeClassName;
        m_User = user;
        m_Password = password;
    }

    public String getConnectionName() {
        return m_Name;
    }

    public String getJndiName() {
        return m_JndiName;
    }

    /** The home bound under the JNDI name; it must implement the home interface named. */
    public Object lookup() throws ClientConnectionException {
        Object home;
        try {
            home = EjbRegistry.lookup(m_JndiName);
        }
        catch (Exception e) {
            throw new ClientConnectionException(Msg.def.get(Msg.expLookupFailedCN, m_JndiName, m_Name), e);
        }
        if (m_HomeClassName != null) {
            try {
                Class homeClass = Class.forName(m_HomeClassName, false, home.getClass().getClassLoader());
                if (!homeClass.isInstance(home)) {
                    throw new ClientConnectionException(
                        Msg.def.get(Msg.expWrongHomeTypeCN, m_JndiName, m_HomeClassName, home.getClass().getName()));
                }
            }
            catch (ClassNotFoundException e) {
                throw new ClientConnectionException(
                    Msg.def.get(Msg.expWrongHomeTypeCN, m_JndiName, m_HomeClassName, home.getClass().getName()), e);
            }
        }
        return home;
    }

    public Object doAs(PrivilegedActionHelper action) throws ClientConnectionException {
        try {
            return action.run();
        }
        catch (Exception e) {
            throw new ClientConnectionException(Msg.def.get(Msg.expActionFailedCN, m_Name, String.valueOf(e)), e);
        }
    }

    public String toString() {
        return "{ClientConnection name=\"" + m_Name + "\" server=" + m_AppServerIdentifier
            + " jndiName=" + m_JndiName + " home=" + m_HomeClassName + "}";
    }
}
