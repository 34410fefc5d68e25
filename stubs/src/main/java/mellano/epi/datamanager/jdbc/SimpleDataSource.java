/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): a DataSource over DriverManager. */
package mellano.epi.datamanager.jdbc;

import mellano.epi.datamanager.clarify.ClarifyConnection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A DataSource that opens a new DriverManager connection per call, through the factory set with
 * {@link #setConnectionFactory} (by default the plain connection), and runs the init statement on it.
 */
public class SimpleDataSource implements DataSource {

    /** Opens the connections of every SimpleDataSource. */
    public static class ConnectionFactory {
        public Connection createConnection(String url, String user, String password) throws SQLException {
            return DriverManager.getConnection(url, user, password);
        }
    }

    /** Opens connections wrapped as {@link ClarifyConnection}s. */
    public static class ClarifyConnectionFactory extends ConnectionFactory {
        public Connection createConnection(String url, String user, String password) throws SQLException {
            return new ClarifyConnection(super.createConnection(url, user, password));
        }
    }

    private static ConnectionFactory factory = new ConnectionFactory();

    private final String url;
    private final String user;
    private final String password;
    private String initSql;
    private int loginTimeout = 0;
    private PrintWriter logWriter;

    public SimpleDataSource(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public static synchronized void setConnectionFactory(ConnectionFactory f) {
        factory = f;
    }

    private static synchronized ConnectionFactory getConnectionFactory() {
        return factory;
    }

    public String getUrl() {
        return url;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    /** A statement run on each new connection (session settings of the database), or null. */
    public void setInitSql(String sql) {
        initSql = sql;
    }

    public Connection getConnection(String u, String p) throws SQLException {
        Connection con = getConnectionFactory().createConnection(getUrl(), u, p);
        if (initSql != null && initSql.trim().length() > 0) {
            Statement st = con.createStatement();
            try {
                st.execute(initSql);
            } finally {
                st.close();
            }
        }
        return con;
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    /**
     * This stub only stores the timeout; connections are opened without it. A javax.sql.DataSource
     * is meant to wait at most this many seconds when connecting, with zero meaning the system
     * default.
     */
    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this)) {
            return this;
        }
        throw new SQLException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class iface) {
        return iface.isInstance(this);
    }
}
