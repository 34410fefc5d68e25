package mellano.bpm;

import mellano.epi.error.ContractException;

/**
 * Raised when a specified case does not exist.
 */
abstract public class CaseNotFoundException extends ContractException {

    public CaseNotFoundException(String msg, Throwable t) {
        super(msg, t);
    }

    /**
     * Get the identifier of the queried case that did not exist.
     */
    public String getCaseIdentifier() {
        ConfigCls.requireBpaCompatibility();
        // Every concrete subclass is expected to be a ProcInstNotFoundException; the case id is
        // its ProcInst id.
        ProcInstNotFoundException me = (ProcInstNotFoundException)this;
        return me.getProcInstId();
    }

    static final long serialVersionUID = -6646504803274358808L;
}
