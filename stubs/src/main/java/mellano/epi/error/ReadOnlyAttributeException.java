/* Stand-in for the platform library (mellano.epi.error): checked; a setter was called on an attribute that may not be changed. */
package mellano.epi.error;

/**
 * Thrown by a persistent object's setter when its attribute may not be changed (an immutable
 * attribute of an object already stored, or an object opened read-only).
 */
public class ReadOnlyAttributeException extends ApplicationException {

    static final long serialVersionUID = 1L;

    public ReadOnlyAttributeException(String msg) {
        super(msg);
    }

    public ReadOnlyAttributeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
