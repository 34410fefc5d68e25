/* Stand-in for the platform library (mellano.epi.util): creates the platform's collections. */
package mellano.epi.util;

/**
 * Creates the platform's collections.
 */
public class Factory {

    public static StackUnsynch createStack() {
        return new StackUnsynch();
    }

    public static StackUnsynch createStack(int initialCapacity) {
        return new StackUnsynch(initialCapacity);
    }
}
