/* Stand-in for the CRM client API (com.dalvatec.cbo): a relation of a data dictionary type. */
package com.dalvatec.cbo;

/**
 * A relation of a type: its name, the type it leads to and its kind (1 one-to-many,
 * 2 many-to-one, 3 and 4 one-to-one, 5 many-to-many).
 */
public class DdRelation {

    private final String m_Name;
    private final String m_InvTableName;
    private final int m_RelType;

    DdRelation(String name, String invTableName, int relType) {
        m_Name = name;
        m_InvTableName = invTableName;
        m_RelType = relType;
    }

    public String getName() {
        return m_Name;
    }

    public String getInvTableName() {
        return m_InvTableName;
    }

    public int getRelType() {
        return m_RelType;
    }

    public void release() {
    }
}
