/* Stand-in for the platform library (mellano.epi.error): unchecked base of the platform's runtime failures. */
package mellano.epi.error;

/**
 * unchecked base of the platform's runtime failures.
 */
public class EpiRuntimeException extends RuntimeException implements Chainable {

    static final long serialVersionUID = 1L;

    public EpiRuntimeException(String msg) {
        super(msg);
    }

    public EpiRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EpiRuntimeException(Throwable cause) {
        super(cause);
    }
}
