/* Stand-in for the older process engine (com.dalvatec.procmgr.engine.cmd): run a created instance (needs the interpreter). */
package com.dalvatec.procmgr.engine.cmd;

import com.dalvatec.cbo.Session;

/**
 * Command: run a created instance (needs the interpreter).
 */
public class Run extends Command {

    static final long serialVersionUID = 1L;

    public Run(String procInstObjid) {
        super(procInstObjid);
    }

    public String execute(Session session) {
        return interpreterNotAvailable();
    }
}
