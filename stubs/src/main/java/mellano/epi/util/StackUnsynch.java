/* Stand-in for the platform library (mellano.epi.util): an unsynchronized stack. */
package mellano.epi.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.Iterator;

/**
 * A stack without synchronization.
 */
public class StackUnsynch {

    private final ArrayList m_Items;

    public StackUnsynch() {
        m_Items = new ArrayList();
    }

    public StackUnsynch(int initialCapacity) {
        m_Items = new ArrayList(initialCapacity);
    }

    public void push(Object o) {
        m_Items.add(o);
    }

    /** Pushes the elements in iteration order, so the last one ends up on top. */
    public void pushAll(Collection c) {
        for (Iterator it = c.iterator(); it.hasNext();) {
            m_Items.add(it.next());
        }
    }

    public Object pop() {
        if (m_Items.isEmpty()) {
            throw new EmptyStackException();
        }
        return m_Items.remove(m_Items.size() - 1);
    }

    public boolean isEmpty() {
        return m_Items.isEmpty();
    }

    public int size() {
        return m_Items.size();
    }
}
