/* Stand-in for the platform library (mellano.epi.session): the session has expired or been closed. */
package mellano.epi.session;

public class EpiSessionNotActiveException extends Exception {

    static final long serialVersionUID = 1L;

    public EpiSessionNotActiveException(String msg) {
        super(msg);
    }

    public EpiSessionNotActiveException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
