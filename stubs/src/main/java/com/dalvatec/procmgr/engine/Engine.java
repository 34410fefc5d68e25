/* Stand-in for the older process engine (com.dalvatec.procmgr.engine): a page flow kept between requests. */
package com.dalvatec.procmgr.engine;

import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.CdoManager;

/**
 * A page flow kept between requests; going on needs the interpreter, which the stand-in lacks.
 */
public class Engine {

    Engine() {
    }

    public ExecStatus proceed(Session session, String procInstObjid, String groupInstObjid, String actionInstObjid,
                              CdoManager cdoMgr) {
        return Interpreter.notAvailable(session, "proceed", procInstObjid, groupInstObjid, actionInstObjid, cdoMgr);
    }
}
