/* Stand-in for the CRM client API (com.dalvatec.cbo): a field of a data dictionary type. */
package com.dalvatec.cbo;

/**
 * A column of a type's table: its name, its CRM type code (2 integer, 3 float, 4 double,
 * 5 string, 6 date, 8 decimal) and whether it holds a relation.
 */
public class DdField {

    private final String m_Name;
    private final int m_CboType;
    private final boolean m_IsForeignKey;

    DdField(String name, int cboType, boolean isForeignKey) {
        m_Name = name;
        m_CboType = cboType;
        m_IsForeignKey = isForeignKey;
    }

    public String getName() {
        return m_Name;
    }

    public int getCBOType() {
        return m_CboType;
    }

    public boolean isForeignKey() {
        return m_IsForeignKey;
    }

    public void release() {
    }
}
