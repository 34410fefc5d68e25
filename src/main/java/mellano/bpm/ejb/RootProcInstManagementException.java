package mellano.bpm.ejb;

import mellano.epi.error.ApplicationException;

/**
 * Thrown by "root proc inst management" methods when the root proc inst
 * is in a bad state.
 */
public class RootProcInstManagementException extends ApplicationException {
    /**
     * Version 1 is used only as a fixed serialization id.
     */
    static final long serialVersionUID = 1L;

    public RootProcInstManagementException(String msg) {
        super(msg);
    }

    public RootProcInstManagementException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
