/* Stand-in for the platform library (mellano.core.datapath): a row of a JDBC resource that data paths read and write. */
package mellano.core.datapath;

import java.util.Map;

/**
 * Names the rows of a table in a JDBC resource: the rows whose columns equal the values of the
 * filter (column name to value). A data path such as <code>$StepInst:status</code> reads the
 * column STATUS of those rows through {@link CoreDataPath}.
 */
public interface JdbcFocusObject {

    /** The table holding the rows. */
    String getTableName();

    /** Column name to value; the rows meant are those equal to all of them. */
    Map getFilter();

    /** The name of the JDBC resource (see {@link CoreDataPath#getResource}). */
    String getResourceName();
}
