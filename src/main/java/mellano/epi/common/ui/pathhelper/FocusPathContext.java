package mellano.epi.common.ui.pathhelper;

import java.util.Map;

/**
 * This is the PathContext for the $Focus entity,
 * labelled '$Focus (tableName)', with a prefix of '$Focus'.
 */
public class FocusPathContext extends FocusContext {

    private String tableName = null;

    /**
     * The table name is kept as given; a null name makes getName show "$Focus (null)".
     */
    public FocusPathContext(String tableName, DbPathInfoSource infoSource) {
        this.tableName = tableName;
        this.dataPathInfoSource = infoSource;
        this.pathPrefix = "$Focus";
    }

    @Override
    public String getDbTableName() {
        return tableName;
    }

    @Override
    public String getName() {
        return "$Focus (" + getDbTableName() + ")";
    }

    @Override
    public void addContextForMellanoCore(Map coreExprContextMap) {
        // Passes "Focus" as the alias, without the '$' that pathPrefix carries.
        this.dataPathInfoSource.addContextForMellanoCore(coreExprContextMap, "Focus", tableName);
    }

}
