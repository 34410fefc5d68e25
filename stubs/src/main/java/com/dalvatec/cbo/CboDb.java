/* Stand-in for the CRM client API (com.dalvatec.cbo): how the stand-in reaches the project's own JDBC database. */
package com.dalvatec.cbo;

import mellano.epi.datamanager.jdbc.JdbcConnector;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A CRM object named <code>x</code> is the row set of the table <code>table_x</code> of the
 * project's database. Connections come from the platform's default JDBC connector, so inside a
 * platform transaction the stand-in works on the transaction's connection and its writes commit
 * with it.
 * <p>
 * Values read are typed as the CRM API types them: objid and relation columns (names of the form
 * <code>a2b</code>) as String, integers as Integer, dates as Calendar, decimals as BigDecimal.
 */
final class CboDb {

    static final String TABLE_PREFIX = "table_";

    private static final Pattern s_NamePattern = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final Pattern s_RelationPattern = Pattern.compile("[a-z][a-z0-9_]*2[a-z][a-z0-9_]*");

    private CboDb() {
    }

    static Connection getConnection() throws SQLException {
        return JdbcConnector.getDefault().getConnection();
    }

    static void close(Connection conn, Statement stmt, ResultSet rs) {
        JdbcConnector.closeQuietly(conn, stmt, rs);
    }

    /** The table holding the rows of the CRM object <code>name</code>. */
    static String tableName(String name) {
        return TABLE_PREFIX + checkName(name);
    }

    /** Names go into SQL text, so only plain identifiers are accepted. */
    static String checkName(String name) {
        if (name == null || !s_NamePattern.matcher(name).matches()) {
            throw new CboError(null, "CboDb", "CBO_BAD_NAME", new String[] { String.valueOf(name) });
        }
        return name.toLowerCase();
    }

    static boolean isRelationName(String column) {
        return column.equals("objid") || s_RelationPattern.matcher(column).matches();
    }

    /** A new objid for a row of the CRM object <code>name</code>. */
    static String nextObjid(String name) {
        try {
            return String.valueOf(JdbcConnector.getDefault().getNextObjidNumber(tableName(name)));
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new CboError(e);
        }
    }

    /** The lower-case column names of <code>table_name</code>, in table order; empty if no such table. */
    static List columns(String name) {
        String table = tableName(name);
        List cols = new ArrayList();
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            DatabaseMetaData md = conn.getMetaData();
            String[] forms = { table, table.toUpperCase() };
            for (int i = 0; i < forms.length && cols.isEmpty(); i++) {
                rs = md.getColumns(null, null, forms[i], null);
                while (rs.next()) {
                    cols.add(rs.getString("COLUMN_NAME").toLowerCase());
                }
                rs.close();
                rs = null;
            }
            return cols;
        }
        catch (SQLException e) {
            throw new CboError(e);
        }
        finally {
            close(conn, null, rs);
        }
    }

    /** The SQL types of the columns of <code>table_name</code>, parallel to {@link #columns}. */
    static int[] columnTypes(String name) {
        String table = tableName(name);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            stmt = conn.prepareStatement("select * from " + table + " where 1 = 0");
            rs = stmt.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            int[] types = new int[md.getColumnCount()];
            for (int i = 0; i < types.length; i++) {
                types[i] = md.getColumnType(i + 1);
            }
            return types;
        }
        catch (SQLException e) {
            throw new CboError(e);
        }
        finally {
            close(conn, stmt, rs);
        }
    }

    /** The value of column <code>i</code> of the current row, typed as the CRM API types it. */
    static Object readValue(ResultSet rs, int i, String column, int sqlType) throws SQLException {
        if (isRelationName(column)) {
            return rs.getString(i);
        }
        switch (sqlType) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                Timestamp ts = rs.getTimestamp(i);
                if (ts == null) {
                    return null;
                }
                Calendar cal = new GregorianCalendar();
                cal.setTime(ts);
                return cal;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                int n = rs.getInt(i);
                return rs.wasNull() ? null : Integer.valueOf(n);
            case Types.BIGINT:
                long l = rs.getLong(i);
                return rs.wasNull() ? null : Long.valueOf(l);
            case Types.REAL:
                float f = rs.getFloat(i);
                return rs.wasNull() ? null : Float.valueOf(f);
            case Types.FLOAT:
            case Types.DOUBLE:
                double d = rs.getDouble(i);
                return rs.wasNull() ? null : Double.valueOf(d);
            case Types.DECIMAL:
            case Types.NUMERIC:
                return rs.getBigDecimal(i);
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.CLOB:
                return rs.getString(i);
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return rs.getBytes(i);
            default:
                return rs.getObject(i);
        }
    }

    /** Binds a CRM value: Calendar as a timestamp, ClfyCurrency as its amount. */
    static void bind(PreparedStatement stmt, int i, Object value) throws SQLException {
        if (value instanceof Calendar) {
            stmt.setTimestamp(i, new Timestamp(((Calendar) value).getTimeInMillis()));
        }
        else if (value instanceof java.util.Date) {
            stmt.setTimestamp(i, new Timestamp(((java.util.Date) value).getTime()));
        }
        else if (value instanceof com.dalvatec.xvobase.ClfyCurrency) {
            stmt.setBigDecimal(i, ((com.dalvatec.xvobase.ClfyCurrency) value).getAmount());
        }
        else if (value == null) {
            stmt.setObject(i, null);
        }
        else {
            stmt.setObject(i, value);
        }
    }

    /** The CRM type code (2 integer ... 8 decimal) of an SQL type. */
    static int cboType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return 2;
            case Types.REAL:
                return 3;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 4;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return 6;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return 8;
            default:
                return 5;
        }
    }

    static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }
}
