/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): a connector working in one local JDBC transaction. */
package mellano.epi.datamanager.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A JDBC connector whose statements all run on one connection in a local transaction, committed
 * or rolled back through the wrapper; or (forConnectorToJ2eeDataSource) a connector used inside
 * the caller's transaction, which the wrapper leaves alone.
 */
public class LocalTxnConnectorWrapper {

    private final JdbcConnector connector;
    private final Connection con;
    private final boolean closeOnCleanup;
    private final boolean wasAutoCommit;

    private LocalTxnConnectorWrapper(JdbcConnector connector, Connection con, boolean closeOnCleanup)
            throws SQLException {
        this.connector = connector;
        this.con = con;
        this.closeOnCleanup = closeOnCleanup;
        this.wasAutoCommit = con == null || con.getAutoCommit();
        if (con != null && wasAutoCommit) {
            con.setAutoCommit(false);
        }
    }

    /** A new connection of the driver, in a local transaction; cleanup closes it. */
    public static LocalTxnConnectorWrapper forJdbcDriver(String driver, String url, String user, String password)
            throws SQLException, ClassNotFoundException {
        if (driver != null && driver.length() > 0) {
            Class.forName(driver);
        }
        SimpleDataSource ds = new SimpleDataSource(url, user, password);
        ds.setInitSql(JdbcConnector.loadSettings().getProperty("init"));
        Connection con = ds.getConnection();
        return new LocalTxnConnectorWrapper(new SingleConnectionConnector(ds, con, true), con, true);
    }

    /** The given connection, in a local transaction; cleanup leaves it open. */
    public static LocalTxnConnectorWrapper forConnection(Connection con) throws SQLException {
        return new LocalTxnConnectorWrapper(new SingleConnectionConnector(null, con, false), con, false);
    }

    /** The connector as it is, in the caller's (J2EE) transaction. */
    public static LocalTxnConnectorWrapper forConnectorToJ2eeDataSource(JdbcConnector connector)
            throws SQLException {
        return new LocalTxnConnectorWrapper(connector, null, false);
    }

    public JdbcConnector getJdbcConnector() {
        return connector;
    }

    public boolean isUsingJ2eeTransaction() {
        return con == null;
    }

    public void commit() throws SQLException {
        if (con != null) {
            con.commit();
        }
    }

    public void rollback() throws SQLException {
        if (con != null) {
            con.rollback();
        }
    }

    /** Ends the wrapper's use of the connection (closes it if the wrapper opened it). */
    public void cleanup() throws SQLException {
        if (con == null) {
            return;
        }
        if (closeOnCleanup) {
            con.close();
        } else if (wasAutoCommit) {
            con.setAutoCommit(true);
        }
    }

    /**
     * A connector whose connections are the one connection (closing them does nothing). Objids
     * are counted on a connection of their own when there is a data source, else on that
     * connection inside its transaction.
     */
    static final class SingleConnectionConnector extends JdbcConnector {
        private final Connection con;

        SingleConnectionConnector(SimpleDataSource ds, Connection con, boolean ownObjidConnection) {
            super(ds, JdbcConnector.loadSettings().getProperty("schema"));
            this.con = con;
            setObjidsInOwnTransaction(ownObjidConnection);
        }

        public Connection getConnection() throws SQLException {
            ensureSchema();
            return TransactionConnection.nonClosing(con);
        }

        public Connection newConnection() throws SQLException {
            return getConnection();
        }

        Connection ownConnection() throws SQLException {
            if (getDataSource() != null) {
                return super.ownConnection();
            }
            return TransactionConnection.nonClosing(con);
        }
    }
}
