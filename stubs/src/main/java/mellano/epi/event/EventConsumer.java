/* Stand-in for the platform library (mellano.epi.event): receives the events of the types it subscribed to. */
package mellano.epi.event;

public interface EventConsumer {

    void eventAvailable(Event event) throws Exception;
}
