/* Stand-in for the CRM client API (com.dalvatec.sam): a CRM record named by table and objid. */
package com.dalvatec.sam;

import java.io.Serializable;

/**
 * A CRM record named by its table (CRM object name) and objid.
 */
public class FocusObjectImpl implements FocusObject, Serializable {

    static final long serialVersionUID = 1L;

    private final String m_TableName;
    private final String m_Objid;

    public FocusObjectImpl(String tableName, String objid) {
        m_TableName = tableName;
        m_Objid = objid;
    }

    public String getTableName() {
        return m_TableName;
    }

    public String getObjid() {
        return m_Objid;
    }

    /** The type of the record, its table name. */
    public String getObjType() {
        return getTableName();
    }

    public String toString() {
        return getTableName() + ":" + getObjid();
    }
}
