/* Stand-in for the older process engine (com.dalvatec.procmgr.engine.cmd): return the results of a running action (needs the interpreter). */
package com.dalvatec.procmgr.engine.cmd;

import com.dalvatec.cbo.Session;

import java.util.HashMap;

/**
 * Command: return the results of a running action (needs the interpreter).
 */
public class ManualReturn extends Command {

    static final long serialVersionUID = 1L;

    private final String m_ActionInstObjid;
    private final HashMap m_OutputValues;
    private final HashMap m_AsyncValues;

    public ManualReturn(String procInstObjid, String actionInstObjid, HashMap outputValues, HashMap asyncValues) {
        super(procInstObjid);
        m_ActionInstObjid = actionInstObjid;
        m_OutputValues = outputValues;
        m_AsyncValues = asyncValues;
    }

    public String execute(Session session) {
        return interpreterNotAvailable();
    }
}
