/*
 * Default Locker that delegates to the lock manager fetched from LockManagerFactory at
 * construction, taking write locks under the session from EpiSessionContext.getCurrentSession.
 * Multi-object locks use a shared, adjustable wait time, while root process instance locks always
 * use the fixed constant. Lock failures are rethrown as LockerException with message 490, and
 * unlock failures with message 645.
 */
package mellano.bpm;

import java.util.Collection;

public class LockerCls implements Locker {
    /**
     * Default wait passed to the lock manager; lockRootProcInst always uses this value.
     */
    private final static int lockWaitTimeCN = -1;
    /**
     * Static, so a value set through setMultiObjLockTimeoutMillis applies to every LockerCls
     * instance; it starts at lockWaitTimeCN.
     */
    private static int multiObjLockWaitTime = lockWaitTimeCN;

    private final mellano.epi.lock.LockManager lockMgr;

    public LockerCls() {
        lockMgr = mellano.epi.lock.LockManagerFactory.get();

        // checkObsoleteBpa runs only when assertions are enabled, because the call sits inside the
        // assert expression.
        assert checkObsoleteBpa() : "should not fail";
    }

    /**
     * For each of the five Locker methods, passes ConfigCls the runtime class and the current name
     * and parameter types beside an older name and parameter types, with a Msg.def message. It
     * always returns true, so the assert itself never trips.
     */
    private boolean checkObsoleteBpa() {
        ConfigCls.checkForObsoleteBpaSubclass(this.getClass(), LockerCls.class,
                new ConfigCls.ObsoleteMethodInfo[]{
                new ConfigCls.ObsoleteMethodInfo(Msg.def.get(556, getClass().getName(), "checkIsLocked", Locker.class.getName()),
                        "checkIsLocked", new Class[]{BpmLockable.class},
                        "checkIsLocked", new Class[]{BpaLockable.class}),
                new ConfigCls.ObsoleteMethodInfo(Msg.def.get(556, getClass().getName(), "lock", Locker.class.getName()),
                        "lock", new Class[]{BpmLockable.class, BpmLockable.class, MultiLockReason.class},
                        "lock", new Class[]{BpaLockable.class, BpaLockable.class, MultiLockReason.class}),
                new ConfigCls.ObsoleteMethodInfo(Msg.def.get(556, getClass().getName(), "lockCollection", Locker.class.getName()),
                        "lockCollection", new Class[]{BpmLockable.class, Collection.class, MultiLockReason.class},
                        "lockCollection", new Class[]{BpaLockable.class, Collection.class, MultiLockReason.class}),
                new ConfigCls.ObsoleteMethodInfo(Msg.def.get(557, getClass().getName(), "lockRootCase", Locker.class.getName()),
                        "lockRootProcInst", new Class[]{ProcInst.class, LockReason.class},
                        "lockRootCase", new Class[]{Case.class, LockReason.class}),
                new ConfigCls.ObsoleteMethodInfo(Msg.def.get(557, getClass().getName(), "unlockRootCase", Locker.class.getName()),
                        "unlockRootProcInst", new Class[]{ProcInst.class, LockReason.class},
                        "unlockRootCase", new Class[]{Case.class, LockReason.class}),
        });

        return true;
    }

    static void setMultiObjLockTimeoutMillis(int multiLockTimeoutMillis) {
        multiObjLockWaitTime = multiLockTimeoutMillis;
    }

    @Override
    public void lockCollection(BpmLockable lockedObj, final Collection otherBpmLockables, final MultiLockReason reason) {
        try {
            lockMgr.lock(mellano.epi.session.EpiSessionContext.getCurrentSession(), otherBpmLockables, mellano.epi.lock.LockType.writeCN, multiObjLockWaitTime);
        } catch (mellano.epi.lock.LockException e) {
            throw new LockerException(Msg.def.get(490), e);
        }
    }

    @Override
    public void lock(BpmLockable lockedObj, final BpmLockable otherBpmLockable, final MultiLockReason reason) {
        try {
            lockMgr.lock(mellano.epi.session.EpiSessionContext.getCurrentSession(),
                    otherBpmLockable, mellano.epi.lock.LockType.writeCN, multiObjLockWaitTime);
        } catch (mellano.epi.lock.LockException e) {
            throw new LockerException(Msg.def.get(490), e);
        }
    }

    @Override
    public void lockRootProcInst(ProcInst rootProcInst, LockReason reason) {
        try {
            mellano.epi.session.EpiSessionContext session = mellano.epi.session.EpiSessionContext.getCurrentSession();
            lockMgr.lock(session, rootProcInst, mellano.epi.lock.LockType.writeCN, lockWaitTimeCN);
        } catch (mellano.epi.lock.LockException e) {
            throw new LockerException(Msg.def.get(490), e);
        }
    }

    @Override
    public void unlockRootProcInst(ProcInst rootProcInst, LockReason reason) {
        try {
            mellano.epi.session.EpiSessionContext session = mellano.epi.session.EpiSessionContext.getCurrentSession();
            // Releases the same write lock type that lockRootProcInst takes, under the current
            // session.
            lockMgr.unlock(session, rootProcInst, mellano.epi.lock.LockType.writeCN);
        } catch (mellano.epi.lock.LockContractException e) {
            throw new LockerException(Msg.def.get(645), e);
        }
    }

    public void unlockAll() {
        try {
            mellano.epi.session.EpiSessionContext session = mellano.epi.session.EpiSessionContext.getCurrentSession();
            // Releases the current session's locks through the lock manager.
            lockMgr.unlockAll(session);
        } catch (mellano.epi.lock.LockContractException e) {
            throw new LockerException(Msg.def.get(645), e);
        }
    }

    public void checkIsLocked(BpmLockable obj) {
        //polymorphic interface impl
    }
}
