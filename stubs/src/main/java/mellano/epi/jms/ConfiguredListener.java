/* Stand-in for the platform library (mellano.epi.jms): work that waits until it can run. */
package mellano.epi.jms;

/**
 * Work received by a configured consumer that is told the queue it came from and is run only
 * once canRunNow() answers true: the bean asks again, at intervals, until the consumer's poll
 * timeout has passed, and then calls pollTimeout() instead of running it.
 */
public interface ConfiguredListener {

    void setDestinationName(String destinationName);

    boolean canRunNow();

    void pollTimeout();
}
