/* Stand-in for the platform library (mellano.epi.security): the caller may not do what it asked. */
package mellano.epi.security;

public class AuthorizationException extends Exception {

    static final long serialVersionUID = 1L;

    public AuthorizationException(String msg) {
        super(msg);
    }

    public AuthorizationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
