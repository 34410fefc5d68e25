/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): the H2 dialect. */
package mellano.epi.datamanager.jdbc;

import java.util.List;

/**
 * H2: standard SQL with LIMIT/OFFSET paging.
 */
public class H2SqlDialectCls extends SqlDialectCls {

    /**
     * Answers with the H2 type and builds H2 queries, binding paging as limit then offset: begin
     * 20, end 30 give limit 10, offset 20.
     */
    public DbType getDbType() {
        return DbType.h2CN;
    }

    public String getQueryForNonEmptyTable(String table, String column) {
        return "select " + column + " from " + table + " limit 1";
    }

    public String monitorBuildPagingQuery(String columns, String table, String whereClause, String orderBy,
            int beginIndex, int endIndex, List bindParams) {
        StringBuffer sb = new StringBuffer("select distinct ");
        sb.append(columns).append(" from ").append(table).append(' ').append(whereClause).append(' ')
                .append(orderBy).append(" limit ? offset ?");
        bindParams.add(Integer.valueOf(Math.max(0, endIndex - beginIndex)));
        bindParams.add(Integer.valueOf(beginIndex));
        return sb.toString();
    }
}
