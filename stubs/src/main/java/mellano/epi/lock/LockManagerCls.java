/* Stand-in for the platform library (mellano.epi.lock): the lock manager service of this node. */
package mellano.epi.lock;

import mellano.epi.session.EpiSessionContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lock manager of this node, in memory. A {@link Lockable} object with a getId() is locked
 * under its class and id, so that every copy of one stored object shares the lock; any other
 * object is locked by identity. A collection is locked in a fixed order (by key), so two sessions
 * locking overlapping collections cannot deadlock each other.
 */
public class LockManagerCls implements LockManager {

    private final Map m_Locks = new HashMap();
    /** session to the set of Lock it holds */
    private final Map m_Held = new HashMap();

    public LockManagerCls(Map settings) {
    }

    /** Makes this the lock manager in use. */
    public void register() {
        LockManagerFactory.set(this);
    }

    public void lock(EpiSessionContext session, Object obj, LockType type, int waitMillis) throws LockException {
        if (obj instanceof Collection) {
            List keys = new ArrayList();
            for (Iterator it = ((Collection)obj).iterator(); it.hasNext();) {
                keys.add(keyOf(it.next()));
            }
            Collections.sort(keys, new Comparator() {
                public int compare(Object a, Object b) {
                    return String.valueOf(a).compareTo(String.valueOf(b));
                }
            });
            List taken = new ArrayList();
            try {
                for (int i = 0; i < keys.size(); i++) {
                    taken.add(acquire(session, keys.get(i), waitMillis));
                }
            }
            catch (LockException e) {
                for (int i = 0; i < taken.size(); i++) {
                    release(session, (Lock)taken.get(i), false);
                }
                throw e;
            }
        }
        else {
            acquire(session, keyOf(obj), waitMillis);
        }
    }

    public void unlock(EpiSessionContext session, Object obj, LockType type) throws LockContractException {
        Lock lock;
        synchronized (m_Locks) {
            lock = (Lock)m_Locks.get(keyOf(obj));
        }
        if (lock == null || !release(session, lock, false)) {
            throw new LockContractException(Msg.def.get(Msg.expNotLockedCN, String.valueOf(obj), String.valueOf(session)));
        }
    }

    public void unlockAll(EpiSessionContext session) throws LockContractException {
        Set held;
        synchronized (m_Locks) {
            held = (Set)m_Held.get(session);
            held = (held == null) ? Collections.EMPTY_SET : new HashSet(held);
        }
        for (Iterator it = held.iterator(); it.hasNext();) {
            release(session, (Lock)it.next(), true);
        }
    }

    private Lock acquire(EpiSessionContext session, Object key, int waitMillis) throws LockException {
        long end = (waitMillis >= 0) ? System.currentTimeMillis() + waitMillis : Long.MAX_VALUE;
        Lock lock;
        while (true) {
            synchronized (m_Locks) {
                lock = (Lock)m_Locks.get(key);
                if (lock == null) {
                    lock = new Lock(key);
                    m_Locks.put(key, lock);
                }
            }
            boolean ok;
            try {
                ok = lock.acquire(session, (waitMillis >= 0) ? Math.max(0L, end - System.currentTimeMillis()) : -1L);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new LockException(Msg.def.get(Msg.expLockInterruptedCN, String.valueOf(key)), e);
            }
            if (!ok) {
                throw new LockException(Msg.def.get(Msg.expLockTimeoutCN, String.valueOf(key), String.valueOf(waitMillis)));
            }
            synchronized (m_Locks) {
                if (m_Locks.get(key) == lock) {
                    break;
                }
            }
            // the lock was dropped from the table while this session waited for it: take the current one
            lock.release(session, true);
        }
        synchronized (m_Locks) {
            Set held = (Set)m_Held.get(session);
            if (held == null) {
                held = new HashSet();
                m_Held.put(session, held);
            }
            held.add(lock);
        }
        return lock;
    }

    private boolean release(EpiSessionContext session, Lock lock, boolean all) {
        boolean ok = lock.release(session, all);
        if (ok && lock.getOwner() != session) {
            synchronized (m_Locks) {
                Set held = (Set)m_Held.get(session);
                if (held != null) {
                    held.remove(lock);
                    if (held.isEmpty()) {
                        m_Held.remove(session);
                    }
                }
                if (lock.isFree()) {
                    m_Locks.remove(lock.getKey());
                }
            }
        }
        return ok;
    }

    private static Object keyOf(Object obj) {
        if (obj instanceof Lockable) {
            try {
                Method getId = obj.getClass().getMethod("getId", new Class[0]);
                Object id = getId.invoke(obj, new Object[0]);
                if (id != null) {
                    return obj.getClass().getName() + "#" + id;
                }
            }
            catch (Exception e) {
                // no id: locked by identity
            }
        }
        return new IdentityKey(obj);
    }

    private static class IdentityKey {
        final Object obj;

        IdentityKey(Object obj) {
            this.obj = obj;
        }

        public boolean equals(Object o) {
            return (o instanceof IdentityKey) && ((IdentityKey)o).obj == obj;
        }

        public int hashCode() {
            return System.identityHashCode(obj);
        }

        public String toString() {
            return obj.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(obj));
        }
    }
}
