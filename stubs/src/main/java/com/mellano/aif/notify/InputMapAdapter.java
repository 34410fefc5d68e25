/* Stand-in for the integration framework (com.mellano.aif.notify): a map view of an input. */
package com.mellano.aif.notify;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map view of an input: put sets a value of the input (values must be Serializable), get reads
 * one, and the entries are the input's values at the time of the call. Subclasses adapt values on
 * the way in.
 */
public abstract class InputMapAdapter extends AbstractMap {

    private final Input m_Input;

    protected InputMapAdapter(Input input) {
        m_Input = input;
    }

    public Object put(Object key, Object value) {
        Object old = m_Input.getValue((String) key);
        m_Input.setValue((String) key, (Serializable) value);
        return old;
    }

    public Object get(Object key) {
        return m_Input.getValue((String) key);
    }

    public Set entrySet() {
        Map snapshot = new LinkedHashMap();
        for (Iterator i = m_Input.keysIterator(); i.hasNext();) {
            String key = (String) i.next();
            snapshot.put(key, m_Input.getValue(key));
        }
        return snapshot.entrySet();
    }
}
