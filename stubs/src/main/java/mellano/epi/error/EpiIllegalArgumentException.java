/* Stand-in for the platform library (mellano.epi.error): unchecked; an argument is not acceptable. */
package mellano.epi.error;

/**
 * unchecked; an argument is not acceptable.
 */
public class EpiIllegalArgumentException extends IllegalArgumentException implements Chainable {

    static final long serialVersionUID = 1L;

    public EpiIllegalArgumentException(String msg) {
        super(msg);
    }

    public EpiIllegalArgumentException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EpiIllegalArgumentException(Throwable cause) {
        super(cause);
    }
}
