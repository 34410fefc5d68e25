/* Stand-in for the older process engine (com.dalvatec.procmgr.engine.cmd): terminate an active or suspended instance. */
package com.dalvatec.procmgr.engine.cmd;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.ProcMgrConstants;

/**
 * Command: terminate an active or suspended instance.
 */
public class TerminateInstance extends Command {

    static final long serialVersionUID = 1L;

    public TerminateInstance(String procInstObjid) {
        super(procInstObjid);
    }

    public String execute(Session session) {
        return changeStatus(new int[] { ProcMgrConstants.PROC_INST_ACTIVE, ProcMgrConstants.PROC_INST_SUSPENDED },
                            ProcMgrConstants.PROC_INST_TERMINATED, true, "PM_PROC_INST_TERMINATED");
    }
}
