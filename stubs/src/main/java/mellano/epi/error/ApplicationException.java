/* Stand-in for the platform library (mellano.epi.error): the checked base of the application's own exceptions. */
package mellano.epi.error;

/**
 * Checked exception for failures the caller of an application operation is expected to handle.
 */
public class ApplicationException extends Exception implements Chainable {

    static final long serialVersionUID = 1L;

    public ApplicationException(String msg) {
        super(msg);
    }

    public ApplicationException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ApplicationException(Throwable cause) {
        super(cause);
    }
}
