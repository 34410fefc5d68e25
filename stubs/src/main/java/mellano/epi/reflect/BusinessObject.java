/* Stand-in for the platform library (mellano.epi.reflect): marker of business objects. */
package mellano.epi.reflect;

/**
 * Marks a business object type; persistent implementations add {@link Persistent}'s calls.
 */
public interface BusinessObject {
}
