/* Stand-in for the platform library (mellano.epi.error): unchecked; a callback returned a value it must not return. */
package mellano.epi.error;

/**
 * unchecked; a callback returned a value it must not return.
 */
public class EpiIllegalCallbackReturnException extends IllegalStateException implements Chainable {

    static final long serialVersionUID = 1L;

    public EpiIllegalCallbackReturnException(String msg) {
        super(msg);
    }

    public EpiIllegalCallbackReturnException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EpiIllegalCallbackReturnException(Throwable cause) {
        super(cause);
    }
}
