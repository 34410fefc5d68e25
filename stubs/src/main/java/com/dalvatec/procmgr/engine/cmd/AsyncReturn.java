/* Stand-in for the older process engine (com.dalvatec.procmgr.engine.cmd): hand values returned asynchronously to a waiting action (needs the interpreter). */
package com.dalvatec.procmgr.engine.cmd;

import com.dalvatec.cbo.Session;

import java.util.HashMap;

/**
 * Command: hand values returned asynchronously to a waiting action (needs the interpreter).
 */
public class AsyncReturn extends Command {

    static final long serialVersionUID = 1L;

    private final String m_ActionInstObjid;
    private final HashMap m_Values;

    public AsyncReturn(String procInstObjid, String actionInstObjid, HashMap values) {
        super(procInstObjid);
        m_ActionInstObjid = actionInstObjid;
        m_Values = values;
    }

    public String execute(Session session) {
        return interpreterNotAvailable();
    }
}
