/* Stand-in for the CRM client API (com.dalvatec.cbo): the unchecked error of the CRM API. */
package com.dalvatec.cbo;

/**
 * Unchecked error of the CRM API. Its message is the session's text for the message key with the
 * arguments filled in, preceded by the name of the class that raised it.
 */
public class CboError extends RuntimeException {

    static final long serialVersionUID = 1L;

    private final String m_MsgKey;

    public CboError(Session session, String className, String msgKey, String[] args) {
        super(className + ": " + Session.formatMessage(session, msgKey, args));
        m_MsgKey = msgKey;
    }

    public CboError(Throwable cause) {
        super(cause == null ? null : String.valueOf(cause.getMessage()), cause);
        m_MsgKey = null;
    }

    /** The message key, or null when this error wraps another one. */
    public String getMsgKey() {
        return m_MsgKey;
    }
}
