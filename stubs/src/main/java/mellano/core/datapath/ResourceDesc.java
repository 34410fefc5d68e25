/* Stand-in for the platform library (mellano.core.datapath): a named JDBC resource of the core layer. */
package mellano.core.datapath;

import mellano.epi.datamanager.jdbc.JdbcConnector;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A JDBC resource data paths can reach: a name and the connector that gives its connections
 * (while the thread's transaction is active, the transaction's own connection).
 */
public class ResourceDesc {

    private final String m_Name;
    private final JdbcConnector m_Connector;

    public ResourceDesc(String name, JdbcConnector connector) {
        m_Name = name;
        m_Connector = connector;
    }

    public String getName() {
        return m_Name;
    }

    /** A connection to the resource; the caller closes it. */
    public Connection getConnection() throws SQLException {
        return m_Connector.getConnection();
    }

    public String toString() {
        return "ResourceDesc[" + m_Name + "]";
    }
}
