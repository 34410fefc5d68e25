/* Stand-in for the platform library (mellano.epi.error): marks an exception that carries a cause chain. */
package mellano.epi.error;

/**
 * An exception that chains the exception that caused it.
 */
public interface Chainable {

    /** Returns the exception this one was built over, or null. */
    Throwable getCause();
}
