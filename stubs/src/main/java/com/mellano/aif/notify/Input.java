/* Stand-in for the integration framework (com.mellano.aif.notify): named values handed with a notification. */
package com.mellano.aif.notify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values handed with a notification, in the order they were set.
 */
public class Input implements Serializable {

    static final long serialVersionUID = 1L;

    private final Map m_Values = new LinkedHashMap();

    public Input() {
    }

    public void setString(String key, String value) {
        setValue(key, value);
    }

    public void setDate(String key, Date value) {
        setValue(key, value);
    }

    public void setValue(String key, Serializable value) {
        m_Values.put(key, value);
    }

    public Serializable getValue(String key) {
        return (Serializable) m_Values.get(key);
    }

    /** The keys set so far; a snapshot. */
    public Iterator keysIterator() {
        return new ArrayList(m_Values.keySet()).iterator();
    }
}
