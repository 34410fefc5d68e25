/* Stand-in for the older process engine (com.dalvatec.procmgr.engine.cmd): a command sent to the engine. */
package com.dalvatec.procmgr.engine.cmd;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.dao.CpmDb;
import com.dalvatec.procmgr.tools.log.Logger;

import java.io.Serializable;
import java.util.GregorianCalendar;

/**
 * A command for one process instance, run by the engine's table poller. Commands that change an
 * instance's status do so in table_proc_inst; commands that run process logic need the
 * interpreter, which the stand-in lacks, and end with PM_INTERPRETER_NOT_AVAILABLE.
 */
public abstract class Command implements Serializable {

    static final long serialVersionUID = 1L;

    static final String NOT_AVAILABLE = "PM_INTERPRETER_NOT_AVAILABLE";

    private final String m_ProcInstObjid;

    protected Command(String procInstObjid) {
        m_ProcInstObjid = procInstObjid;
    }

    public String getProcInstObjid() {
        return m_ProcInstObjid;
    }

    /** Runs the command; the outcome to keep for the instance. */
    public abstract String execute(Session session);

    /**
     * Sets the instance's status if it is one of <code>fromStatuses</code>; the completion time
     * too when <code>completes</code>. The outcome is the new status's key, or
     * PM_PROC_INST_STATE_ERR when the instance was not in a fitting status.
     */
    String changeStatus(int[] fromStatuses, int toStatus, boolean completes, String statusKey) {
        StringBuffer in = new StringBuffer();
        Object[] binds = new Object[fromStatuses.length + (completes ? 3 : 2)];
        int b = 0;
        binds[b++] = Integer.valueOf(toStatus);
        if (completes) {
            binds[b++] = new GregorianCalendar();
        }
        binds[b++] = m_ProcInstObjid;
        for (int i = 0; i < fromStatuses.length; i++) {
            in.append(i > 0 ? ", ?" : "?");
            binds[b++] = Integer.valueOf(fromStatuses[i]);
        }
        int n = CpmDb.update("update table_proc_inst set status = ?" + (completes ? ", completion_time = ?" : "")
                             + " where objid = ? and status in (" + in + ")", binds);
        return n > 0 ? statusKey : "PM_PROC_INST_STATE_ERR";
    }

    /** The outcome of a command that needs the interpreter. */
    String interpreterNotAvailable() {
        if (Logger.ERROR.isEnabled()) {
            Logger.log(Logger.ERROR, getClass().getName(), "execute", NOT_AVAILABLE, new String[] { String.valueOf(m_ProcInstObjid) });
        }
        return NOT_AVAILABLE;
    }

    public String toString() {
        return getClass().getName() + "[" + m_ProcInstObjid + "]";
    }
}
