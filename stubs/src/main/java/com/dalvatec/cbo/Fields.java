/* Stand-in for the CRM client API (com.dalvatec.cbo): an enumeration of fields. */
package com.dalvatec.cbo;

import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A fixed list of {@link Field}s, counted and enumerated once.
 */
public class Fields implements Enumeration {

    private final List m_Fields;
    private int m_Next;

    Fields(List fields) {
        m_Fields = fields;
    }

    public int getCount() {
        return m_Fields.size();
    }

    public boolean hasMoreElements() {
        return m_Next < m_Fields.size();
    }

    public Object nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        return m_Fields.get(m_Next++);
    }
}
