package mellano.bpm;

import mellano.epi.error.ContractException;

/**
 * When a caller asks a case about something related to its case traversal
 * context and the case is not in traversal - throw an exception.
 */
public abstract class CaseNotInTraversalException extends ContractException {
    static final long serialVersionUID = -6661549227072912571L;

    /**
     * Package-private, so only subclasses in this package can create it; getCaseId and
     * getCaseTraversal assume that subclass is ProcInstNotInTraversalException.
     */
    CaseNotInTraversalException(String msg) {
        super(msg);
    }

    /**
     * @return The case that was not in traversal context.
     */
    public String getCaseId() {
        // Fails unless BPA compatibility is enabled. The cast throws ClassCastException for any
        // other subclass.
        ConfigCls.requireBpaCompatibility();
        final ProcInstNotInTraversalException me = (ProcInstNotInTraversalException)this;
        return me.getProcInstId();
    }
    /**
     * @return The traversal root id.
     */
    public String getCaseTraversal() {
        // Same precondition and cast as getCaseId; the returned value is the root proc inst id.
        ConfigCls.requireBpaCompatibility();
        final ProcInstNotInTraversalException me = (ProcInstNotInTraversalException)this;
        return me.getRootProcInstId();
    }
}
