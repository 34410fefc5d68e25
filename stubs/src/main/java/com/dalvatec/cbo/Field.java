/* Stand-in for the CRM client API (com.dalvatec.cbo): one named value of a business object. */
package com.dalvatec.cbo;

/**
 * A named value, as the flex fields of a business object are handed out.
 */
public class Field {

    private final String m_Name;
    private final Object m_Value;

    Field(String name, Object value) {
        m_Name = name;
        m_Value = value;
    }

    public String getName() {
        return m_Name;
    }

    public Object getValue() {
        return m_Value;
    }
}
