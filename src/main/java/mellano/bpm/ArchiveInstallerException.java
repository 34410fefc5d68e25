package mellano.bpm;

import mellano.epi.error.ApplicationException;

/**
 *
 * This exception represents an archive installer exception
 *
 * @see mellano.epi.error.ApplicationException
 *
 */

public class ArchiveInstallerException extends ApplicationException {
    static final long serialVersionUID = 4599332549885029452L;
    
    /**
     * Package-private: only code in this package can build one without a cause.
     */
    ArchiveInstallerException(String msg) {
        super(msg);
    }
    
    /**
     * Constructor.
     *
     * @param msg   the detail message.
     * @param cause the cause of the exception.
     */
    public ArchiveInstallerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}   // ArchiveInstallerException
