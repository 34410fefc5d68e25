/* Stand-in for the integration framework (com.mellano.aif.notify): hands published events on to subscribers. */
package com.mellano.aif.notify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands each published event on to every subscriber, in the order they subscribed, on the
 * publishing thread. A failing subscriber does not keep the event from the others; the first
 * failure is thrown after all have been called.
 */
public class EventPublisher {

    /** Receives published events. */
    public interface Subscriber {
        void eventPublished(PublishedEvent event) throws Exception;
    }

    private static final List s_Subscribers = new ArrayList();

    private EventPublisher() {
    }

    public static void subscribe(Subscriber subscriber) {
        synchronized (s_Subscribers) {
            s_Subscribers.add(subscriber);
        }
    }

    public static void unsubscribe(Subscriber subscriber) {
        synchronized (s_Subscribers) {
            s_Subscribers.remove(subscriber);
        }
    }

    /** Hands <code>event</code> to the subscribers; the number that received it. */
    public static int publish(PublishedEvent event) throws Exception {
        List subscribers;
        synchronized (s_Subscribers) {
            subscribers = new ArrayList(s_Subscribers);
        }
        Exception failure = null;
        for (Iterator i = subscribers.iterator(); i.hasNext();) {
            try {
                ((Subscriber) i.next()).eventPublished(event);
            }
            catch (Exception e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        return subscribers.size();
    }
}
