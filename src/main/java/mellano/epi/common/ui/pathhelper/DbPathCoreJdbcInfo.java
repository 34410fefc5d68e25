/*
 * Supplies field information for one table of a core JDBC database. init turns the context data
 * into a table name, reads that table's columns from DbInfo and rebuilds the inherited field list,
 * which the index-based getters then read. It also hands out DbPathSelection objects and registers
 * a JDBC focus object for a table in a core expression context map.
 */
package mellano.epi.common.ui.pathhelper;

import mellano.core.CoreSession;
import mellano.core.datapath.CoreJdbcFocusObjectImpl;
import mellano.core.datapath.JdbcFocusObject;
import mellano.epi.common.util.DbFieldInfo;
import mellano.epi.common.util.DbInfo;
import mellano.epi.common.util.DbTableInfo;
import mellano.epi.session.EpiSessionContext;

import java.util.Map;

public class DbPathCoreJdbcInfo extends DbPathInfoSource
{

    private DbInfo m_dbInfo;
    private DbTableInfo m_tableInfo;
    private static final String OBJID  = "OBJID";
    private static final String UNUSED_OBJID = "1";
    private String m_jdbcResourceName;

      public DbPathCoreJdbcInfo(DbInfo info)
    {
        m_dbInfo = info;
        m_jdbcResourceName = info.getCoreJdbcResourceName();
    }


    @Override
    public String getFieldPath(int fieldIndex)
    {
        // Indexes outside the field list yield an empty string; entries are DbCorePathFieldInfo
        // because initFields creates only those.
        if (fieldIndex >= 0 && fieldIndex < m_FieldList.size())
        {
            DbCorePathFieldInfo DbFieldInfo = (DbCorePathFieldInfo)m_FieldList.get(fieldIndex);
            return DbFieldInfo.getAdditionalInfo();
        }
        return "";
    }

    @Override
    public String getFieldTargetTableName(int fieldIndex)
    {
        if (fieldIndex >= 0 && fieldIndex < m_FieldList.size())
        {
            DbCorePathFieldInfo DbFieldInfo = (DbCorePathFieldInfo)m_FieldList.get(fieldIndex);
            return DbFieldInfo.getTargetTableName();
        }
        return "";
    }


    @Override
    public PathSelection getPathSelection(PathContext pathCtx, String initPath)
    {
        return new DbPathSelection(pathCtx, initPath);
    }


    @Override
    public void init(DataPathContextData ctxDataSource) throws DataPathInfoException
    {
        // Any exception from the table lookup or field loading is wrapped in DataPathInfoException
        // with a message naming the table.
        String tableName = String.valueOf(ctxDataSource); //special context for db tables
        try
        {
            m_tableInfo = m_dbInfo.getTableInfo(tableName);
            initFields();
        }
        catch (Exception e)
        {
            throw new DataPathInfoException(Msg.def.get(47, tableName), e);
        }
    }


    private void initFields()
    {
        // Cleared first so a repeated init replaces the previous table's fields instead of
        // appending to them.
        m_FieldList.clear();
        DbFieldInfo[] fields = m_tableInfo.getFields();
        for (int i = 0; i < fields.length; i++)
        {
            m_FieldList.add(new DbCorePathFieldInfo(fields[i].getName(),fields[i].getType()));
        }
    }
    @Override
    public void addContextForMellanoCore(Map coreExprContextMap, String contextName, String tableName)
    {
        // registers a JDBC focus object for the table under the given context name
        EpiSessionContext session = EpiSessionContext.getCurrentSession();
        CoreSession coreSession = session.getCoreSession();
        JdbcFocusObject jdbcFocus = new CoreJdbcFocusObjectImpl(coreSession, tableName,  OBJID ,UNUSED_OBJID, m_jdbcResourceName);
        coreExprContextMap.put(contextName, jdbcFocus);

    }

    /**
     * Package-private; DbCorePathContext reads the resource name through it, and the selector
     * panel reads the table names.
     */
    DbInfo getDbInfo()
    {
        return m_dbInfo;
    }

    @Override
    public  boolean allowsRelations() {
        return true;
    }

}
