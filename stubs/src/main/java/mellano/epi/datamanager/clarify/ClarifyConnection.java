/* Stand-in for the platform library (mellano.epi.datamanager.clarify): a JDBC connection to the CRM database, passed on as it is. */
package mellano.epi.datamanager.clarify;

import java.sql.*;
import java.util.Properties;

/**
 * A connection to the CRM database: the given connection, every call passed on to it. The
 * installer wraps caller-given connections in it; the CRM-specific behaviour of the platform is
 * not needed by this stand-in.
 */
public class ClarifyConnection implements Connection {

    private final Connection con;

    public ClarifyConnection(Connection con) {
        this.con = con;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return con.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || con.isWrapperFor(iface);
    }

    public Statement createStatement() throws SQLException {
        return con.createStatement();
    }

    public PreparedStatement prepareStatement(String a0) throws SQLException {
        return con.prepareStatement(a0);
    }

    public CallableStatement prepareCall(String a0) throws SQLException {
        return con.prepareCall(a0);
    }

    public String nativeSQL(String a0) throws SQLException {
        return con.nativeSQL(a0);
    }

    public void setAutoCommit(boolean a0) throws SQLException {
        con.setAutoCommit(a0);
    }

    public boolean getAutoCommit() throws SQLException {
        return con.getAutoCommit();
    }

    public void commit() throws SQLException {
        con.commit();
    }

    public void rollback() throws SQLException {
        con.rollback();
    }

    public void close() throws SQLException {
        con.close();
    }

    public boolean isClosed() throws SQLException {
        return con.isClosed();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return con.getMetaData();
    }

    public void setReadOnly(boolean a0) throws SQLException {
        con.setReadOnly(a0);
    }

    public boolean isReadOnly() throws SQLException {
        return con.isReadOnly();
    }

    public void setCatalog(String a0) throws SQLException {
        con.setCatalog(a0);
    }

    public String getCatalog() throws SQLException {
        return con.getCatalog();
    }

    public void setTransactionIsolation(int a0) throws SQLException {
        con.setTransactionIsolation(a0);
    }

    public int getTransactionIsolation() throws SQLException {
        return con.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        return con.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        con.clearWarnings();
    }

    public Statement createStatement(int a0, int a1) throws SQLException {
        return con.createStatement(a0, a1);
    }

    public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException {
        return con.prepareStatement(a0, a1, a2);
    }

    public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException {
        return con.prepareCall(a0, a1, a2);
    }

    public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
        return con.getTypeMap();
    }

    public void setTypeMap(java.util.Map<String, Class<?>> a0) throws SQLException {
        con.setTypeMap(a0);
    }

    public void setHoldability(int a0) throws SQLException {
        con.setHoldability(a0);
    }

    public int getHoldability() throws SQLException {
        return con.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
        return con.setSavepoint();
    }

    public Savepoint setSavepoint(String a0) throws SQLException {
        return con.setSavepoint(a0);
    }

    public void rollback(Savepoint a0) throws SQLException {
        con.rollback(a0);
    }

    public void releaseSavepoint(Savepoint a0) throws SQLException {
        con.releaseSavepoint(a0);
    }

    public Statement createStatement(int a0, int a1, int a2) throws SQLException {
        return con.createStatement(a0, a1, a2);
    }

    public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException {
        return con.prepareStatement(a0, a1, a2, a3);
    }

    public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException {
        return con.prepareCall(a0, a1, a2, a3);
    }

    public PreparedStatement prepareStatement(String a0, int a1) throws SQLException {
        return con.prepareStatement(a0, a1);
    }

    public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException {
        return con.prepareStatement(a0, a1);
    }

    public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException {
        return con.prepareStatement(a0, a1);
    }

    public Clob createClob() throws SQLException {
        return con.createClob();
    }

    public Blob createBlob() throws SQLException {
        return con.createBlob();
    }

    public NClob createNClob() throws SQLException {
        return con.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return con.createSQLXML();
    }

    public boolean isValid(int a0) throws SQLException {
        return con.isValid(a0);
    }

    public void setClientInfo(String a0, String a1) throws SQLClientInfoException {
        con.setClientInfo(a0, a1);
    }

    public void setClientInfo(java.util.Properties a0) throws SQLClientInfoException {
        con.setClientInfo(a0);
    }

    public String getClientInfo(String a0) throws SQLException {
        return con.getClientInfo(a0);
    }

    public java.util.Properties getClientInfo() throws SQLException {
        return con.getClientInfo();
    }

    public Array createArrayOf(String a0, Object[] a1) throws SQLException {
        return con.createArrayOf(a0, a1);
    }

    public Struct createStruct(String a0, Object[] a1) throws SQLException {
        return con.createStruct(a0, a1);
    }

    public void setSchema(String a0) throws SQLException {
        con.setSchema(a0);
    }

    public String getSchema() throws SQLException {
        return con.getSchema();
    }

    public void abort(java.util.concurrent.Executor a0) throws SQLException {
        con.abort(a0);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor a0, int a1) throws SQLException {
        con.setNetworkTimeout(a0, a1);
    }

    public int getNetworkTimeout() throws SQLException {
        return con.getNetworkTimeout();
    }
}
