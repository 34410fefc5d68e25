/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): the database-specific parts of the SQL. */
package mellano.epi.datamanager.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * The parts of the SQL that differ between databases.
 */
public interface SqlDialect {

    DbType getDbType();

    /** Adds optimizer hints to the query in sb (databases without hints leave it unchanged). */
    void addHints(StringBuffer sb, String[] hints);

    /** Appends the SQL expression that concatenates the two expressions. */
    void concat(String left, String right, StringBuffer sb);

    /** Marks the n-th (1-based) parameter of sql as a timestamp where the database needs that. */
    String markTimestampParameter(String sql, int n);

    /** The bind value for a time in millis. */
    Object convertToDatabaseTimestamp(long millis);

    /** An SQL literal for the date. */
    String getFormattedDate(Date date);

    String epiClobGetString(ResultSet rs, int index) throws SQLException;

    /** A query that returns a row exactly when the table has one. */
    String getQueryForNonEmptyTable(String table, String column);

    /** url, host, database name, user of the connection. */
    String[] getDbInfo(Connection con) throws SQLException;

    /**
     * select distinct columns from table whereClause orderBy, limited to the rows beginIndex
     * (0-based) up to endIndex (exclusive); the paging values are added to bindParams.
     */
    String monitorBuildPagingQuery(String columns, String table, String whereClause, String orderBy,
            int beginIndex, int endIndex, List bindParams);

    /** Appends the left-hand side of a "before" comparison on the column. */
    void sqlFilterBuildLHSBeforeOp(StringBuffer sb, String column);

    /** Appends the left-hand side of an "after" comparison on the column. */
    void sqlFilterBuildLHSAfterOp(StringBuffer sb, String column);
}
