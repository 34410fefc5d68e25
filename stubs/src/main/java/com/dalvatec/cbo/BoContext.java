/* Stand-in for the CRM client API (com.dalvatec.cbo): a unit of work holding business objects. */
package com.dalvatec.cbo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A unit of work of a session: the business objects created in it, whose new rows and changed
 * values updateAll() writes, on one connection of the project's database (inside a platform
 * transaction, the transaction's own).
 */
public class BoContext {

    private Session m_Session;
    private final List m_Objects = new ArrayList();

    BoContext(Session session) {
        m_Session = session;
    }

    Session getSession() {
        return m_Session;
    }

    /** A business object over the rows of <code>table_&lt;name&gt;</code>. */
    public Generic createGenericBO(String name) {
        return add(new Generic(this, name));
    }

    /** Writes the new rows and changed values of every business object of this context. */
    public void updateAll() {
        Connection conn = null;
        try {
            conn = CboDb.getConnection();
            for (Iterator i = new ArrayList(m_Objects).iterator(); i.hasNext();) {
                ((Generic) i.next()).update(conn);
            }
        }
        catch (SQLException e) {
            throw new CboError(e);
        }
        finally {
            CboDb.close(conn, null, null);
        }
    }

    /** Releases the business objects; changes not written by updateAll are dropped. */
    public void release() {
        for (Iterator i = new ArrayList(m_Objects).iterator(); i.hasNext();) {
            ((Generic) i.next()).release();
        }
        if (m_Session != null) {
            m_Session.contextReleased(this);
            m_Session = null;
        }
    }

    Generic add(Generic bo) {
        m_Objects.add(bo);
        return bo;
    }

    void remove(Generic bo) {
        m_Objects.remove(bo);
    }
}
