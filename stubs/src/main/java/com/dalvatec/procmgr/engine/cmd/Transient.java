/* Stand-in for the older process engine (com.dalvatec.procmgr.engine.cmd): run a transient process, one that keeps no instance (needs the interpreter). */
package com.dalvatec.procmgr.engine.cmd;

import com.dalvatec.cbo.Session;

/**
 * Command: run a transient process, one that keeps no instance (needs the interpreter).
 */
public class Transient extends Command {

    static final long serialVersionUID = 1L;

    private final String m_ProcessObjid;
    private final String m_FocusType;
    private final String m_FocusObjid;
    private final String m_Variables;
    private final String m_CdoXml;
    private final String m_ExecTag;

    public Transient(String processObjid, String parentObjid, String parentActionObjid, String focusType, String focusObjid, String variables, String cdoXml, String execTag) {
        super(null);
        m_ProcessObjid = processObjid;
        m_FocusType = focusType;
        m_FocusObjid = focusObjid;
        m_Variables = variables;
        m_CdoXml = cdoXml;
        m_ExecTag = execTag;
    }

    public String execute(Session session) {
        return interpreterNotAvailable();
    }
}
