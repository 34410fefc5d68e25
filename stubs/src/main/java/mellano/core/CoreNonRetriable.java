/* Stand-in for the platform library (mellano.core): marks a failure not worth retrying. */
package mellano.core;

/**
 * Marks an exception whose operation will not succeed when retried.
 */
public interface CoreNonRetriable {
}
