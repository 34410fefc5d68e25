/*
 * Table selector content for a core JDBC source. Static showDialog places a new panel in the
 * dialog from PathHelperDialogFactory and shows it. It then returns the panel so the caller can
 * read the selection. getDbTables fills the table list from the source's DbInfo.
 */
package mellano.epi.common.ui.pathhelper;

import mellano.epi.common.util.DbInfo;

public class DbCoreTableSelectorPanel extends AbstractDbTableSelectorPanel
{
    public static DbCoreTableSelectorPanel showDialog
    (
            ParseKind parseKind, DataPathInfoSource dbInfoSource, PathContext[] baseContexts
    )
    {
        return showDialog(parseKind, dbInfoSource, baseContexts,false);
    }

    public static DbCoreTableSelectorPanel showDialog
    (
            ParseKind parseKind, DataPathInfoSource dbInfoSource, PathContext[] baseContexts,boolean hideFilter
    )
    {

        PathHelperDialog modalDialog = PathHelperDialogFactory.getPathHelperDialog();
        // Null when the factory offers no dialog, which the path contexts treat as no selection.
        if (modalDialog != null)
        {
            DbCoreTableSelectorPanel tableSelectorPanel =
                new DbCoreTableSelectorPanel(parseKind, dbInfoSource, baseContexts, modalDialog,hideFilter);
            modalDialog.showDialog(
                    msg.get(11), "search_16.png", tableSelectorPanel);
            return tableSelectorPanel;
        }
        return null;
    }

    static final long serialVersionUID = 1L;

    public DbCoreTableSelectorPanel
    (
            ParseKind parseKind, DataPathInfoSource dbInfoSource, PathContext[] baseContexts,
            PathHelperDialog modalDialog,boolean hideFilter
    )
    {
        super(parseKind, dbInfoSource, baseContexts, modalDialog);

        if (hideFilter)
            hideFilter();
    }

    @Override
    protected Object[][] getDbTables()
    {
        // Names are cached after the first successful read. Any failure, including a source that
        // is not a DbPathCoreJdbcInfo, returns an empty array without caching, so the next call
        // tries again.
        if (dbTableNames != null)
            return dbTableNames;
        try
        {
            DbInfo dbInfo = ((DbPathCoreJdbcInfo)dbInfoSource).getDbInfo();
            String[] tableNames = dbInfo.getTableNames();
            dbTableNames = new Object[tableNames.length][1];
            for (int i = 0; i < tableNames.length; i++)
            {
                dbTableNames[i][0] = tableNames[i];
            }
            return dbTableNames;
        }
        catch (Exception e)
        {
            return new Object[0][0];
        }
    }

    private Object[][] dbTableNames = (Object[][])null;

}
