/* Stand-in for the platform library (mellano.epi.error): unchecked; the operation is not supported. */
package mellano.epi.error;

/**
 * unchecked; the operation is not supported.
 */
public class EpiUnsupportedOperationException extends UnsupportedOperationException implements Chainable {

    static final long serialVersionUID = 1L;

    public EpiUnsupportedOperationException(String msg) {
        super(msg);
    }

    public EpiUnsupportedOperationException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EpiUnsupportedOperationException(Throwable cause) {
        super(cause);
    }
}
