/* Stand-in for the older process engine (com.dalvatec.procmgr.engine.cmd): suspend an active instance. */
package com.dalvatec.procmgr.engine.cmd;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.ProcMgrConstants;

/**
 * Command: suspend an active instance.
 */
public class SuspendInstance extends Command {

    static final long serialVersionUID = 1L;

    private final Boolean m_ByUser;

    public SuspendInstance(String procInstObjid, Boolean byUser) {
        super(procInstObjid);
        m_ByUser = byUser;
    }

    public String execute(Session session) {
        return changeStatus(new int[] { ProcMgrConstants.PROC_INST_ACTIVE },
                            ProcMgrConstants.PROC_INST_SUSPENDED, false, "PM_PROC_INST_SUSPENDED");
    }
}
