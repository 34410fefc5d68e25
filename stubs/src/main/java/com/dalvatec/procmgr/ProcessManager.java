/* Stand-in for the older process engine (com.dalvatec.procmgr): static entry to the process manager. */
package com.dalvatec.procmgr;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.ProcInstVO;
import com.dalvatec.procmgr.engine.cmd.CancelInstance;
import com.dalvatec.procmgr.util.Utilities;

/**
 * Static entry to the older engine's process manager.
 */
public class ProcessManager extends ProcMgr {

    private static final ProcessManager s_Instance = new ProcessManager();

    private ProcessManager() {
    }

    /** Sends a cancel command for an existing instance. */
    public static void cancelInstance(Session session, String procInstObjid) {
        ProcInstVO procInst = s_Instance.checkSystem(session, procInstObjid, null, null);
        Utilities.sendCommand(session, new CancelInstance(procInstObjid), procInst);
    }
}
