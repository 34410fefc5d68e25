/* Stand-in for the platform library (mellano.core.objidgen): objids for new rows of a table. */
package mellano.core.objidgen;

import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.session.EpiSessionContext;

/**
 * Hands out objids for new rows of the tables of one JDBC connector: per table (name case
 * ignored), each objid once, counted by the connector.
 */
public class ObjidGenerator {

    private final JdbcConnector m_Connector;

    public ObjidGenerator(JdbcConnector connector) {
        m_Connector = connector;
    }

    /**
     * The next objid of the table, for the session's work.
     */
    public String next(EpiSessionContext session, String tableName) {
        return m_Connector.getNextObjid(tableName);
    }
}
