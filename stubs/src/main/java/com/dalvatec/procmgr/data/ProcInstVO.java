/* Stand-in for the older process engine (com.dalvatec.procmgr.data): a process instance record. */
package com.dalvatec.procmgr.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

/**
 * A row of table_proc_inst.
 */
public class ProcInstVO implements Serializable {

    static final long serialVersionUID = 1L;

    private final String m_Objid;
    private final int m_Status;
    private final String m_ProcessObjid;
    private final String m_FocusType;
    private final String m_FocusObjid;
    private final Calendar m_CreationTime;
    private final Calendar m_CompletionTime;

    public ProcInstVO(Map row) {
        m_Objid = (String) row.get("objid");
        m_Status = ((Number) row.get("status")).intValue();
        m_ProcessObjid = (String) row.get("proc_inst2process");
        m_FocusType = (String) row.get("focus_type");
        m_FocusObjid = (String) row.get("focus_lowid");
        m_CreationTime = (Calendar) row.get("creation_time");
        m_CompletionTime = (Calendar) row.get("completion_time");
    }

    public String getObjid() { return m_Objid; }
    public int getStatus() { return m_Status; }
    public String getProcessObjid() { return m_ProcessObjid; }
    public String getFocusType() { return m_FocusType; }
    public String getFocusObjid() { return m_FocusObjid; }
    public Calendar getCreationTime() { return m_CreationTime; }
    public Calendar getCompletionTime() { return m_CompletionTime; }
}
