/* Stand-in for the older process engine (com.dalvatec.procmgr.engine): the outcome of an engine call. */
package com.dalvatec.procmgr.engine;

import com.dalvatec.webframework.CdoManager;

import java.util.Calendar;

/**
 * The outcome of an engine call: a status code (for creation 1 = created; for a page flow 0 and 1
 * error, 2 complete, 3 background, 5 show page, 6 client mismatch), a message, and the instance,
 * group, action and page it concerns.
 */
public class ExecStatus {

    private final int m_Status;
    private String m_Message;
    private String m_ProcInstObjid;
    private String m_ProcessObjid;
    private String m_GroupInstObjid;
    private String m_ActionInstObjid;
    private boolean m_Synchronous;
    private boolean m_Transient;
    private CdoManager m_CdoMgr;
    private String m_ShowPageObjid;
    private String m_ShowPageWorkBeanName;
    private Engine m_Engine;
    private String m_ClientId;
    private Calendar m_LastClientRqstTime;

    public ExecStatus(int status) {
        m_Status = status;
    }

    public int getStatus() { return m_Status; }
    public String getMessage() { return m_Message; }
    public void setMessage(String message) { m_Message = message; }
    public String getProcInstObjid() { return m_ProcInstObjid; }
    public String getProcessObjid() { return m_ProcessObjid; }
    public String getGroupInstObjid() { return m_GroupInstObjid; }
    public String getActionInstObjid() { return m_ActionInstObjid; }
    public boolean isSynchronous() { return m_Synchronous; }
    public boolean isTransient() { return m_Transient; }
    public CdoManager getCdoMgr() { return m_CdoMgr; }
    public String getShowPageObjid() { return m_ShowPageObjid; }
    public String getShowPageWorkBeanName() { return m_ShowPageWorkBeanName; }
    public Engine getEngine() { return m_Engine; }
    public String getClientId() { return m_ClientId; }
    public Calendar getLastClientRqstTime() { return m_LastClientRqstTime; }

    void setProcInstObjid(String objid) { m_ProcInstObjid = objid; }
    void setProcessObjid(String objid) { m_ProcessObjid = objid; }
    void setGroupInstObjid(String objid) { m_GroupInstObjid = objid; }
    void setActionInstObjid(String objid) { m_ActionInstObjid = objid; }
    void setSynchronous(boolean synchronous) { m_Synchronous = synchronous; }
    void setTransient(boolean isTransient) { m_Transient = isTransient; }
    void setCdoMgr(CdoManager cdoMgr) { m_CdoMgr = cdoMgr; }
    void setClient(String clientId, Calendar lastRqstTime) { m_ClientId = clientId; m_LastClientRqstTime = lastRqstTime; }
}
