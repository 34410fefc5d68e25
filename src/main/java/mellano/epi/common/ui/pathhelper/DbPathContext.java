/*
 * Path context for database tables under the fixed prefix $Db. onSelect opens the table selector
 * dialog and returns a path such as $Db:Orders(filter), remembering the chosen table for
 * getDbTableName. pathRequiresOnSelect tells whether a path still needs that dialog.
 */
package mellano.epi.common.ui.pathhelper;

import java.util.Map;

public class DbPathContext extends PathContext
{
    private static final String DbContext = "$Db";


    private ParseKind parseKind = ParseKind.ignoreErrorsCN;

    private PathContext[] baseContexts = null;  //all previous contexts
    private DbPathInfoSource dbInfoSource = null;
    /**
     * Set by onSelect; null until then.
     */
    private String tableName = null;

    public DbPathContext
    (
            ParseKind parseKind, PathContext[] baseContexts, DbPathInfoSource infoSource
    )
    {
        this.parseKind = parseKind;
        this.baseContexts = baseContexts;
        dbInfoSource = infoSource;
        pathPrefix = DbContext;
    }

    @Override
    public String getDbTableName()
    {
        return tableName;
    }
	@Override
	public DataPathInfoSource getDataPathInfoSource()
	{
		return dbInfoSource;
	}
    @Override
    public String getName()
    {
        return DbContext;
    }

    /**
     * An empty string means nothing was chosen, either because no dialog exists or because no
     * table was picked; the filter part is added only when non-empty.
     */
    @Override
    public String onSelect()
    {
        StringBuffer buf = new StringBuffer();
        DbTableSelectorPanel selectorPanel = DbTableSelectorPanel.showDialog(parseKind, dbInfoSource, baseContexts);
        if (selectorPanel != null)
        {
            tableName = selectorPanel.getSelectedTable();
            if (tableName != null && tableName.length() > 0)
            {

                // 1.Add table name as the path
                buf.append(DbContext + DataPathSelection.PathSegmentSeparatorCN + tableName);

                // 2.If the filter has been selected, add it to the path
                String filter = selectorPanel.getSelectedFilter();
                if (filter != null && filter.length() > 0)
                {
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
     * Compared in upper case against $DB:, so $db:Orders needs no selection, while null, an empty
     * path, another prefix or just $Db: return true.
     */
    @Override
    public boolean pathRequiresOnSelect(String path)
    {
        boolean rc = true;
        String dbPrefix = DbContext.toUpperCase() + DataPathSelection.PathSegmentSeparatorCN;
        if (path != null && path.length() > 0)
        {
            rc = !path.toUpperCase().startsWith(dbPrefix);
            if (!rc)
                rc = path.length() <= dbPrefix.length();
        }
        return rc;
    }

        /**
         * Nothing is registered for this context.
         */
        @Override
        public void addContextForMellanoCore(Map coreExprContextMap)
        {
        }



}
