/* Stand-in for the platform library (mellano.epi.event): the event manager service built from its settings. */
package mellano.epi.event;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.management.ConfigurableCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.session.EpiSessionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The event manager service (settings: the common ones, see ConfigurableCls). Immediate consumers
 * get an event on the reporting thread as it is reported; a failure of one is thrown to the
 * reporter as an EventException. Deferrable consumers get it on the reporting thread once the
 * thread's transaction has committed (at once when none is active); it is dropped if the
 * transaction rolls back, and a failure is logged.
 */
public class EventManagerCls extends ConfigurableCls implements EventManager, Registerable {

    private static final Log s_Log = LogManagerFactory.get().find(EventManagerCls.class);

    private final Map m_Types = new HashMap();
    /** EventType to an unmodifiable list of Registration, replaced on every change. */
    private final Map m_Consumers = new HashMap();

    public EventManagerCls(HashMap initialSettings) throws ManagementException {
        super(initialSettings);
    }

    /** Makes this the event manager in use. */
    public void register() {
        EventManagerFactory.set(this);
    }

    public synchronized EventType createEventType(Class eventClass) {
        EventType type = (EventType)m_Types.get(eventClass);
        if (type == null) {
            type = new EventType(eventClass);
            m_Types.put(eventClass, type);
        }
        return type;
    }

    public synchronized void addConsumer(EventConsumer consumer, EventType type, EventMode mode) {
        List regs = new ArrayList(registrations(type));
        Registration reg = new Registration(consumer, mode);
        if (!regs.contains(reg)) {
            regs.add(reg);
        }
        m_Consumers.put(type, java.util.Collections.unmodifiableList(regs));
    }

    public synchronized void removeConsumer(EventConsumer consumer, EventType type, EventMode mode) {
        List regs = new ArrayList(registrations(type));
        regs.remove(new Registration(consumer, mode));
        if (regs.isEmpty()) {
            m_Consumers.remove(type);
        }
        else {
            m_Consumers.put(type, java.util.Collections.unmodifiableList(regs));
        }
    }

    public synchronized boolean hasConsumers(EventType type) {
        return !registrations(type).isEmpty();
    }

    public void report(final Event event) throws EventException {
        List regs;
        synchronized (this) {
            regs = registrations(event.getEventType());
        }
        if (isVerbose() && s_Log.canLogDebug()) {
            s_Log.debug("report " + event + " to " + regs.size() + " consumer(s)");
        }
        for (int i = 0; i < regs.size(); i++) {
            final Registration reg = (Registration)regs.get(i);
            if (reg.mode == EventMode.immediateCN) {
                try {
                    reg.consumer.eventAvailable(event);
                }
                catch (Exception e) {
                    throw new EventException(Msg.def.get(Msg.expConsumerFailedCN, String.valueOf(reg.consumer), event), e);
                }
            }
            else {
                EpiSessionContext.addAfterCommitAction(new Runnable() {
                    public void run() {
                        try {
                            reg.consumer.eventAvailable(event);
                        }
                        catch (Throwable t) {
                            if (s_Log.canLogError()) {
                                s_Log.error(Msg.def.get(Msg.expConsumerFailedCN, String.valueOf(reg.consumer), event), t);
                            }
                        }
                    }

                    public String toString() {
                        return "{deliver " + event + " to " + reg.consumer + "}";
                    }
                });
            }
        }
    }

    private List registrations(EventType type) {
        List regs = (List)m_Consumers.get(type);
        return (regs != null) ? regs : java.util.Collections.EMPTY_LIST;
    }

    private static class Registration {
        final EventConsumer consumer;
        final EventMode mode;

        Registration(EventConsumer consumer, EventMode mode) {
            this.consumer = consumer;
            this.mode = mode;
        }

        public boolean equals(Object o) {
            return (o instanceof Registration) && ((Registration)o).consumer == consumer
                && ((Registration)o).mode == mode;
        }

        public int hashCode() {
            return System.identityHashCode(consumer);
        }
    }
}
