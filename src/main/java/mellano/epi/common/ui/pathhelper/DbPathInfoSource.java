/*
 * Info source that also reports a field's path and target table by index.
 */
package mellano.epi.common.ui.pathhelper;

public abstract class DbPathInfoSource extends DataPathInfoSource
{
    public abstract String getFieldPath(int fieldIndex);
    public abstract String getFieldTargetTableName(int fieldIdx);
}
