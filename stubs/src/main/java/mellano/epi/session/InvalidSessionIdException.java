/* Stand-in for the platform library (mellano.epi.session): no session has the given id. */
package mellano.epi.session;

public class InvalidSessionIdException extends Exception {

    static final long serialVersionUID = 1L;

    public InvalidSessionIdException(String msg) {
        super(msg);
    }

    public InvalidSessionIdException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
