/* Stand-in for the integration framework (com.mellano.aif.notify): writes values into another input flattened. */
package com.mellano.aif.notify;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes into another input with structured values flattened: a map value becomes one value per
 * entry under <code>key.entryKey</code>, an array or collection one value per element under
 * <code>key[i]</code>, recursively; other values are written as they are.
 */
public class FlatInput extends Input {

    static final long serialVersionUID = 1L;

    private final Input m_Target;

    public FlatInput(Input target) {
        m_Target = target;
    }

    public void setString(String key, String value) {
        m_Target.setString(key, value);
    }

    public void setDate(String key, Date value) {
        m_Target.setDate(key, value);
    }

    public void setValue(String key, Serializable value) {
        if (value instanceof Map) {
            for (Iterator i = ((Map) value).entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                setValue(key + "." + e.getKey(), (Serializable) e.getValue());
            }
        }
        else if (value instanceof Collection) {
            int n = 0;
            for (Iterator i = ((Collection) value).iterator(); i.hasNext(); n++) {
                setValue(key + "[" + n + "]", (Serializable) i.next());
            }
        }
        else if (value != null && value.getClass().isArray()) {
            for (int n = 0; n < Array.getLength(value); n++) {
                setValue(key + "[" + n + "]", (Serializable) Array.get(value, n));
            }
        }
        else {
            setLeaf(key, value);
        }
    }

    public Serializable getValue(String key) {
        return m_Target.getValue(key);
    }

    public Iterator keysIterator() {
        return m_Target.keysIterator();
    }

    /** Writes one value that needs no flattening. */
    protected void setLeaf(String key, Serializable value) {
        if (value instanceof Date) {
            setDate(key, (Date) value);
        }
        else {
            m_Target.setValue(key, value);
        }
    }
}
