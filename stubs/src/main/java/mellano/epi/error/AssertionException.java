/* Stand-in for the platform library (mellano.epi.error): unchecked; an internal consistency check failed. */
package mellano.epi.error;

/**
 * unchecked; an internal consistency check failed.
 */
public class AssertionException extends RuntimeException implements Chainable {

    static final long serialVersionUID = 1L;

    public AssertionException(String msg) {
        super(msg);
    }

    public AssertionException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public AssertionException(Throwable cause) {
        super(cause);
    }
}
