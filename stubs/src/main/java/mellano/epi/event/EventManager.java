/* Stand-in for the platform library (mellano.epi.event): the event manager service. */
package mellano.epi.event;

/**
 * Hands reported events to the consumers of their type, immediately or after the reporting
 * transaction commits (see {@link EventMode}).
 */
public interface EventManager {

    /** The type of the events of <code>eventClass</code> (the same object on every call). */
    EventType createEventType(Class eventClass);

    void addConsumer(EventConsumer consumer, EventType type, EventMode mode);

    void removeConsumer(EventConsumer consumer, EventType type, EventMode mode);

    boolean hasConsumers(EventType type);

    void report(Event event) throws EventException;
}
