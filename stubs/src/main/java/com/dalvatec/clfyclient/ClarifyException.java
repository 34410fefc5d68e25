/* Stand-in for the CRM client API (com.dalvatec.clfyclient): the checked exception of the CRM's remote calls. */
package com.dalvatec.clfyclient;

/**
 * Checked exception of the CRM's remote calls: the name of the class that raised it and a message.
 */
public class ClarifyException extends Exception {

    static final long serialVersionUID = 1L;

    private final String m_ClassName;

    public ClarifyException(String className, String message) {
        super(message);
        m_ClassName = className;
    }

    /** The name of the class that raised this exception. */
    public String getClassName() {
        return m_ClassName;
    }
}
