/* Stand-in for the platform library (mellano.core.datapath): the JDBC focus object of the core layer. */
package mellano.core.datapath;

import mellano.core.CoreSession;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The rows of a table, in a JDBC resource, whose columns equal the filter's values.
 */
public class CoreJdbcFocusObjectImpl implements JdbcFocusObject, Serializable {

    static final long serialVersionUID = 1L;

    private transient CoreSession m_CoreSession;
    private final String m_TableName;
    private final HashMap m_Filter;
    private final String m_ResourceName;

    public CoreJdbcFocusObjectImpl(CoreSession coreSession, String tableName, HashMap filter, String resourceName) {
        m_CoreSession = coreSession;
        m_TableName = tableName;
        m_Filter = filter;
        m_ResourceName = resourceName;
    }

    /**
     * The rows whose column <code>fieldName</code> equals <code>value</code>.
     */
    public CoreJdbcFocusObjectImpl(CoreSession coreSession, String tableName, String fieldName, String value,
            String resourceName) {
        this(coreSession, tableName, new HashMap(), resourceName);
        m_Filter.put(fieldName, value);
    }

    public String getTableName() {
        return m_TableName;
    }

    public HashMap getFilter() {
        return m_Filter;
    }

    public String getResourceName() {
        return m_ResourceName;
    }

    public CoreSession getCoreSession() {
        return m_CoreSession;
    }

    public String toString() {
        return m_ResourceName + ":" + m_TableName + getFilter();
    }
}
