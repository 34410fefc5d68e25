/* Stand-in for the older process engine (com.dalvatec.procmgr.data): an administration command record. */
package com.dalvatec.procmgr.data;

import java.util.Calendar;

/**
 * An administration command for the engine (1 remove a process definition from the cache, 2 clear
 * the cache), a row of table_pm_admin.
 */
public class PMAdminVO {

    private int m_Command;
    private String m_ProcessObjid;
    private Calendar m_Timestamp;

    public PMAdminVO() {
    }

    public int getCommand() { return m_Command; }
    public void setCommand(int command) { m_Command = command; }
    public String getProcessObjid() { return m_ProcessObjid; }
    public void setProcessObjid(String processObjid) { m_ProcessObjid = processObjid; }
    public Calendar getTimestamp() { return m_Timestamp; }
    public void setTimestamp(Calendar timestamp) { m_Timestamp = timestamp; }
}
