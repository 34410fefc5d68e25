/* Stand-in for the older process engine (com.dalvatec.procmgr.data): an action instance record. */
package com.dalvatec.procmgr.data;

import java.io.Serializable;
import java.util.Map;

/**
 * A row of table_action_inst: the action instance, its process instance, process and action
 * definition (function).
 */
public class ActionInstVO implements Serializable {

    static final long serialVersionUID = 1L;

    private final String m_Objid;
    private final String m_RelProcInstObjid;
    private final String m_RelProcessObjid;
    private final String m_RelFunctionObjid;

    public ActionInstVO(Map row) {
        m_Objid = (String) row.get("objid");
        m_RelProcInstObjid = (String) row.get("action_inst2proc_inst");
        m_RelProcessObjid = (String) row.get("action_inst2process");
        m_RelFunctionObjid = (String) row.get("action_inst2function");
    }

    public String getObjid() { return m_Objid; }
    public String getRelProcInstObjid() { return m_RelProcInstObjid; }
    public String getRelProcessObjid() { return m_RelProcessObjid; }
    public String getRelFunctionObjid() { return m_RelFunctionObjid; }
}
