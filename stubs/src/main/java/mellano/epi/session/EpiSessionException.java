/* Stand-in for the platform library (mellano.epi.session): a session could not be created or used. */
package mellano.epi.session;

public class EpiSessionException extends Exception {

    static final long serialVersionUID = 1L;

    public EpiSessionException(String msg) {
        super(msg);
    }

    public EpiSessionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
