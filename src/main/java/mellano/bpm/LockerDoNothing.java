/*
 * Locker whose methods all return at once without locking anything. It also has lockDependency and
 * unlockDependency, which Locker does not declare, so callers reach them only through this class
 * type.
 */
package mellano.bpm;

import java.util.Collection;

/** No-op locker implementation. */
public class LockerDoNothing implements Locker {

    public void lock(BpmLockable lockedObj, BpmLockable otherBpmLockable, MultiLockReason reason) {
    }

    public void lockCollection(BpmLockable lockedObj, Collection otherBpmLockables, MultiLockReason reason) {
    }

    public void lockRootProcInst(ProcInst rootProcInst, LockReason reason) {
    }

    public void unlockRootProcInst(ProcInst rootProcInst, LockReason reason) {
    }

    public void lockDependency(Dependency dependency) {
    }

    public void unlockDependency(Dependency dependency) {
    }

    public void unlockAll() {
    }

    public void checkIsLocked(BpmLockable obj) {
    }
}
