/* Stand-in for the platform library (mellano.core): marks a failure worth retrying. */
package mellano.core;

/**
 * Marks an exception whose operation may succeed when retried.
 */
public interface CoreRetriable {
}
