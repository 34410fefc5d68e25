/*
 * Path context for tables reached through a core JDBC resource. It names itself $ plus the
 * resource name. It opens a table selector dialog to build a path such as $Res:Table(filter), and
 * it recognises paths that already carry that prefix. The table and column chosen in the dialogs
 * are kept on the instance for the getters.
 */
package mellano.epi.common.ui.pathhelper;

import java.util.Map;

public class DbCorePathContext extends PathContext {

    private ParseKind parseKind = ParseKind.ignoreErrorsCN;

    private PathContext[] baseContexts = null;
    private DbPathCoreJdbcInfo dbInfoSource = null;
    private String jdbcResourceName = null;
    private String tableName = null;
    private String columnName = null;

    /**
     * infoSource must be non-null because its DbInfo supplies the resource name; a resource named
     * Sales gives the prefix $Sales.
     */
    public DbCorePathContext(ParseKind parseKind, PathContext[] baseContexts, DbPathCoreJdbcInfo infoSource) {
        this.parseKind = parseKind;
        this.baseContexts = baseContexts;
        dbInfoSource = infoSource;
        jdbcResourceName = infoSource.getDbInfo().getCoreJdbcResourceName();
        pathPrefix = "$" + jdbcResourceName;
    }

    @Override
    public String getDbTableName() {
        return tableName;
    }

    @Override
    public DataPathInfoSource getDataPathInfoSource() {
        return dbInfoSource;
    }

    @Override
    public String getName() {
        return pathPrefix;
    }

    /**
     * Returns an empty string when no dialog is available or no table was picked. tableName is
     * still overwritten with whatever the dialog returned.
     */
    @Override
    public String onSelect() {
        StringBuffer buf = new StringBuffer();
        DbCoreTableSelectorPanel selectorPanel = DbCoreTableSelectorPanel.showDialog(parseKind, dbInfoSource, baseContexts);
        if (selectorPanel != null) {
            tableName = selectorPanel.getSelectedTable();
            if (tableName != null && tableName.length() > 0) {

                // 1.Add table name as the path
                buf.append(pathPrefix + DataPathSelection.PathSegmentSeparatorCN + tableName);

                // 2.If the filter has been selected, add it to the path
                String filter = selectorPanel.getSelectedFilter();
                if (filter != null && filter.length() > 0) {
                    buf.append(
                            DataPathSelection.ModifierBeginCN +
                            filter +
                            DataPathSelection.ModifierEndCN);
                }
            }
        }
        return buf.toString();
    }

    /**
     * Compared in upper case. With prefix $Sales, the path $sales:Orders needs no selection, while
     * null, an empty path, another prefix or a bare $Sales: return true.
     */
    @Override
    public boolean pathRequiresOnSelect(String path) {
        boolean rc = true;
        String dbPrefix = pathPrefix.toUpperCase() + DataPathSelection.PathSegmentSeparatorCN;
        if (path != null && path.length() > 0) {
            rc = !path.toUpperCase().startsWith(dbPrefix);
            if (!rc) {
                rc = path.length() <= dbPrefix.length();
            }
        }
        return rc;
    }

    @Override
    public void addContextForMellanoCore(Map coreExprContextMap) {
    }

    /**
     * Lets the user pick a table and column without a filter.
     */
    public void selectRelation() {
        // Passing true hides the filter, so only table and column are read back; both stay
        // unchanged when no dialog is available.
        DbCoreTableSelectorPanel selectorPanel = DbCoreTableSelectorPanel.showDialog(parseKind, dbInfoSource, baseContexts,true);
        if (selectorPanel != null) {
            tableName = selectorPanel.getSelectedTable();
            columnName = selectorPanel.getSelectedColumn();
        }


    }
    /**
     * Null until selectRelation has run with a dialog available.
     */
    public String getColumnName() {
        return columnName;
    }

}
