/* Stand-in for the platform library (mellano.epi.lock): a lock could not be taken in time. */
package mellano.epi.lock;

public class LockException extends Exception {

    static final long serialVersionUID = 1L;

    public LockException(String msg) {
        super(msg);
    }

    public LockException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
