/* Stand-in for the older process engine (com.dalvatec.procmgr.engine.cmd): resume a suspended instance. */
package com.dalvatec.procmgr.engine.cmd;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.ProcMgrConstants;

/**
 * Command: resume a suspended instance.
 */
public class ResumeInstance extends Command {

    static final long serialVersionUID = 1L;

    public ResumeInstance(String procInstObjid) {
        super(procInstObjid);
    }

    public String execute(Session session) {
        return changeStatus(new int[] { ProcMgrConstants.PROC_INST_SUSPENDED },
                            ProcMgrConstants.PROC_INST_ACTIVE, false, "PM_PROC_INST_ACTIVE");
    }
}
