/* Stand-in for the platform library (mellano.epi.datamanager.clarify): the connector that stores rows through the CRM's business objects. */
package mellano.epi.datamanager.clarify;

import mellano.epi.datamanager.jdbc.JdbcConnector;

import javax.sql.DataSource;

/**
 * The connector of a data store kept by the CRM's business objects. In this stand-in the CRM's
 * tables are plain JDBC tables, so it works as a JDBC connector; the engine only tests for it
 * (ConfigCls.isUsingCboConnectorForBpmTables).
 */
public class CboConnector extends JdbcConnector {

    public CboConnector(DataSource dataSource) {
        super(dataSource);
    }
}
