/*
 * Context data holding a table name; String.valueOf renders a null one as null.
 */
package mellano.epi.common.ui.pathhelper;

public class DbContextData extends DataPathContextData
{
    public DbContextData(String tableName)
    {
        contextData = tableName;
    }
    @Override
    public String toString()
    {
        return String.valueOf(contextData);
    }

}
