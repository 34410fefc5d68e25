/* Stand-in for the platform library (mellano.epi.reflect): marker of classes holding value-map conversion methods. */
package mellano.epi.reflect;

/**
 * Marks a class whose static methods convert attribute values between a business object and its
 * row object; attribute maps name those methods.
 */
public interface ValueMapFilter {
}
