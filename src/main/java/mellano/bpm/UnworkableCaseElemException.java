package mellano.bpm;

import mellano.epi.error.EpiIllegalStateException;

/**
 * This exception is thrown when attempting to run an element for which
 * <code>Workability</code> is <code>Workability.suspended</code> or
 * <code>Workability.closed</code>. Various derived classes indicate which
 * case element is unworkable.
 */
public abstract class UnworkableCaseElemException extends EpiIllegalStateException {

    static final long serialVersionUID = -7591920723687190351L;

    UnworkableCaseElemException(String msg) {
        super(msg);
    }

    /**
     * Get the id of the unworkable element.
     *
     * @return the id of the unworkable element.
     */
    public String getCaseElem() {
        // Allowed only when BPA compatibility is enabled.
        ConfigCls.requireBpaCompatibility();

        // Assumes every subclass is UnworkableProcInstElemException; any other subclass would fail
        // here with ClassCastException.
        UnworkableProcInstElemException me = (UnworkableProcInstElemException) this;
        return me.getProcInstElemId();
    }


    /**
     * Get the workability of the element.
     *
     * @return the workability of the element, which is suspended or closed if the
     * element is unworkable.
     */
    public Workability getWorkability() {
        ConfigCls.requireBpaCompatibility();

        UnworkableProcInstElemException me = (UnworkableProcInstElemException) this;
        // Maps the root status recorded when the exception was created, not the current status.
        RootProcInstStatus status = me.getRootStatus();
        return CaseElem.rootStatus2workability(status);
    }
}
