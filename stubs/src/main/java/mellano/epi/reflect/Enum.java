/* Stand-in for the platform library (mellano.epi.reflect): a type-safe enumeration with int values. */
package mellano.epi.reflect;

/**
 * A type-safe enumeration whose instances carry an int value.
 */
public interface Enum {

    int getValue();
}
