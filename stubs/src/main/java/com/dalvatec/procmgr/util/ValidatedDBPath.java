/* Stand-in for the older process engine (com.dalvatec.procmgr.util): the result of checking a database path. */
package com.dalvatec.procmgr.util;

/**
 * Whether a table and relation (or field) form a path the data dictionary knows.
 */
public class ValidatedDBPath {

    private final String m_Table;
    private final String m_Path;
    private final boolean m_IsValid;

    ValidatedDBPath(String table, String path, boolean isValid) {
        m_Table = table;
        m_Path = path;
        m_IsValid = isValid;
    }

    public String getTable() { return m_Table; }
    public String getPath() { return m_Path; }
    public boolean isValid() { return m_IsValid; }
}
