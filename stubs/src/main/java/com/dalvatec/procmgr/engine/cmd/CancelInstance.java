/* Stand-in for the older process engine (com.dalvatec.procmgr.engine.cmd): cancel an active or suspended instance. */
package com.dalvatec.procmgr.engine.cmd;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.ProcMgrConstants;

/**
 * Command: cancel an active or suspended instance.
 */
public class CancelInstance extends Command {

    static final long serialVersionUID = 1L;

    public CancelInstance(String procInstObjid) {
        super(procInstObjid);
    }

    public String execute(Session session) {
        return changeStatus(new int[] { ProcMgrConstants.PROC_INST_ACTIVE, ProcMgrConstants.PROC_INST_SUSPENDED },
                            ProcMgrConstants.PROC_INST_CANCELLED, true, "PM_PROC_INST_CANCELLED");
    }
}
