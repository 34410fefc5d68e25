/* Stand-in for the platform library (mellano.epi.error): unchecked; the object is not in a state that allows the call. */
package mellano.epi.error;

/**
 * unchecked; the object is not in a state that allows the call.
 */
public class EpiIllegalStateException extends IllegalStateException implements Chainable {

    static final long serialVersionUID = 1L;

    public EpiIllegalStateException(String msg) {
        super(msg);
    }

    public EpiIllegalStateException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EpiIllegalStateException(Throwable cause) {
        super(cause);
    }
}
