/* Stand-in for the CRM client API (com.dalvatec.cbo): a flex field definition of a data dictionary type. */
package com.dalvatec.cbo;

/**
 * A flex field of a type: its name and data type code.
 */
public class DdFlexDefinition {

    private final String m_Name;
    private final int m_DataType;

    DdFlexDefinition(String name, int dataType) {
        m_Name = name;
        m_DataType = dataType;
    }

    public String getName() {
        return m_Name;
    }

    public int getDataType() {
        return m_DataType;
    }

    public void release() {
    }
}
