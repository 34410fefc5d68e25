/*
 * Info source whose getters return null and whose init and context registration do nothing. Only
 * getPathSelection does work, creating a DbPathSelection for the given context and initial path.
 */
package mellano.epi.common.ui.pathhelper;

import java.util.Map;

public class DbPathJdbcInfo extends DbPathInfoSource  {

    @Override
    public String getFieldPath(int fieldIndex)
    {
       return null;
    }

    @Override
    public String getFieldTargetTableName(int fieldIndex)
    {
        return null;
    }


    @Override
    public PathSelection getPathSelection(PathContext pathCtx, String initPath)
    {
        return new DbPathSelection(pathCtx, initPath);
    }


    @Override
    public void init(DataPathContextData ctxDataSource) throws DataPathInfoException
    {
    }


    @Override
    public void addContextForMellanoCore(Map coreExprContextMap, String contextName, String jdbcResource)
    {

    }


}
