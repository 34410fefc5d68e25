/*
 * Path context named "Named Expression" that has no database table, adds nothing to the core
 * context map, and returns no prefix on select.
 */
package mellano.epi.common.ui.pathhelper;

import java.util.Map;

public class NamedExprPathContext extends PathContext {

    @Override
    public String getName() {
        return "Named Expression";
    }

    @Override
    public String getDbTableName() {
        return null;
    }

    @Override
    public void addContextForMellanoCore(Map coreExprContextMap) {
    }

    @Override
    public String onSelect() {
        return null;
    }

}
