/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): the JDBC connector: connections, objids and row statements. */
package mellano.epi.datamanager.jdbc;

import mellano.core.objidgen.ObjidGenerator;
import mellano.epi.datamanager.Connector;
import mellano.epi.datamanager.ConnectorException;
import mellano.epi.datamanager.Cursor;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.Intermediate;
import mellano.epi.datamanager.Transaction;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.reflect.Attribute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Connector to a JDBC database. While the thread's {@link Transaction} is active,
 * {@link #getConnection()} returns the transaction's one connection (autocommit off; closing it
 * does not close it); otherwise a new autocommit connection. On the first connection to a
 * database it applies the schema resource named in the settings when the database lacks the table
 * {@link #schemaMarkerTableCN}; that connection stays open.
 * <p>
 * Objids are numbers kept per table (case ignored) in the table {@link #objidTableCN}, counted up
 * in a short transaction of their own; a table's count starts after the largest numeric objid the
 * table already holds.
 */
public class JdbcConnector implements Connector {

    /**
     * Settings resource of the default connector: url, user, password, schema (resource applied to
     * a database without the marker table), init (statement run on each new connection).
     */
    public static final String settingsResourceCN = "apm-db.properties";
    /** System property that overrides the url of the settings. */
    public static final String urlPropertyCN = "apm.db.url";
    public static final String schemaMarkerTableCN = "TABLE_CONFIG_ITM";
    public static final String objidTableCN = "EPI_OBJID_GEN";
    /** Begins every objid of this engine: its objids are never all digits (those are the CRM's and the older engine's). */
    public static final String objidPrefixCN = "a";

    private static final Log log = LogManagerCls.findLog(JdbcConnector.class);

    private static JdbcConnector defaultConnector;

    private final DataSource dataSource;
    private final String schemaResource;
    /**
     * Per url whose schema was checked, the connection it was checked with, kept open so that an
     * embedded database is not closed and opened again between two uses.
     */
    private final java.util.Map checkedUrls = java.util.Collections.synchronizedMap(new java.util.HashMap());
    private SqlDialect dialect;
    private boolean objidsInOwnTransaction = true;
    private ObjidGenerator objidGenerator;

    public JdbcConnector(DataSource dataSource, String schemaResource) {
        this.dataSource = dataSource;
        this.schemaResource = schemaResource;
    }

    public JdbcConnector(DataSource dataSource) {
        this(dataSource, null);
    }

    /**
     * The connector of the settings resource (the url of the system property apm.db.url first).
     */
    public static synchronized JdbcConnector getDefault() {
        if (defaultConnector == null) {
            Properties p = loadSettings();
            // The url property is read at each connection, so a changed property (a test's
            // database, say) takes effect at once.
            SimpleDataSource ds = new SimpleDataSource(p.getProperty("url"), p.getProperty("user", ""),
                    p.getProperty("password", "")) {
                public String getUrl() {
                    return System.getProperty(urlPropertyCN, super.getUrl());
                }
            };
            ds.setInitSql(p.getProperty("init"));
            defaultConnector = new JdbcConnector(ds, p.getProperty("schema"));
        }
        return defaultConnector;
    }

    static Properties loadSettings() {
        Properties p = new Properties();
        InputStream in = JdbcConnector.class.getClassLoader().getResourceAsStream(settingsResourceCN);
        if (in == null) {
            throw new DataManagerException("Settings resource " + settingsResourceCN + " not found");
        }
        try {
            p.load(in);
        } catch (IOException e) {
            throw new DataManagerException("Cannot read " + settingsResourceCN, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        return p;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * The transaction's connection while the thread's transaction is active, else a new
     * autocommit connection that the caller closes.
     */
    public Connection getConnection() throws SQLException {
        ensureSchema();
        Transaction txn = Transaction.current();
        if (txn.isActive()) {
            return txn.getConnection(this);
        }
        return newConnection();
    }

    /** A new connection of the data source, autocommit on. */
    public Connection newConnection() throws SQLException {
        Connection con = dataSource.getConnection();
        if (!con.getAutoCommit()) {
            con.setAutoCommit(true);
        }
        return con;
    }

    public synchronized SqlDialect getSqlDialect() {
        if (dialect == null) {
            Connection con = null;
            try {
                con = getConnection();
                dialect = getSqlDialect(con);
            } catch (SQLException e) {
                throw new DataManagerException("Cannot determine the SQL dialect: " + e.getMessage(), e);
            } finally {
                closeQuietly(con, null, null);
            }
        }
        return dialect;
    }

    public static SqlDialect getSqlDialect(Connection con) throws SQLException {
        return SqlDialectCls.forConnection(con);
    }

    public static DbType getDbType(Connection con) throws SQLException {
        return DbType.forProductName(con.getMetaData().getDatabaseProductName());
    }

    // ------------------------------------------------------------------ schema

    /**
     * A connection of the connector's own, outside the thread's transaction (the schema check and
     * the objid counts use it).
     */
    Connection ownConnection() throws SQLException {
        return dataSource.getConnection();
    }

    void setObjidsInOwnTransaction(boolean b) {
        objidsInOwnTransaction = b;
    }

    void ensureSchema() throws SQLException {
        String url = dataSource instanceof SimpleDataSource ? ((SimpleDataSource) dataSource).getUrl() : "";
        if (checkedUrls.containsKey(url)) {
            return;
        }
        synchronized (this) {
            if (checkedUrls.containsKey(url)) {
                return;
            }
            Connection con = ownConnection();
            boolean ok = false;
            if (!con.getAutoCommit()) {
                con.setAutoCommit(true);
            }
            try {
                if (schemaResource != null && !tableExists(con, schemaMarkerTableCN)) {
                    applySchema(con, schemaResource);
                }
                if (!tableExists(con, objidTableCN)) {
                    Statement st = con.createStatement();
                    try {
                        st.execute("CREATE TABLE " + objidTableCN
                                + " (TABLE_NAME VARCHAR(128) PRIMARY KEY, NEXT_OBJID BIGINT NOT NULL)");
                    } finally {
                        st.close();
                    }
                }
                checkedUrls.put(url, con);
                ok = true;
            } finally {
                if (!ok) {
                    con.close();
                }
            }
        }
    }

    private static boolean tableExists(Connection con, String table) throws SQLException {
        DatabaseMetaData md = con.getMetaData();
        String[] names = { table, table.toUpperCase(), table.toLowerCase() };
        for (int i = 0; i < names.length; i++) {
            ResultSet rs = md.getTables(null, null, names[i], null);
            try {
                if (rs.next()) {
                    return true;
                }
            } finally {
                rs.close();
            }
        }
        return false;
    }

    /**
     * Runs the statements of the resource (each ends with ';' at the end of a line; lines
     * starting with "--" are comments) in one transaction.
     */
    private static void applySchema(Connection con, String resource) throws SQLException {
        InputStream in = JdbcConnector.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new SQLException("Schema resource " + resource + " not found");
        }
        List stmts = new ArrayList();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer cur = new StringBuffer();
            String line;
            while ((line = r.readLine()) != null) {
                String t = line.trim();
                if (t.startsWith("--") || (t.length() == 0 && cur.length() == 0)) {
                    continue;
                }
                if (t.endsWith(";")) {
                    cur.append(t.substring(0, t.length() - 1));
                    stmts.add(cur.toString());
                    cur.setLength(0);
                } else {
                    cur.append(line).append('\n');
                }
            }
            if (cur.toString().trim().length() > 0) {
                stmts.add(cur.toString());
            }
        } catch (IOException e) {
            throw new SQLException("Cannot read schema resource " + resource + ": " + e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        con.setAutoCommit(false);
        Statement st = con.createStatement();
        try {
            for (int i = 0; i < stmts.size(); i++) {
                st.execute((String) stmts.get(i));
            }
            con.commit();
            log.info("Applied schema " + resource + " (" + stmts.size() + " statements)");
        } catch (SQLException e) {
            con.rollback();
            throw e;
        } finally {
            st.close();
            con.setAutoCommit(true);
        }
    }

    // ------------------------------------------------------------------ objids

    /** The next objid of the table: the prefix and the table's next number. */
    public String getNextObjid(String tableName) {
        return objidPrefixCN + getNextObjidNumber(tableName);
    }

    /**
     * The table's next number (name case ignored), counted in a transaction of its own so
     * that it is never given out twice, even when the caller's transaction rolls back. The CRM's
     * and the older engine's stand-ins take it as their all-digit objids.
     */
    public long getNextObjidNumber(String tableName) {
        String key = tableName.toUpperCase();
        Connection con = null;
        boolean own = objidsInOwnTransaction;
        try {
            ensureSchema();
            con = ownConnection();
            if (own) {
                con.setAutoCommit(false);
            }
            long next;
            PreparedStatement up = con.prepareStatement("UPDATE " + objidTableCN
                    + " SET NEXT_OBJID = NEXT_OBJID + 1 WHERE TABLE_NAME = ?");
            int n;
            try {
                up.setString(1, key);
                n = up.executeUpdate();
            } finally {
                up.close();
            }
            if (n == 0) {
                next = firstObjid(con, key);
                PreparedStatement ins = con.prepareStatement("INSERT INTO " + objidTableCN
                        + " (TABLE_NAME, NEXT_OBJID) VALUES (?, ?)");
                try {
                    ins.setString(1, key);
                    ins.setLong(2, next + 1);
                    ins.executeUpdate();
                } finally {
                    ins.close();
                }
            } else {
                PreparedStatement sel = con.prepareStatement("SELECT NEXT_OBJID FROM " + objidTableCN
                        + " WHERE TABLE_NAME = ?");
                try {
                    sel.setString(1, key);
                    ResultSet rs = sel.executeQuery();
                    rs.next();
                    next = rs.getLong(1) - 1;
                    rs.close();
                } finally {
                    sel.close();
                }
            }
            if (own) {
                con.commit();
            }
            return next;
        } catch (SQLException e) {
            try {
                if (con != null && own) {
                    con.rollback();
                }
            } catch (SQLException e2) {
                // the first failure is reported
            }
            throw new DataManagerException("Cannot get the next objid of " + tableName + ": " + e.getMessage(), e);
        } finally {
            closeQuietly(con, null, null);
        }
    }

    /** One past the largest number of the table's objids (with or without the prefix), or 1. */
    private static long firstObjid(Connection con, String table) {
        long max = 0;
        try {
            Statement st = con.createStatement();
            try {
                ResultSet rs = st.executeQuery("SELECT OBJID FROM " + table);
                while (rs.next()) {
                    String s = rs.getString(1);
                    try {
                        s = s.trim();
                        if (s.startsWith(objidPrefixCN)) {
                            s = s.substring(objidPrefixCN.length());
                        }
                        max = Math.max(max, Long.parseLong(s));
                    } catch (RuntimeException e) {
                        // not numeric: not one of ours
                    }
                }
                rs.close();
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            // no such table or column: start at 1
        }
        return max + 1;
    }

    /** The next objid of the table that stores objects of the class. */
    public String getNextObjidForClass(Class cls) {
        return getNextObjid(mellano.epi.datamanager.DataManagerCls.getTableNameForClass(cls));
    }

    /** The objid generator over this connector's counts. */
    public synchronized ObjidGenerator getObjidGenerator() {
        if (objidGenerator == null) {
            objidGenerator = new ObjidGenerator(this);
        }
        return objidGenerator;
    }

    /** Prepares objid generation (creates the count table if needed). */
    public void initObjidGenerator() {
        try {
            ensureSchema();
        } catch (SQLException e) {
            throw new DataManagerException("Cannot initialize objid generation: " + e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ row statements

    public void insertObject(Intermediate obj, Attribute[] atrs) throws ConnectorException {
        JdbcIntermediate row = (JdbcIntermediate) obj;
        StringBuffer sb = new StringBuffer("INSERT INTO ").append(row.getTableName()).append(" (");
        StringBuffer vals = new StringBuffer();
        for (int i = 0; i < atrs.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(row.getColumnName(atrs[i]));
            vals.append(i == 0 ? "?" : ", ?");
        }
        sb.append(") VALUES (").append(vals).append(")");
        execute(sb.toString(), row, atrs, null);
    }

    /** update the set attributes of the rows whose where attributes equal those of obj; the row count. */
    public int updateAttributes(Intermediate obj, Attribute[] setAtrs, Attribute[] whereAtrs)
            throws ConnectorException {
        JdbcIntermediate row = (JdbcIntermediate) obj;
        StringBuffer sb = new StringBuffer("UPDATE ").append(row.getTableName()).append(" SET ");
        for (int i = 0; i < setAtrs.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(row.getColumnName(setAtrs[i])).append(" = ?");
        }
        appendWhere(sb, row, whereAtrs);
        return execute(sb.toString(), row, setAtrs, whereAtrs);
    }

    /** delete the rows whose where attributes equal those of obj; the row count. */
    public int deleteObject(Intermediate obj, Attribute[] whereAtrs) throws ConnectorException {
        JdbcIntermediate row = (JdbcIntermediate) obj;
        StringBuffer sb = new StringBuffer("DELETE FROM ").append(row.getTableName());
        appendWhere(sb, row, whereAtrs);
        return execute(sb.toString(), row, new Attribute[0], whereAtrs);
    }

    private static void appendWhere(StringBuffer sb, JdbcIntermediate row, Attribute[] whereAtrs) {
        for (int i = 0; i < whereAtrs.length; i++) {
            sb.append(i == 0 ? " WHERE " : " AND ").append(row.getColumnName(whereAtrs[i]));
            sb.append(row.isNull(whereAtrs[i]) ? " IS NULL" : " = ?");
        }
    }

    private int execute(String sql, JdbcIntermediate row, Attribute[] atrs, Attribute[] whereAtrs)
            throws ConnectorException {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = getConnection();
            ps = con.prepareStatement(sql);
            int idx = 1;
            for (int i = 0; i < atrs.length; i++) {
                row.setParameter(ps, idx++, atrs[i]);
            }
            for (int i = 0; whereAtrs != null && i < whereAtrs.length; i++) {
                if (!row.isNull(whereAtrs[i])) {
                    row.setParameter(ps, idx++, whereAtrs[i]);
                }
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new ConnectorException(e.getMessage() + "\n" + sql, e);
        } finally {
            closeQuietly(con, ps, null);
        }
    }

    // ------------------------------------------------------------------ queries

    public Cursor nativeQuery(Class intermediateCls, Attribute[] selectAtrs, String whereSql)
            throws ConnectorException {
        return nativeQuery(intermediateCls, selectAtrs, whereSql, null);
    }

    public Cursor nativeQuery(Class intermediateCls, Attribute[] selectAtrs, String whereSql, Object[] binds)
            throws ConnectorException {
        JdbcIntermediate proto = newRow(intermediateCls);
        StringBuffer sb = new StringBuffer("SELECT ");
        for (int i = 0; i < selectAtrs.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(proto.getColumnName(selectAtrs[i]));
        }
        sb.append(" FROM ").append(proto.getTableName());
        if (whereSql != null && whereSql.length() > 0) {
            sb.append(' ').append(whereSql);
        }
        return new RowCursor(this, intermediateCls, selectAtrs, sb.toString(), binds);
    }

    public Cursor queryByExample(Intermediate example, Attribute[] selectAtrs, Attribute[] matchAtrs)
            throws ConnectorException {
        JdbcIntermediate row = (JdbcIntermediate) example;
        StringBuffer sb = new StringBuffer();
        List binds = new ArrayList();
        for (int i = 0; i < matchAtrs.length; i++) {
            sb.append(i == 0 ? "WHERE " : " AND ").append(row.getColumnName(matchAtrs[i]));
            Object v = matchAtrs[i].getAccessor().get(example);
            if (v == null) {
                sb.append(" IS NULL");
            } else {
                sb.append(" = ?");
                binds.add(v);
            }
        }
        return nativeQuery(example.getClass(), selectAtrs, sb.toString(), binds.toArray());
    }

    static JdbcIntermediate newRow(Class cls) throws ConnectorException {
        try {
            return (JdbcIntermediate) cls.newInstance();
        } catch (Exception e) {
            throw new ConnectorException("Cannot create row object " + cls.getName(), e);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Binds the values from parameter index start on; a Date binds as a timestamp. */
    public static void bind(PreparedStatement ps, Object[] binds, int start) throws SQLException {
        for (int i = 0; binds != null && i < binds.length; i++) {
            Object v = binds[i];
            if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)) {
                v = new Timestamp(((java.util.Date) v).getTime());
            } else if (v instanceof Character) {
                v = v.toString();
            }
            if (v == null) {
                ps.setNull(start + i, java.sql.Types.VARCHAR);
            } else {
                ps.setObject(start + i, v);
            }
        }
    }

    public static void closeQuietly(Connection con, Statement st, ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            // nothing to do
        }
        try {
            if (st != null) {
                st.close();
            }
        } catch (SQLException e) {
            // nothing to do
        }
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException e) {
            // nothing to do
        }
    }

    /**
     * The rows of a connector query as row objects.
     */
    static final class RowCursor implements Cursor {
        private final Class rowCls;
        private final Attribute[] atrs;
        private Connection con;
        private PreparedStatement ps;
        private ResultSet rs;

        RowCursor(JdbcConnector conn, Class rowCls, Attribute[] atrs, String sql, Object[] binds)
                throws ConnectorException {
            this.rowCls = rowCls;
            this.atrs = atrs;
            try {
                con = conn.getConnection();
                ps = con.prepareStatement(sql);
                bind(ps, binds, 1);
                rs = ps.executeQuery();
            } catch (SQLException e) {
                close();
                throw new ConnectorException(e.getMessage() + "\n" + sql, e);
            }
        }

        public Intermediate next() throws ConnectorException {
            try {
                if (rs == null || !rs.next()) {
                    return null;
                }
                JdbcIntermediate row = newRow(rowCls);
                for (int i = 0; i < atrs.length; i++) {
                    row.setAttribute(rs, i + 1, atrs[i]);
                }
                row.setLoadTime(System.currentTimeMillis());
                return row;
            } catch (SQLException e) {
                throw new ConnectorException(e.getMessage(), e);
            }
        }

        public Intermediate[] nextAll() throws ConnectorException {
            List l = new ArrayList();
            Intermediate r;
            while ((r = next()) != null) {
                l.add(r);
            }
            return (Intermediate[]) l.toArray(new Intermediate[l.size()]);
        }

        public void close() {
            closeQuietly(con, ps, rs);
            con = null;
            ps = null;
            rs = null;
        }
    }
}
