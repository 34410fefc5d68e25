/* Stand-in for the older process engine (com.dalvatec.procmgr.engine): the part of the engine that is not there. */
package com.dalvatec.procmgr.engine;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.tools.log.Logger;
import com.dalvatec.webframework.CdoManager;

/**
 * The older engine's interpreter of process definitions (running actions, groups and show
 * pages) is not part of the stand-in: what needs it ends with an error status carrying the
 * message PM_INTERPRETER_NOT_AVAILABLE.
 */
final class Interpreter {

    static final String NOT_AVAILABLE = "PM_INTERPRETER_NOT_AVAILABLE";

    private Interpreter() {
    }

    /** The error status of a page-flow call that needs the interpreter. */
    static ExecStatus notAvailable(Session session, String method, String procInstObjid, String groupInstObjid,
                                   String actionInstObjid, CdoManager cdoMgr) {
        ExecStatus status = new ExecStatus(0);
        status.setMessage(session == null ? NOT_AVAILABLE : session.findString(NOT_AVAILABLE));
        status.setProcInstObjid(procInstObjid);
        status.setGroupInstObjid(groupInstObjid);
        status.setActionInstObjid(actionInstObjid);
        status.setCdoMgr(cdoMgr);
        if (Logger.ERROR.isEnabled()) {
            Logger.log(Logger.ERROR, "Interpreter", method, NOT_AVAILABLE, new String[] { String.valueOf(procInstObjid) });
        }
        return status;
    }
}
