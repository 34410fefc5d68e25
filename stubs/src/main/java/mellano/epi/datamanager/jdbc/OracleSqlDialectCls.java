/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): the Oracle dialect (optimizer hints). */
package mellano.epi.datamanager.jdbc;

import java.util.List;

/**
 * Oracle: optimizer hints as a comment after each select, string concatenation with ||, paging
 * with ROWNUM.
 */
public class OracleSqlDialectCls extends SqlDialectCls {

    public DbType getDbType() {
        return DbType.oracleCN;
    }

    public void addHints(StringBuffer sb, String[] hints) {
        if (hints == null || hints.length == 0) {
            return;
        }
        String s = addHintsAfterSelects(sb.toString(), hints, 1);
        sb.setLength(0);
        sb.append(s);
    }

    /** Adds the hints after every top-level select of a UNION ALL query. */
    public String addSameHintToAllSelects(String sql, String[] hints) {
        if (hints == null || hints.length == 0) {
            return sql;
        }
        String[] parts = splitSqlUnion(sql);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = addHintsAfterSelects(parts[i], hints, 1);
        }
        return buildSqlUnionAll(parts);
    }

    private static String addHintsAfterSelects(String sql, String[] hints, int max) {
        StringBuffer h = new StringBuffer(" /*+");
        for (int i = 0; i < hints.length; i++) {
            h.append(' ').append(hints[i]);
        }
        h.append(" */");
        String lower = sql.toLowerCase();
        int idx = lower.indexOf("select");
        if (idx < 0 || max <= 0) {
            return sql;
        }
        return sql.substring(0, idx + 6) + h + sql.substring(idx + 6);
    }

    public void concat(String left, String right, StringBuffer sb) {
        sb.append(left).append(" || ").append(right);
    }

    public String getQueryForNonEmptyTable(String table, String column) {
        return "select " + column + " from " + table + " where rownum = 1";
    }

    public String monitorBuildPagingQuery(String columns, String table, String whereClause, String orderBy,
            int beginIndex, int endIndex, List bindParams) {
        String inner = "select distinct " + columns + " from " + table + " " + whereClause + " " + orderBy;
        bindParams.add(Integer.valueOf(endIndex));
        bindParams.add(Integer.valueOf(beginIndex));
        return "select * from (select q.*, rownum rnum_ from (" + inner + ") q where rownum <= ?) where rnum_ > ?";
    }
}
