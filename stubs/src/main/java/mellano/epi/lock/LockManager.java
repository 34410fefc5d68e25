/* Stand-in for the platform library (mellano.epi.lock): locks held by sessions on objects. */
package mellano.epi.lock;

import mellano.epi.session.EpiSessionContext;

/**
 * Locks held by sessions on objects (pessimistic locking). The object may be a Collection: all of
 * its elements are locked, or none.
 */
public interface LockManager {

    /**
     * Locks the object (or each element of the collection) for the session, waiting up to
     * <code>waitMillis</code> for other sessions to release it (negative: no limit). A session may
     * take a lock it holds again.
     */
    void lock(EpiSessionContext session, Object obj, LockType type, int waitMillis) throws LockException;

    /** Releases one hold of the session on the object. */
    void unlock(EpiSessionContext session, Object obj, LockType type) throws LockContractException;

    /** Releases every lock the session holds. */
    void unlockAll(EpiSessionContext session) throws LockContractException;
}
