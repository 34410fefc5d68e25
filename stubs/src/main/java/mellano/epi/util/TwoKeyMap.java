/* Stand-in for the platform library (mellano.epi.util): a map keyed by a pair of keys. */
package mellano.epi.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A map whose entries are keyed by two keys together (each may be null).
 */
public class TwoKeyMap implements Serializable {

    static final long serialVersionUID = 1L;

    private final Map m_Map = new HashMap();

    public TwoKeyMap() {
    }

    public Object get(Object key1, Object key2) {
        Map inner = (Map)m_Map.get(key1);
        return inner == null ? null : inner.get(key2);
    }

    /** Stores <code>value</code> under the pair; returns the value it replaces, or null. */
    public Object put(Object key1, Object key2, Object value) {
        Map inner = (Map)m_Map.get(key1);
        if (inner == null) {
            inner = new HashMap();
            m_Map.put(key1, inner);
        }
        return inner.put(key2, value);
    }

    public Object remove(Object key1, Object key2) {
        Map inner = (Map)m_Map.get(key1);
        if (inner == null) {
            return null;
        }
        Object old = inner.remove(key2);
        if (inner.isEmpty()) {
            m_Map.remove(key1);
        }
        return old;
    }

    public void clear() {
        m_Map.clear();
    }
}
