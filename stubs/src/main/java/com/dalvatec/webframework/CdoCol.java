/* Stand-in for the CRM web framework (com.dalvatec.webframework): a named collection of data objects. */
package com.dalvatec.webframework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named, ordered collection of {@link Cdo}s of one database object.
 */
public class CdoCol implements Serializable {

    static final long serialVersionUID = 1L;

    private final String m_Name;
    private String m_DbObjectName;
    private final List m_Cdos = new ArrayList();

    CdoCol(String name) {
        m_Name = name;
    }

    public String getName() {
        return m_Name;
    }

    public void setDbObjectName(String dbObjectName) {
        m_DbObjectName = dbObjectName;
    }

    public String getDbObjectName() {
        return m_DbObjectName;
    }

    public int getCdoCount() {
        return m_Cdos.size();
    }

    public Cdo getCdoAt(int i) {
        return (Cdo) m_Cdos.get(i);
    }

    /** Takes copies of the data objects and the database object name of <code>source</code>. */
    public void copy(CdoCol source) {
        if (source == this) {
            return;
        }
        m_Cdos.clear();
        for (Iterator i = source.m_Cdos.iterator(); i.hasNext();) {
            Cdo from = (Cdo) i.next();
            Cdo to = new Cdo(from.getName());
            to.copy(from);
            m_Cdos.add(to);
        }
        m_DbObjectName = source.m_DbObjectName;
    }

    void add(Cdo cdo) {
        m_Cdos.add(cdo);
    }

    public String toString() {
        return m_Name + m_Cdos;
    }
}
