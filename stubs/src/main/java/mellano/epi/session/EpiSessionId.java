/* Stand-in for the platform library (mellano.epi.session): the id a client holds for its EPI session. */
package mellano.epi.session;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identifies an EPI session across calls (it travels to remote clients). The pooled session id
 * stands for no session of its own: each use gets a fresh context from the pool.
 */
public class EpiSessionId implements Serializable {

    static final long serialVersionUID = 1L;

    private static final String pooledIdCN = "pooled";

    private static final EpiSessionId s_Pooled = new EpiSessionId(pooledIdCN);

    private final String m_Id;

    private EpiSessionId(String id) {
        m_Id = id;
    }

    public static EpiSessionId getPooledSessionId() {
        return s_Pooled;
    }

    static EpiSessionId newId() {
        return new EpiSessionId(UUID.randomUUID().toString());
    }

    public boolean isPooled() {
        return pooledIdCN.equals(m_Id);
    }

    public boolean equals(Object o) {
        return (o instanceof EpiSessionId) && ((EpiSessionId)o).m_Id.equals(m_Id);
    }

    public int hashCode() {
        return m_Id.hashCode();
    }

    public String toString() {
        return "EpiSessionId[" + m_Id + "]";
    }
}
