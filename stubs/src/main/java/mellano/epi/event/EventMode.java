/* Stand-in for the platform library (mellano.epi.event): when a consumer receives an event. */
package mellano.epi.event;

import java.io.Serializable;

/**
 * When a consumer receives the events it subscribed to: immediately, on the reporting thread
 * inside the reporting transaction; or deferred, once the reporting transaction has committed
 * (never, if it rolls back; at once, if no transaction is active).
 */
public class EventMode implements Serializable {

    static final long serialVersionUID = 1L;

    public static final EventMode immediateCN = new EventMode("immediate");
    public static final EventMode deferrableCN = new EventMode("deferrable");

    private final String m_Name;

    private EventMode(String name) {
        m_Name = name;
    }

    private Object readResolve() {
        return m_Name.equals(immediateCN.m_Name) ? immediateCN : deferrableCN;
    }

    public String toString() {
        return m_Name;
    }
}
