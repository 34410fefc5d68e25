/* Stand-in for the platform library (mellano.epi.error): checked; a factory's singleton was set a second time. */
package mellano.epi.error;

/**
 * Thrown when a factory's singleton is set while one is already set.
 */
public class SingletonAlreadySetException extends ApplicationException {

    static final long serialVersionUID = 1L;

    public SingletonAlreadySetException(String msg) {
        super(msg);
    }
}
