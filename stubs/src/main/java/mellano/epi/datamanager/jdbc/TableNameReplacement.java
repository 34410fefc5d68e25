/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): table partitioning by name replacement, which this store does not use. */
package mellano.epi.datamanager.jdbc;

/**
 * Table partitioning by replacing table names in SQL. The stand-in's store keeps every table
 * under its own name (amReplacingCN is false), so names and SQL come back unchanged and there is
 * no partitioner value.
 */
public class TableNameReplacement {

    public static final boolean amReplacingCN = false;

    private TableNameReplacement() {
    }

    /** The name under which the table is queried (its own name). */
    public static String name2replacementName(String tableName, boolean forCompleted) {
        return tableName;
    }

    /** The SQL with replaced table names (unchanged). */
    public static String replaceTableNames(String sql) {
        return sql;
    }

    /** The SQL literal for the partitioner column of a new row of the table; null (no partitions). */
    public static String origTableName2partitionerInitStr(String tableName) {
        return null;
    }

    /** The partitioner value for new rows; null (no partitions). */
    public static String getDefaultPartionValueOnCreation() {
        return null;
    }

    /** Turns replacement off (or on again); with no replacement there is nothing to turn off. */
    public static void suppressReplacement(boolean suppress) {
    }
}
