/* Stand-in for the platform library (mellano.epi.jms): sends work to the JMS run beans and configures their consumers. */
package mellano.epi.jms;

import javax.jms.Destination;

/**
 * Sends work ({@link MsgRunnable}) in JMS messages to the run beans consuming a queue.
 */
public interface JmsManager {

    /** The queue with this name. */
    Destination getDestination(String name) throws JmsEpiException;

    /** Sends the work as part of the thread's transaction: it leaves once that commits. */
    void sendToJmsRunBean(Destination dest, int priority, MsgRunnable work) throws JmsEpiException;

    /** Sends the work at once, whatever the thread's transaction does. */
    void sendToJmsRunBeanNow(Destination dest, int priority, MsgRunnable work) throws JmsEpiException;

    /**
     * Starts <code>numListeners</code> consumers of the queue, each an instance of the named run
     * bean class; <code>pollTimeoutMillis</code> bounds how long work that is not ready yet waits
     * (0: the default).
     */
    void addConfiguredConsumer(String queueName, String beanClassName, Integer numListeners,
        Integer pollTimeoutMillis) throws JmsEpiException;
}
