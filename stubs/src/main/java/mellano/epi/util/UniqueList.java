/* Stand-in for the platform library (mellano.epi.util): a list without duplicates. */
package mellano.epi.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A list that keeps insertion order and ignores an add of an element it already holds
 * (by equals).
 */
public class UniqueList extends AbstractList implements Serializable {

    static final long serialVersionUID = 1L;

    private final ArrayList m_Items = new ArrayList();
    private final Set m_Members = new HashSet();

    public UniqueList() {
    }

    public Object get(int index) {
        return m_Items.get(index);
    }

    public int size() {
        return m_Items.size();
    }

    public boolean add(Object o) {
        if (!m_Members.add(o)) {
            return false;
        }
        m_Items.add(o);
        modCount++;
        return true;
    }

    public void add(int index, Object o) {
        if (m_Members.add(o)) {
            m_Items.add(index, o);
            modCount++;
        }
    }

    public Object set(int index, Object o) {
        Object old = m_Items.get(index);
        if (old == null ? o != null : !old.equals(o)) {
            if (m_Members.contains(o)) {
                throw new IllegalArgumentException("UniqueList already holds " + o);
            }
            m_Members.remove(old);
            m_Members.add(o);
        }
        return m_Items.set(index, o);
    }

    public Object remove(int index) {
        Object old = m_Items.remove(index);
        m_Members.remove(old);
        modCount++;
        return old;
    }

    public boolean contains(Object o) {
        return m_Members.contains(o);
    }

    public void clear() {
        m_Items.clear();
        m_Members.clear();
        modCount++;
    }
}
