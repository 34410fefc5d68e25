/*
 * Reports ProcInstDriver failures, mainly wrapped ProcMgr call errors, keeping the cause, which
 * may be null.
 */
package mellano.bpm.ui;

import mellano.epi.error.ContractException;

public class ProcInstDriverException extends ContractException {
    
    static final long serialVersionUID = 1L;

    /**
     * Package-private, so only code in this package can throw it.
     */
    ProcInstDriverException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
