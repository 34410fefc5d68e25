/* Stand-in for the platform library (mellano.epi.lock): the kind of a lock. */
package mellano.epi.lock;

import java.io.Serializable;

/**
 * The kind of a lock: a write lock excludes every other session.
 */
public class LockType implements Serializable {

    static final long serialVersionUID = 1L;

    public static final LockType writeCN = new LockType("write");

    private final String m_Name;

    private LockType(String name) {
        m_Name = name;
    }

    private Object readResolve() {
        return writeCN;
    }

    public String toString() {
        return m_Name;
    }
}
