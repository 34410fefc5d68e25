/* Stand-in for a JMS provider's queue (javax.jms.Queue) of the in-process JMS manager. */
package mellano.epi.jms;

import java.io.Serializable;

import javax.jms.Queue;

/**
 * A queue of the in-process JMS manager, named uniquely within it.
 */
public class JmsQueue implements Queue, Serializable {

    static final long serialVersionUID = 1L;

    private final String m_Name;

    JmsQueue(String name) {
        m_Name = name;
    }

    public String getQueueName() {
        return m_Name;
    }

    public boolean equals(Object o) {
        return (o instanceof JmsQueue) && ((JmsQueue)o).m_Name.equals(m_Name);
    }

    public int hashCode() {
        return m_Name.hashCode();
    }

    public String toString() {
        return "queue://" + m_Name;
    }
}
