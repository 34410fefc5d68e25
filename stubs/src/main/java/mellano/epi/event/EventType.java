/* Stand-in for the platform library (mellano.epi.event): the type of an event, one per event class. */
package mellano.epi.event;

import java.io.Serializable;

/**
 * The type of an event, made once per event class by {@link EventManager#createEventType(Class)};
 * consumers subscribe to a type.
 */
public class EventType implements Serializable {

    static final long serialVersionUID = 1L;

    private final Class m_EventClass;

    EventType(Class eventClass) {
        m_EventClass = eventClass;
    }

    public Class getEventClass() {
        return m_EventClass;
    }

    public boolean equals(Object o) {
        return (o instanceof EventType) && ((EventType)o).m_EventClass == m_EventClass;
    }

    public int hashCode() {
        return m_EventClass.hashCode();
    }

    public String toString() {
        return "EventType[" + m_EventClass.getName() + "]";
    }
}
