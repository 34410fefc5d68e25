/* Stand-in for the older process engine (com.dalvatec.procmgr.engine.cmd): wake a sleeping action of an instance (needs the interpreter). */
package com.dalvatec.procmgr.engine.cmd;

import com.dalvatec.cbo.Session;

/**
 * Command: wake a sleeping action of an instance (needs the interpreter).
 */
public class AwakeAction extends Command {

    static final long serialVersionUID = 1L;

    private final String m_ActionInstObjid;

    public AwakeAction(String procInstObjid, String actionInstObjid) {
        super(procInstObjid);
        m_ActionInstObjid = actionInstObjid;
    }

    public String execute(Session session) {
        return interpreterNotAvailable();
    }
}
