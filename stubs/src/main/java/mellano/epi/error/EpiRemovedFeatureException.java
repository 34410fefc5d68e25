/* Stand-in for the platform library (mellano.epi.error): unchecked; a feature that was removed was used. */
package mellano.epi.error;

/**
 * Thrown when code reaches a feature that has been removed.
 */
public class EpiRemovedFeatureException extends EpiUnsupportedOperationException {

    static final long serialVersionUID = 1L;

    public EpiRemovedFeatureException(String msg) {
        super(msg);
    }

    /**
     * Throws an EpiRemovedFeatureException naming the removed feature and the short name it
     * went by.
     */
    public static void complain(String feature, String shortName) {
        throw new EpiRemovedFeatureException("The feature " + feature + " (" + shortName
                + ") has been removed");
    }
}
