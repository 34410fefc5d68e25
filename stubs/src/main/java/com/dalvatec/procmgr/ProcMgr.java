/* Stand-in for the older process engine (com.dalvatec.procmgr): the base of its process manager. */
package com.dalvatec.procmgr;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.ConfigItemVO;
import com.dalvatec.procmgr.data.ProcInstVO;
import com.dalvatec.procmgr.data.ProcMgrConstants;
import com.dalvatec.procmgr.data.dao.ConfigItemDBUtil;
import com.dalvatec.procmgr.data.dao.CpmDb;

import java.util.Map;

/**
 * The base of the older engine's process manager: checks that the engine is available (the
 * configuration item "process manager system" is not 1, and never in the stand-in, which lacks the
 * interpreter) and that a process instance exists and, when asked, is in a given status.
 */
public abstract class ProcMgr {

    protected ProcMgr() {
    }

    /**
     * Throws PM_ADMIN_NOTAVAILABLE when the engine is switched off, else PM_INTERPRETER_NOT_AVAILABLE:
     * the stand-in has no interpreter, nor the engine's tables of instances and commands.
     */
    public void checkSystem(Session session) {
        ConfigItemVO pmSystem = ConfigItemDBUtil.findConfigItemByName(session, "process manager system");
        if (pmSystem.getIValue() == 1) {
            throw new ProcessManagerException(session, "ProcMgr", "PM_ADMIN_NOTAVAILABLE");
        }
        throw new ProcessManagerException(session, "ProcMgr", "PM_INTERPRETER_NOT_AVAILABLE");
    }

    /** The instance, after checking the engine is available; PM_PROCINST_DOES_NOT_EXIST_ERR if there is none. */
    public ProcInstVO checkSystem(Session session, String procInstObjid) {
        return checkSystem(session, procInstObjid, null, null);
    }

    /**
     * As checkSystem(session, procInstObjid), and when <code>stateKey</code> names a status
     * (PM_PROC_INST_ACTIVE, ...) the instance must be in it, or <code>errKey</code> is thrown.
     */
    public ProcInstVO checkSystem(Session session, String procInstObjid, String stateKey, String errKey) {
        checkSystem(session);
        Map row = CpmDb.queryOne("select * from table_proc_inst where objid = ?", new Object[] { procInstObjid });
        if (row == null) {
            throw new ProcessManagerException(session, "ProcMgr", "PM_PROCINST_DOES_NOT_EXIST_ERR",
                                              new String[] { procInstObjid });
        }
        ProcInstVO procInst = new ProcInstVO(row);
        if (stateKey != null && procInst.getStatus() != ProcMgrConstants.statusOfKey(stateKey)) {
            throw new ProcessManagerException(session, "ProcMgr", errKey, new String[] { procInstObjid });
        }
        return procInst;
    }
}
