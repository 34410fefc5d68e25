/* Stand-in for the platform library (mellano.epi.reflect): an object whose changes are written by a transaction. */
package mellano.epi.reflect;

/**
 * An object whose creation and changes are written when the current transaction commits.
 */
public interface Transactional {

    /**
     * True while the object was created in the current transaction and is not yet stored.
     */
    boolean isNew();
}
