/* Stand-in for the older process engine (com.dalvatec.procmgr): an instance or step found for a focus object. */
package com.dalvatec.procmgr;

import java.io.Serializable;

/**
 * An instance or step found for a focus object: the root and process instance, the step
 * instance, and the status.
 */
public class InstanceItem implements Serializable {

    static final long serialVersionUID = 1L;

    private final String m_RootProcInstObjid;
    private final String m_ProcInstObjid;
    private final String m_StepInstObjid;
    private final int m_Status;
    private final String m_StatusName;

    public InstanceItem(String rootProcInstObjid, String procInstObjid, String stepInstObjid, int status,
                        String statusName) {
        m_RootProcInstObjid = rootProcInstObjid;
        m_ProcInstObjid = procInstObjid;
        m_StepInstObjid = stepInstObjid;
        m_Status = status;
        m_StatusName = statusName;
    }

    public String getRootProcInstObjid() { return m_RootProcInstObjid; }
    public String getProcInstObjid() { return m_ProcInstObjid; }
    public String getStepInstObjid() { return m_StepInstObjid; }
    public int getStatus() { return m_Status; }
    public String getStatusName() { return m_StatusName; }
}
