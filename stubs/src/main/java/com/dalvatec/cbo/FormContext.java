/* Stand-in for the CRM client API (com.dalvatec.cbo): a unit of work whose business objects are made by class name. */
package com.dalvatec.cbo;

/**
 * A {@link BoContext} that also makes business objects by the name of their class.
 */
public class FormContext extends BoContext {

    FormContext(Session session) {
        super(session);
    }

    /** A new business object of the class <code>com.dalvatec.cbo.Generic</code> or <code>com.dalvatec.cbo.ActEntry</code>. */
    public Object createBO(String className) {
        if (Generic.class.getName().equals(className)) {
            return add(new Generic(this, null));
        }
        if (ActEntry.class.getName().equals(className)) {
            return add(new ActEntry(this));
        }
        throw new CboError(getSession(), "FormContext", "CBO_UNKNOWN_BO_CLASS", new String[] { className });
    }
}
