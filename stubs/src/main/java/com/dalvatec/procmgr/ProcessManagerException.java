/* Stand-in for the older process engine (com.dalvatec.procmgr): its unchecked failure. */
package com.dalvatec.procmgr;

import com.dalvatec.cbo.Session;

/**
 * A failure of the older engine: the session's text for a message key, preceded by the name of
 * the class that raised it.
 */
public class ProcessManagerException extends RuntimeException {

    static final long serialVersionUID = 1L;

    public ProcessManagerException(Session session, String className, String msgKey) {
        this(session, className, msgKey, null);
    }

    public ProcessManagerException(Session session, String className, String msgKey, String[] args) {
        super(className + ": " + (session == null ? msgKey : session.formatMessage(msgKey, args == null ? new String[0] : args)));
    }
}
