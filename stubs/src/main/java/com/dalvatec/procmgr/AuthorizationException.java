/* Stand-in for the older process engine (com.dalvatec.procmgr): refusal of an operation the user may not run. */
package com.dalvatec.procmgr;

import com.dalvatec.cbo.Session;

/**
 * Thrown when the session's user may not run an operation.
 */
public class AuthorizationException extends ProcessManagerException {

    static final long serialVersionUID = 1L;

    public AuthorizationException(Session session, String className, String msgKey, String[] args) {
        super(session, className, msgKey, args);
    }
}
