/* Stand-in for the platform library (mellano.epi.session): the EPI session, the unit of work bound to a thread. */
package mellano.epi.session;

import mellano.core.CoreSession;
import mellano.core.CoreSessionCloseListener;
import mellano.epi.concurrent.ThreadPoolFactory;
import mellano.epi.datamanager.Transaction;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBContext;
import javax.transaction.UserTransaction;

/**
 * An EPI session: who works (the principal), and the state of that work while the session is
 * bound to a thread ({@link #setCurrentSession()}): the thread's engine transaction, the JTA view
 * of it, session-local storage, objects kept for the session, managed thread locals (cleared when
 * the session leaves the thread) and callbacks run just before the transaction commits.
 * <p>
 * Client sessions (made by a session bean's createSession) have an id under which they are found
 * again on later calls; they end when removed, or when an expiring session stays idle longer than
 * the session manager's timeout. The session is also a {@link CoreSession} (its own core session
 * unless another one is attached).
 * <p>
 * Deferred work: actions given to {@link #addAfterCommitAction(Runnable)} while the thread's
 * transaction is active run once it has committed (and are dropped if it rolls back); see
 * {@link #afterCompletion(boolean)}.
 */
public class EpiSessionContext implements CoreSession {

    private static final Log s_Log = LogManagerFactory.get().find(EpiSessionContext.class);

    private static final ThreadLocal s_Current = new ThreadLocal();
    private static final ThreadLocal s_EjbContext = new ThreadLocal();
    private static final ThreadLocal s_AfterCommit = new ThreadLocal();
    private static final Map s_Sessions = new HashMap();

    private EpiSessionId m_Id;
    private String m_PrincipalName;
    private volatile boolean m_Expires = true;
    private volatile long m_LastAccess = System.currentTimeMillis();
    private volatile boolean m_Closed;
    private CoreSession m_CoreSession;
    private final Map m_Data = Collections.synchronizedMap(new HashMap());
    private final List m_CloseListeners = new ArrayList();
    private final Map m_SessionLocalStorage = Collections.synchronizedMap(new HashMap());
    private final Map m_PreserveSet = Collections.synchronizedMap(new IdentityHashMap());
    private final List m_ManagedThreadLocals = new ArrayList();
    private final List m_PreCommitCallbacks = new ArrayList();
    private final Map m_DateFormats = new HashMap();
    private UserTransaction m_UserTransaction;

    /** A session of the default principal (the operating-system user). */
    protected EpiSessionContext() {
        this(System.getProperty("user.name"));
    }

    protected EpiSessionContext(String principalName) {
        m_PrincipalName = principalName;
    }

    // ------------------------------------------------------------------ the thread's session

    /** The session bound to this thread; fails when there is none. */
    public static EpiSessionContext getCurrentSession() {
        EpiSessionContext ctx = (EpiSessionContext)s_Current.get();
        if (ctx == null) {
            throw new EpiIllegalStateException(Msg.def.get(Msg.expNoCurrentSessionCN, Thread.currentThread().getName()));
        }
        return ctx;
    }

    public static boolean isSessionSet() {
        return s_Current.get() != null;
    }

    /** A new session of the default principal, not yet bound to any thread. */
    public static EpiSessionContext create() {
        return new EpiSessionContext();
    }

    /** A new session of the given subclass of EpiSessionContext (it needs a no-argument constructor). */
    public static EpiSessionContext create(Class sessionClass) {
        if (!EpiSessionContext.class.isAssignableFrom(sessionClass)) {
            throw new EpiIllegalArgumentException(Msg.def.get(Msg.expNotASessionClassCN, sessionClass.getName()));
        }
        try {
            java.lang.reflect.Constructor c = sessionClass.getDeclaredConstructor(new Class[0]);
            c.setAccessible(true);
            return (EpiSessionContext)c.newInstance(new Object[0]);
        }
        catch (Exception e) {
            throw new EpiIllegalArgumentException(Msg.def.get(Msg.expNotASessionClassCN, sessionClass.getName()), e);
        }
    }

    /**
     * The client session with this id (a fresh session for the pooled id). An expired session is
     * ended here and counts as unknown.
     */
    public static EpiSessionContext findSession(EpiSessionId id) throws InvalidSessionIdException {
        try {
            return findActiveSession(id);
        }
        catch (EpiSessionNotActiveException e) {
            throw new InvalidSessionIdException(e.getMessage(), e);
        }
    }

    static EpiSessionContext findActiveSession(EpiSessionId id)
        throws InvalidSessionIdException, EpiSessionNotActiveException {
        if (id == null) {
            throw new InvalidSessionIdException(Msg.def.get(Msg.expInvalidSessionIdCN, "null"));
        }
        if (id.isPooled()) {
            return new EpiSessionContext();
        }
        EpiSessionContext ctx;
        synchronized (s_Sessions) {
            ctx = (EpiSessionContext)s_Sessions.get(id);
        }
        if (ctx == null) {
            throw new InvalidSessionIdException(Msg.def.get(Msg.expInvalidSessionIdCN, id));
        }
        if (ctx.isTimedOut()) {
            ctx.close();
            throw new EpiSessionNotActiveException(Msg.def.get(Msg.expSessionExpiredCN, id));
        }
        ctx.m_LastAccess = System.currentTimeMillis();
        return ctx;
    }

    /** Creates a client session of <code>principalName</code>, found later under the returned id. */
    static EpiSessionId createClientSession(String principalName) {
        EpiSessionContext ctx = new EpiSessionContext(principalName);
        ctx.m_Id = EpiSessionId.newId();
        synchronized (s_Sessions) {
            s_Sessions.put(ctx.m_Id, ctx);
        }
        return ctx.m_Id;
    }

    /** Ends the client session with this id. */
    static void removeClientSession(EpiSessionId id) throws InvalidSessionIdException {
        EpiSessionContext ctx;
        synchronized (s_Sessions) {
            ctx = (id != null) ? (EpiSessionContext)s_Sessions.get(id) : null;
        }
        if (ctx == null) {
            throw new InvalidSessionIdException(Msg.def.get(Msg.expInvalidSessionIdCN, id));
        }
        ctx.close();
    }

    /** The EJB context of the bean call running on this thread, or null outside a bean call. */
    public static EJBContext getEJBContext() {
        return (EJBContext)s_EjbContext.get();
    }

    /**
     * Binds the EJB context of a bean call to this thread (null unbinds), returning the one bound
     * before; used by the application-server stand-in around each bean call.
     */
    public static EJBContext setEJBContext(EJBContext ctx) {
        EJBContext prev = (EJBContext)s_EjbContext.get();
        if (ctx == null) {
            s_EjbContext.remove();
        }
        else {
            s_EjbContext.set(ctx);
        }
        return prev;
    }

    /**
     * Runs the job on this thread in a new session, then puts back the session bound before. An
     * exception of the job is passed on.
     */
    public static void run(Runnable job) {
        runInNewSession(new EpiSessionContext(), job);
    }

    /**
     * Runs the job in a new session on a thread of the named pool (the default pool for null),
     * without waiting for it. Waits while the pool's queue is full.
     */
    public static void run(String threadPool, final Runnable job) throws InterruptedException {
        ThreadPoolFactory.get().submit(threadPool, new Runnable() {
            public void run() {
                try {
                    runInNewSession(new EpiSessionContext(), job);
                }
                catch (Throwable t) {
                    if (s_Log.canLogError()) {
                        s_Log.error(Msg.def.get(Msg.errJobFailedCN, String.valueOf(job)), t);
                    }
                }
            }
        });
    }

    /**
     * Binds <code>ctx</code> to this thread for the job. A transaction the job leaves open is
     * rolled back; the session bound before is bound again afterwards.
     */
    static void runInNewSession(EpiSessionContext ctx, Runnable job) {
        EpiSessionContext prev = (EpiSessionContext)s_Current.get();
        boolean wasActive = Transaction.current().isActive();
        ctx.setCurrentSession();
        try {
            job.run();
        }
        finally {
            try {
                if (!wasActive) {
                    ctx.rollbackIfActive();
                }
            }
            finally {
                ctx.unsetCurrentSession();
                if (prev != null) {
                    prev.setCurrentSession();
                }
            }
        }
    }

    // ------------------------------------------------------------------ binding

    /** Binds this session to the current thread (replacing any other). */
    public void setCurrentSession() {
        if (m_Closed) {
            throw new EpiIllegalStateException(Msg.def.get(Msg.expSessionClosedCN, String.valueOf(m_Id)));
        }
        m_LastAccess = System.currentTimeMillis();
        if (s_Current.get() != this) {
            s_Current.set(this);
            Transaction.sessionBound();
        }
    }

    /** Unbinds this session from the current thread and clears the thread locals it manages. */
    public void unsetCurrentSession() {
        if (s_Current.get() == this) {
            s_Current.remove();
        }
        List tls;
        synchronized (m_ManagedThreadLocals) {
            tls = new ArrayList(m_ManagedThreadLocals);
            m_ManagedThreadLocals.clear();
        }
        for (int i = 0; i < tls.size(); i++) {
            ((ThreadLocal)tls.get(i)).remove();
        }
        if (!Transaction.current().isActive()) {
            synchronized (m_PreCommitCallbacks) {
                m_PreCommitCallbacks.clear();
            }
        }
        m_LastAccess = System.currentTimeMillis();
    }

    /** The id of a client session; null for other sessions. */
    public EpiSessionId getId() {
        return m_Id;
    }

    // ------------------------------------------------------------------ transactions

    /** The engine transaction of the thread (the session's while it is bound). */
    public Transaction getTransaction() {
        return Transaction.current();
    }

    /** Starts the transaction, or nests one level deeper in it. */
    public void beginTransaction() {
        getTransaction().start();
    }

    /**
     * Ends one level of the transaction; ending the outermost level runs the pre-commit callbacks,
     * commits, and then runs the actions waiting for the commit.
     */
    public void commitTransaction() {
        commit(getTransaction());
    }

    /** Rolls the transaction back, dropping the pre-commit callbacks and the waiting actions. */
    public void rollbackTransaction() {
        Transaction txn = getTransaction();
        try {
            txn.rollback();
        }
        finally {
            synchronized (m_PreCommitCallbacks) {
                m_PreCommitCallbacks.clear();
            }
            afterCompletion(false);
        }
    }

    void commit(Transaction txn) {
        boolean outermost = txn.isActive() && txn.getRefCount() <= 1;
        if (outermost) {
            runPreCommitCallbacks();
        }
        boolean committed = false;
        try {
            txn.commit();
            committed = true;
        }
        finally {
            if (!txn.isActive()) {
                afterCompletion(committed);
            }
        }
    }

    void rollbackIfActive() {
        if (Transaction.current().isActive()) {
            rollbackTransaction();
        }
        else {
            afterCompletion(false);
        }
    }

    /** The JTA view of the same transaction. */
    public UserTransaction getUserTransaction() {
        if (m_UserTransaction == null) {
            m_UserTransaction = new EpiUserTransaction(this);
        }
        return m_UserTransaction;
    }

    /** Container-managed transactions: never, the stand-in container has bean-managed ones only. */
    public boolean hasCMT() {
        return false;
    }

    /** Registers a callback run just before the current transaction commits. */
    public void addPreCommitCallback(Runnable callback) {
        synchronized (m_PreCommitCallbacks) {
            m_PreCommitCallbacks.add(callback);
        }
        PreCommitConsumer.ensureRegistered();
    }

    /** Runs (and forgets) the pre-commit callbacks, including any added while they run. */
    public void runPreCommitCallbacks() {
        while (true) {
            List todo;
            synchronized (m_PreCommitCallbacks) {
                if (m_PreCommitCallbacks.isEmpty()) {
                    return;
                }
                todo = new ArrayList(m_PreCommitCallbacks);
                m_PreCommitCallbacks.clear();
            }
            for (int i = 0; i < todo.size(); i++) {
                ((Runnable)todo.get(i)).run();
            }
        }
    }

    /**
     * Runs <code>action</code> once the thread's transaction has committed, or now when no
     * transaction is active. A rollback drops it.
     */
    public static void addAfterCommitAction(Runnable action) {
        if (!Transaction.current().isActive()) {
            action.run();
            return;
        }
        List actions = (List)s_AfterCommit.get();
        if (actions == null) {
            actions = new ArrayList();
            s_AfterCommit.set(actions);
        }
        actions.add(action);
    }

    /**
     * Called when the thread's transaction has ended: after a commit the waiting actions run (a
     * failing one is logged and the others still run), after a rollback they are dropped.
     */
    public static void afterCompletion(boolean committed) {
        List actions = (List)s_AfterCommit.get();
        if (actions == null) {
            return;
        }
        s_AfterCommit.remove();
        if (!committed) {
            return;
        }
        for (int i = 0; i < actions.size(); i++) {
            try {
                ((Runnable)actions.get(i)).run();
            }
            catch (Throwable t) {
                if (s_Log.canLogError()) {
                    s_Log.error(Msg.def.get(Msg.errAfterCommitActionFailedCN, String.valueOf(actions.get(i))), t);
                }
            }
        }
    }

    // ------------------------------------------------------------------ session state

    public CoreSession getCoreSession() {
        return (m_CoreSession != null) ? m_CoreSession : this;
    }

    public void setCoreSession(CoreSession coreSession) {
        m_CoreSession = coreSession;
    }

    public String getPrincipalName() {
        return m_PrincipalName;
    }

    /** False keeps the session from ending when idle. */
    public void setExpires(boolean expires) {
        m_Expires = expires;
    }

    public boolean getExpires() {
        return m_Expires;
    }

    /** The thread local is cleared when this session leaves the thread. */
    public void manageThreadLocal(ThreadLocal threadLocal) {
        synchronized (m_ManagedThreadLocals) {
            if (!m_ManagedThreadLocals.contains(threadLocal)) {
                m_ManagedThreadLocals.add(threadLocal);
            }
        }
    }

    /** Storage that lives as long as the session. */
    public Map getSessionLocalStorage() {
        return m_SessionLocalStorage;
    }

    /** Keeps <code>obj</code> (strongly referenced) for the life of the session. */
    public void addToPreserveSet(Object obj) {
        m_PreserveSet.put(obj, Boolean.TRUE);
    }

    /** A date format of the session (one instance per pattern, as the session is used by one thread at a time). */
    public SimpleDateFormat getDateFormat(String pattern) {
        synchronized (m_DateFormats) {
            SimpleDateFormat f = (SimpleDateFormat)m_DateFormats.get(pattern);
            if (f == null) {
                f = new SimpleDateFormat(pattern);
                m_DateFormats.put(pattern, f);
            }
            return f;
        }
    }

    /**
     * The time, given in the Java time zone, in the time zone of the database connection. The
     * database is read and written through JDBC in the Java time zone, so the time is unchanged.
     */
    public Date javaTimeToDbTime(Date javaTime) {
        return (javaTime == null) ? null : new Date(javaTime.getTime());
    }

    /**
     * The timestamp that stands for "no date" in not-null date columns; null, as the JDBC schema
     * keeps SQL NULL for no date.
     */
    public Timestamp getDistinguishedNullTimestamp() {
        return null;
    }

    // ------------------------------------------------------------------ CoreSession

    public Object getData(String key) {
        return m_Data.get(key);
    }

    public void putData(String key, Object value) {
        m_Data.put(key, value);
    }

    public void registerSessionCloseListener(CoreSessionCloseListener listener) {
        synchronized (m_CloseListeners) {
            m_CloseListeners.add(listener);
        }
    }

    /** Ends the session: it is forgotten and its close listeners are told. */
    public void close() {
        if (m_Closed) {
            return;
        }
        m_Closed = true;
        if (m_Id != null) {
            synchronized (s_Sessions) {
                s_Sessions.remove(m_Id);
            }
        }
        List listeners;
        synchronized (m_CloseListeners) {
            listeners = new ArrayList(m_CloseListeners);
            m_CloseListeners.clear();
        }
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((CoreSessionCloseListener)listeners.get(i)).onSessionClose(this);
            }
            catch (Throwable t) {
                if (s_Log.canLogWarning()) {
                    s_Log.warning(Msg.def.get(Msg.wrnCloseListenerFailedCN, String.valueOf(m_Id)), t);
                }
            }
        }
        m_SessionLocalStorage.clear();
        m_PreserveSet.clear();
    }

    public boolean isClosed() {
        return m_Closed;
    }

    private boolean isTimedOut() {
        if (!m_Expires) {
            return false;
        }
        long timeout = SessionManagerFactory.isSet()
            ? SessionManagerFactory.get().getSessionTimeoutMillis()
            : SessionManagerCls.defaultTimeoutMillisCN;
        return timeout > 0 && System.currentTimeMillis() - m_LastAccess > timeout;
    }

    public String toString() {
        return "{" + getClass().getName() + " id=" + m_Id + " principal=" + m_PrincipalName + "}";
    }
}
