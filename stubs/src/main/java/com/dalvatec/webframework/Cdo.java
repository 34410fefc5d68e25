/* Stand-in for the CRM web framework (com.dalvatec.webframework): a named data object of text fields. */
package com.dalvatec.webframework;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named data object of the web framework: text fields in the order they were added, and the
 * name of the database object (CRM table) it stands for, if any.
 */
public class Cdo implements Serializable {

    static final long serialVersionUID = 1L;

    private final String m_Name;
    private String m_DbObjectName;
    private final Map m_Fields = new LinkedHashMap();

    public Cdo(String name) {
        m_Name = name;
    }

    public String getName() {
        return m_Name;
    }

    public void setDbObjectName(String dbObjectName) {
        m_DbObjectName = dbObjectName;
    }

    public String getDbObjectName() {
        return m_DbObjectName;
    }

    /** Sets a field, adding it if new. */
    public void addField(String name, String value) {
        m_Fields.put(name, value);
    }

    public boolean containsField(String name) {
        return m_Fields.containsKey(name);
    }

    /** The value of a field, or null when there is no such field. */
    public String getFieldValue(String name) {
        return (String) m_Fields.get(name);
    }

    /** Takes the fields and database object name of <code>source</code>, keeping this name. */
    public void copy(Cdo source) {
        if (source == this) {
            return;
        }
        m_Fields.clear();
        m_Fields.putAll(source.m_Fields);
        m_DbObjectName = source.m_DbObjectName;
    }

    Map fields() {
        return m_Fields;
    }

    public String toString() {
        StringBuffer b = new StringBuffer(String.valueOf(m_Name)).append("{");
        for (Iterator i = m_Fields.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            b.append(e.getKey()).append("=").append(e.getValue());
            if (i.hasNext()) {
                b.append(", ");
            }
        }
        return b.append("}").toString();
    }
}
