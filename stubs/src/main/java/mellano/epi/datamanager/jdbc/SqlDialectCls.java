/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): the standard-SQL dialect, base of the others. */
package mellano.epi.datamanager.jdbc;

import mellano.epi.datamanager.EpiClob;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Standard SQL: no hints, CONCAT, plain timestamp parameters, FETCH FIRST / OFFSET paging.
 */
public class SqlDialectCls implements SqlDialect {

    private static final String unionAllCN = "UNION ALL";

    public DbType getDbType() {
        return DbType.anyCN;
    }

    public void addHints(StringBuffer sb, String[] hints) {
        // no hints in standard SQL
    }

    public void concat(String left, String right, StringBuffer sb) {
        sb.append("CONCAT(").append(left).append(", ").append(right).append(")");
    }

    public String markTimestampParameter(String sql, int n) {
        return sql;
    }

    public Object convertToDatabaseTimestamp(long millis) {
        return new Timestamp(millis);
    }

    public String getFormattedDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return "TIMESTAMP '" + f.format(date) + "'";
    }

    public String epiClobGetString(ResultSet rs, int index) throws SQLException {
        return EpiClob.getString(rs, index);
    }

    public String getQueryForNonEmptyTable(String table, String column) {
        return "select " + column + " from " + table + " fetch first 1 rows only";
    }

    public String[] getDbInfo(Connection con) throws SQLException {
        DatabaseMetaData md = con.getMetaData();
        String url = md.getURL();
        String host = "localhost";
        String db = url;
        int slashes = url == null ? -1 : url.indexOf("//");
        if (slashes >= 0) {
            String rest = url.substring(slashes + 2);
            int end = rest.indexOf('/');
            host = end >= 0 ? rest.substring(0, end) : rest;
            db = end >= 0 ? rest.substring(end + 1) : "";
        } else if (url != null && url.lastIndexOf(':') >= 0) {
            db = url.substring(url.lastIndexOf(':') + 1);
        }
        int semi = db == null ? -1 : db.indexOf(';');
        if (semi >= 0) {
            db = db.substring(0, semi);
        }
        return new String[] { url, host, db, md.getUserName() };
    }

    public String monitorBuildPagingQuery(String columns, String table, String whereClause, String orderBy,
            int beginIndex, int endIndex, List bindParams) {
        StringBuffer sb = new StringBuffer("select distinct ");
        sb.append(columns).append(" from ").append(table).append(' ').append(whereClause).append(' ')
                .append(orderBy).append(" offset ? rows fetch next ? rows only");
        bindParams.add(Integer.valueOf(beginIndex));
        bindParams.add(Integer.valueOf(Math.max(0, endIndex - beginIndex)));
        return sb.toString();
    }

    public void sqlFilterBuildLHSBeforeOp(StringBuffer sb, String column) {
        sb.append(column);
    }

    public void sqlFilterBuildLHSAfterOp(StringBuffer sb, String column) {
        sb.append(column);
    }

    /** Joins the queries with UNION ALL. */
    public static String buildSqlUnionAll(String[] queries) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < queries.length; i++) {
            if (i > 0) {
                sb.append("\n" + unionAllCN + "\n");
            }
            sb.append(queries[i]);
        }
        return sb.toString();
    }

    /** Splits a query at its top-level UNION ALLs (outside quotes and parentheses). */
    public static String[] splitSqlUnion(String sql) {
        List parts = new ArrayList();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        String upper = sql.toUpperCase();
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && upper.startsWith("UNION", i) && isBoundary(sql, i - 1)) {
                int j = i + 5;
                while (j < sql.length() && Character.isWhitespace(sql.charAt(j))) {
                    j++;
                }
                if (upper.startsWith("ALL", j) && isBoundary(sql, j + 3)) {
                    parts.add(sql.substring(start, i).trim());
                    start = j + 3;
                    i = start - 1;
                }
            }
        }
        parts.add(sql.substring(start).trim());
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    private static boolean isBoundary(String s, int i) {
        return i < 0 || i >= s.length() || !Character.isLetterOrDigit(s.charAt(i)) && s.charAt(i) != '_';
    }

    /** The dialect of the database behind the connection. */
    static SqlDialect forConnection(Connection con) throws SQLException {
        DbType t = DbType.forProductName(con.getMetaData().getDatabaseProductName());
        if (t == DbType.oracleCN) {
            return new OracleSqlDialectCls();
        }
        if (t == DbType.h2CN) {
            return new H2SqlDialectCls();
        }
        return new SqlDialectCls();
    }
}
