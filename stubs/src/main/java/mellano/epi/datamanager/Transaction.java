/* Stand-in for the platform library (mellano.epi.datamanager): the thread's unit of work over the persistent objects. */
package mellano.epi.datamanager;

import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.datamanager.jdbc.TransactionConnection;
import mellano.epi.event.EventException;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.Persistent;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The thread's transaction: {@link #current()} gives it (creating it). {@link #start()} counts
 * nesting; the outermost {@link #commit()} reports a {@link TransactionBeforeCommitEvent}, then writes the objects created, changed and removed in
 * one JDBC transaction (checking cardinality constraints, running conditional updates, reading
 * read-at-update attributes back and calling post-write callbacks on the written rows) and commits
 * the connection. {@link #rollback()} discards all of it.
 * <p>
 * While the transaction is active, a connector's connection is the transaction's one connection
 * (autocommit off; closing it does not close it). Objects changed while no transaction is active
 * are written by the next commit. While the thread is {@link #suspend() suspended}, values set on
 * persistent objects count as loaded, not as changes.
 */
public class Transaction {

    /** A piece of work run in a transaction of its own. */
    public interface SideTransaction {
        /** onError's answer: run execute() again. */
        Object RETRY = new Object();
        /** onError's answer: throw the exception. */
        Object RETHROW = new Object();

        Object execute() throws Exception;

        /** After execute() failed: RETRY, RETHROW, or the result to return. */
        Object onError(Exception e);
    }

    private static final Log log = LogManagerCls.findLog(Transaction.class);

    private static final ThreadLocal currentTxn = new ThreadLocal();
    private static final ThreadLocal suspendCount = new ThreadLocal();
    private static final ThreadLocal txnsSinceBind = new ThreadLocal();

    /** Retries of side transactions before the failure is thrown. */
    private static final int maxSideRetriesCN = 3;

    private int refCount = 0;
    private boolean j2eeBound = false;
    private final Map connections = new LinkedHashMap();
    private final List created = new ArrayList();
    private final List updated = new ArrayList();
    private final List removed = new ArrayList();
    private final Map localStorage = new HashMap();
    private final List readAtUpdates = new ArrayList();
    private final List condSets = new ArrayList();
    private final List constraints = new ArrayList();
    private final List postWriteCallbacks = new ArrayList();
    private final Map ignoreSanity = new IdentityHashMap();

    protected Transaction() {
    }

    /** The thread's transaction (created on first use). */
    public static Transaction current() {
        Transaction t = (Transaction) currentTxn.get();
        if (t == null) {
            t = new Transaction();
            currentTxn.set(t);
        }
        return t;
    }

    // ------------------------------------------------------------------ nesting

    public void start() {
        refCount++;
    }

    public boolean isActive() {
        return refCount > 0;
    }

    public int getRefCount() {
        return refCount;
    }

    /** javax.transaction.Status of the transaction: active or none. */
    public int getTransactionStatus() {
        return refCount > 0 ? javax.transaction.Status.STATUS_ACTIVE : javax.transaction.Status.STATUS_NO_TRANSACTION;
    }

    /**
     * Begins the transaction as the J2EE transaction of the thread (the application server's
     * user transaction is this same transaction).
     */
    public void beginJ2EETransaction() throws TransactionException {
        if (j2eeBound) {
            throw new TransactionException("A J2EE transaction is already bound to this transaction");
        }
        j2eeBound = true;
        start();
    }

    /**
     * Ends one level; the outermost commit writes everything. A failure rolls the whole
     * transaction back and is thrown. Without an active transaction there is nothing to commit.
     */
    public void commit() {
        if (refCount <= 0) {
            return;
        }
        if (refCount > 1) {
            refCount--;
            return;
        }
        boolean done = false;
        try {
            runPreCommit();
            writeAll();
            commitConnections();
            TransactionWriter.afterCommit(this);
            done = true;
        } finally {
            if (!done) {
                rollback();
            }
        }
        end(true);
    }

    /**
     * Commits at once, whatever the nesting level (the J2EE transaction bound to it is this one).
     */
    public void forceCommit(boolean evenIfNested, boolean alsoJ2ee) {
        refCount = 1;
        commit();
    }

    /** Discards every change of the transaction and ends it at all levels. */
    public void rollback() {
        for (Iterator it = connections.values().iterator(); it.hasNext();) {
            Connection con = (Connection) it.next();
            try {
                con.rollback();
            } catch (SQLException e) {
                log.warning("Rollback failed: " + e.getMessage(), e);
            }
        }
        PersistentSupport.discard(this, created, updated, removed);
        end(false);
    }

    private void end(boolean committed) {
        for (Iterator it = connections.values().iterator(); it.hasNext();) {
            Connection con = (Connection) it.next();
            try {
                con.setAutoCommit(true);
                con.close();
            } catch (SQLException e) {
                // nothing to do
            }
        }
        connections.clear();
        created.clear();
        updated.clear();
        removed.clear();
        localStorage.clear();
        readAtUpdates.clear();
        condSets.clear();
        constraints.clear();
        postWriteCallbacks.clear();
        ignoreSanity.clear();
        refCount = 0;
        j2eeBound = false;
        if (committed) {
            Integer n = (Integer) txnsSinceBind.get();
            txnsSinceBind.set(Integer.valueOf(n == null ? 1 : n.intValue() + 1));
        }
        // deferred events and transactional JMS sends of the session go out now
        mellano.epi.session.EpiSessionContext.afterCompletion(committed);
    }

    // ------------------------------------------------------------------ connections

    /**
     * The transaction's connection of the connector (opened on first use, autocommit off). The
     * caller's close() does not close it.
     */
    public Connection getConnection(JdbcConnector connector) throws SQLException {
        Connection con = (Connection) connections.get(connector);
        if (con == null) {
            con = connector.newConnection();
            con.setAutoCommit(false);
            connections.put(connector, con);
        }
        return TransactionConnection.nonClosing(con);
    }

    private void commitConnections() {
        for (Iterator it = connections.values().iterator(); it.hasNext();) {
            Connection con = (Connection) it.next();
            try {
                con.commit();
            } catch (SQLException e) {
                throw new DataManagerException("Commit failed: " + e.getMessage(), e);
            }
        }
    }

    // ------------------------------------------------------------------ contents

    /** The objects created in this transaction, in order. */
    public List getCreated() {
        return created;
    }

    /** The stored objects changed in this transaction, in order. */
    public List getUpdated() {
        return updated;
    }

    /** The stored objects removed in this transaction. */
    public List getRemoved() {
        return removed;
    }

    /** A map that lives as long as the transaction. */
    public Map getTransactionLocalStorage() {
        return localStorage;
    }

    void enlistCreated(Object obj) {
        if (!containsSame(created, obj)) {
            created.add(obj);
        }
    }

    void enlistUpdated(Object obj) {
        if (!containsSame(updated, obj) && !containsSame(created, obj)) {
            updated.add(obj);
        }
    }

    void enlistRemoved(Object obj) {
        if (containsSame(created, obj)) {
            removeSame(created, obj);
            return;
        }
        removeSame(updated, obj);
        if (!containsSame(removed, obj)) {
            removed.add(obj);
        }
    }

    /** The object is neither created nor changed in this transaction any more (it became transient). */
    void unenlist(Object obj) {
        removeSame(created, obj);
        removeSame(updated, obj);
    }

    static boolean containsSame(List l, Object o) {
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i) == o) {
                return true;
            }
        }
        return false;
    }

    private static void removeSame(List l, Object o) {
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i) == o) {
                l.remove(i);
                return;
            }
        }
    }

    /**
     * After the commit wrote its changes, selects the row of cb.getPersistent() (by keyColumn of
     * table) for update and hands it to cb.postWrite; a true result writes the row.
     */
    public void addPostWriteCallback(String table, String keyColumn, PostWriteCallback cb) {
        postWriteCallbacks.add(new Object[] { table, keyColumn, cb });
    }

    /**
     * At commit the attribute is not written from the object but read back from the row after it
     * was written (so a concurrent change of the column is seen and kept).
     */
    public void readAtUpdate(Persistent obj, Attribute atr) {
        readAtUpdates.add(new Object[] { obj, atr });
        enlistUpdated(obj);
    }

    /**
     * At commit the attribute's column is set by "update table set setSql where key = ? and
     * (condSql)" instead of from the object (binds fill the '?' of setSql, then of condSql); the
     * value is then read back into the object.
     */
    public void condSetObjAtr(Persistent obj, Attribute atr, String setSql, String condSql, Object[] binds) {
        condSets.add(new Object[] { obj, atr, setSql, condSql, binds });
        enlistUpdated(obj);
    }

    void addConstraint(Object obj, ConstraintType type, String whereSql, DataMap map, Object passback,
            Object[] binds) {
        constraints.add(new Object[] { obj, type, whereSql, map, passback, binds });
        if (!containsSame(created, obj)) {
            enlistUpdated(obj);
        }
    }

    /** An update or delete of the object's row that finds no row is not an error. */
    public void ignoreSanityChecksFor(Persistent obj) {
        ignoreSanity.put(obj, obj);
    }

    boolean isIgnoringSanityChecks(Object obj) {
        return ignoreSanity.containsKey(obj);
    }

    List getReadAtUpdates() {
        return readAtUpdates;
    }

    List getCondSets() {
        return condSets;
    }

    List getConstraints() {
        return constraints;
    }

    List getPostWriteCallbacks() {
        return postWriteCallbacks;
    }

    // ------------------------------------------------------------------ commit

    /**
     * Reports the TransactionBeforeCommitEvent (when an event manager is set, the event class is
     * only touched then).
     */
    private void runPreCommit() {
        if (!EventManagerFactory.isSet()) {
            return;
        }
        EventManager mgr = EventManagerFactory.get();
        if (mgr.hasConsumers(TransactionBeforeCommitEvent.type)) {
            try {
                mgr.report(new TransactionBeforeCommitEvent(this));
            } catch (EventException e) {
                throw new DataManagerException("Before-commit event failed: " + e.getMessage(), e);
            }
        }
    }

    private void writeAll() {
        try {
            TransactionWriter.write(this);
        } catch (SQLException e) {
            throw new DataManagerException("Writing the transaction failed: " + e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ side transactions and suspension

    /**
     * Runs the work in a transaction of its own (the thread's transaction is set aside meanwhile);
     * on failure asks the work whether to retry, rethrow or return a result.
     */
    public Object executeSideTransactionWithRetry(SideTransaction work) throws Exception {
        for (int attempt = 0;; attempt++) {
            Transaction outer = (Transaction) currentTxn.get();
            Transaction side = new Transaction();
            currentTxn.set(side);
            try {
                side.start();
                Object result = work.execute();
                side.commit();
                return result;
            } catch (Exception e) {
                if (side.isActive()) {
                    side.rollback();
                }
                currentTxn.set(outer);
                Object answer = work.onError(e);
                if (answer == SideTransaction.RETRY && attempt < maxSideRetriesCN) {
                    continue;
                }
                if (answer == SideTransaction.RETRY || answer == SideTransaction.RETHROW) {
                    throw e;
                }
                return answer;
            } finally {
                currentTxn.set(outer);
            }
        }
    }

    /** While suspended, values set on persistent objects are not changes of the transaction. */
    public static void suspend() {
        Integer n = (Integer) suspendCount.get();
        suspendCount.set(Integer.valueOf(n == null ? 1 : n.intValue() + 1));
    }

    public static void resume() {
        Integer n = (Integer) suspendCount.get();
        suspendCount.set(Integer.valueOf(n == null || n.intValue() <= 1 ? 0 : n.intValue() - 1));
    }

    static boolean isSuspended() {
        Integer n = (Integer) suspendCount.get();
        return n != null && n.intValue() > 0;
    }

    /** Whether failed transactions are retried (they are not). */
    public static boolean retryingTransactions() {
        return false;
    }

    /** The number of transactions the thread committed since a session was last bound to it. */
    public static int getNumTxnsSinceSessionBind() {
        Integer n = (Integer) txnsSinceBind.get();
        return n == null ? 0 : n.intValue();
    }

    /** Called when a session is bound to the thread: restarts the count above. */
    public static void sessionBound() {
        txnsSinceBind.set(Integer.valueOf(0));
    }

    /** A description of the transaction's contents (for fault records). */
    public String buildStringRepresentingEpiTransaction() {
        StringBuffer sb = new StringBuffer("Transaction[refCount=").append(refCount);
        appendList(sb, "created", created);
        appendList(sb, "updated", updated);
        appendList(sb, "removed", removed);
        return sb.append("]").toString();
    }

    private static void appendList(StringBuffer sb, String name, List l) {
        sb.append(", ").append(name).append("={");
        for (int i = 0; i < l.size(); i++) {
            Object o = l.get(i);
            sb.append(i == 0 ? "" : ", ").append(PersistentSupport.getBizClass(o.getClass()).getName()).append(':')
                    .append(PersistentSupport.keyOf(o));
        }
        sb.append('}');
    }

    public String toString() {
        return buildStringRepresentingEpiTransaction();
    }
}
