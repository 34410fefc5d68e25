/* Stand-in for the older process engine (com.dalvatec.procmgr.engine): works on action instances. */
package com.dalvatec.procmgr.engine;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.ProcessManagerException;
import com.dalvatec.procmgr.data.ProcInstVO;
import com.dalvatec.procmgr.data.dao.CpmDb;
import com.dalvatec.webframework.CdoManager;

import java.util.GregorianCalendar;

/**
 * Works on action instances (table_action_inst): completing one sets its status to 65 and its end
 * time, resetting one sets it back to 50 (ready); an unknown action gives status 0. Continuing a
 * page flow and updating a service field need the interpreter, which the stand-in lacks.
 */
public class ActionExec {

    static final int ACTION_READY = 50;
    static final int ACTION_COMPLETE = 65;

    public ActionExec() {
    }

    public ExecStatus completeAction(String actionInstObjid) {
        int n = CpmDb.update("update table_action_inst set status = ?, end_time = ? where objid = ?",
                             new Object[] { Integer.valueOf(ACTION_COMPLETE), new GregorianCalendar(), actionInstObjid });
        return actionStatus(n, actionInstObjid);
    }

    public ExecStatus resetAction(String actionInstObjid) {
        int n = CpmDb.update("update table_action_inst set status = ?, end_time = null where objid = ?",
                             new Object[] { Integer.valueOf(ACTION_READY), actionInstObjid });
        return actionStatus(n, actionInstObjid);
    }

    public ExecStatus recommenceForeground(Session session, String procInstObjid, String actionInstObjid,
                                           CdoManager cdoMgr, boolean coldProceed) {
        return Interpreter.notAvailable(session, "recommenceForeground", procInstObjid, null, actionInstObjid, cdoMgr);
    }

    public void updateServiceField(Session session, ProcInstVO procInst, String actionInstObjid,
                                   String actionFieldObjid, String fieldName, String path, String value) {
        throw new ProcessManagerException(session, "ActionExec", Interpreter.NOT_AVAILABLE);
    }

    private static ExecStatus actionStatus(int updated, String actionInstObjid) {
        ExecStatus status = new ExecStatus(updated == 0 ? 0 : 2);
        status.setActionInstObjid(actionInstObjid);
        if (updated == 0) {
            status.setMessage("PM_ACTIONINST_DOES_NOT_EXIST_ERR: " + actionInstObjid);
        }
        return status;
    }
}
