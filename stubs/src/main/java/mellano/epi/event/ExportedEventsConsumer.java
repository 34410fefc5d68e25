/* Stand-in for the platform library (mellano.epi.event): passes the exported events on to the listeners outside the engine. */
package mellano.epi.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Consumer of the events a process exports. registerConsumer subscribes it, once per event class,
 * to that class's events: deferred when delivery is guaranteed (the event leaves only once the
 * reporting transaction has committed), else immediate. It hands each event to the export
 * listeners added with {@link #addExportListener(EventConsumer)}.
 */
public class ExportedEventsConsumer implements EventConsumer {

    private static final Set s_Registered = new HashSet();
    private static final List s_Listeners = new ArrayList();

    private ExportedEventsConsumer() {
    }

    public static void registerConsumer(Class eventClass, boolean guaranteedDelivery) {
        synchronized (s_Registered) {
            if (!s_Registered.add(eventClass)) {
                return;
            }
        }
        EventManager mgr = EventManagerFactory.get();
        mgr.addConsumer(new ExportedEventsConsumer(), mgr.createEventType(eventClass),
            guaranteedDelivery ? EventMode.deferrableCN : EventMode.immediateCN);
    }

    /** Adds a listener that receives every exported event. */
    public static void addExportListener(EventConsumer listener) {
        synchronized (s_Listeners) {
            s_Listeners.add(listener);
        }
    }

    public void eventAvailable(Event event) throws Exception {
        List listeners;
        synchronized (s_Listeners) {
            listeners = new ArrayList(s_Listeners);
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((EventConsumer)listeners.get(i)).eventAvailable(event);
        }
    }
}
