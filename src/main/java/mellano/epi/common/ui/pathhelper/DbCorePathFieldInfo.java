/*
 * Field info for a database column, using its name as the display name and an empty path.
 */
package mellano.epi.common.ui.pathhelper;

public class DbCorePathFieldInfo extends AbstractDbPathFieldInfo
{
    public DbCorePathFieldInfo(String name, String type)
    {
        super(FieldKind.dbFieldCN, name, name, type, "");
    }
}
