/* Stand-in for the platform library (mellano.epi.lock): one lock of the lock manager. */
package mellano.epi.lock;

/**
 * The lock on one object: held by at most one session at a time, as often as that session took it.
 */
public class Lock {

    private final Object m_Key;
    private Object m_Owner;
    private int m_Count;

    Lock(Object key) {
        m_Key = key;
    }

    public Object getKey() {
        return m_Key;
    }

    /** The session holding the lock, or null. */
    public synchronized Object getOwner() {
        return m_Owner;
    }

    /** Takes the lock for <code>owner</code>, waiting up to waitMillis (negative: no limit); false on timeout. */
    synchronized boolean acquire(Object owner, long waitMillis) throws InterruptedException {
        long end = (waitMillis >= 0) ? System.currentTimeMillis() + waitMillis : Long.MAX_VALUE;
        while (m_Owner != null && m_Owner != owner) {
            if (waitMillis < 0) {
                wait();
            }
            else {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                wait(left);
            }
        }
        m_Owner = owner;
        m_Count++;
        return true;
    }

    /** Releases one hold of <code>owner</code>; false when it holds none. */
    synchronized boolean release(Object owner, boolean all) {
        if (m_Owner != owner) {
            return false;
        }
        m_Count = all ? 0 : m_Count - 1;
        if (m_Count == 0) {
            m_Owner = null;
            notifyAll();
        }
        return true;
    }

    synchronized boolean isFree() {
        return m_Owner == null;
    }

    public String toString() {
        return "{Lock " + m_Key + "}";
    }
}
