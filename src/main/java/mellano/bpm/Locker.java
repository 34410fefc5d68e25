/*
 * Contract for taking and releasing locks on process objects: one or a collection of related
 * objects, a root process instance, or everything the caller holds.
 */
package mellano.bpm;

import java.util.Collection;

public interface Locker {
    void lock(BpmLockable lockedObj, BpmLockable otherBpmLockable, MultiLockReason reason);

    void lockCollection(BpmLockable lockedObj, Collection otherBpmLockables, MultiLockReason reason);

    void lockRootProcInst(ProcInst rootProcInst, LockReason reason);

    void unlockRootProcInst(ProcInst rootProcInst, LockReason reason);

    void checkIsLocked(BpmLockable obj);

    void unlockAll();
}
