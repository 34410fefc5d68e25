/* Stand-in for the platform library (mellano.epi.error): unchecked; a generated (augmented) class could not be built or used. */
package mellano.epi.error;

/**
 * unchecked; a generated (augmented) class could not be built or used.
 */
public class EpiAugmentedClassException extends RuntimeException implements Chainable {

    static final long serialVersionUID = 1L;

    public EpiAugmentedClassException(String msg) {
        super(msg);
    }

    public EpiAugmentedClassException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EpiAugmentedClassException(Throwable cause) {
        super(cause);
    }
}
