/* Stand-in for the older process engine (com.dalvatec.procmgr.engine): runs groups of a page flow. */
package com.dalvatec.procmgr.engine;

import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.CdoManager;

/**
 * Continues a page flow at a group; this needs the interpreter, which the stand-in lacks.
 */
public class GroupExec {

    public GroupExec() {
    }

    public ExecStatus recommenceForeground(Session session, String procInstObjid, String groupInstObjid,
                                           CdoManager cdoMgr) {
        return Interpreter.notAvailable(session, "recommenceForeground", procInstObjid, groupInstObjid, null, cdoMgr);
    }
}
