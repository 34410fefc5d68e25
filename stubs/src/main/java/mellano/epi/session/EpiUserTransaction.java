/* Stand-in for the platform library (mellano.epi.session): the JTA view of a session's engine transaction. */
package mellano.epi.session;

import mellano.epi.datamanager.Transaction;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * A javax.transaction.UserTransaction over the thread's engine transaction: begin() starts it (or
 * nests one level deeper, as the engine transaction counts its levels), commit() and rollback()
 * end it as the session does. Only local transactions: one database connection per transaction.
 */
class EpiUserTransaction implements UserTransaction {

    private final EpiSessionContext m_Session;
    private boolean m_RollbackOnly;

    EpiUserTransaction(EpiSessionContext session) {
        m_Session = session;
    }

    public void begin() {
        Transaction txn = Transaction.current();
        if (!txn.isActive()) {
            m_RollbackOnly = false;
        }
        txn.start();
    }

    public void commit() throws RollbackException, SystemException {
        Transaction txn = Transaction.current();
        if (!txn.isActive()) {
            throw new IllegalStateException(Msg.def.get(Msg.expNoActiveTransactionCN));
        }
        if (m_RollbackOnly) {
            m_Session.rollbackTransaction();
            m_RollbackOnly = false;
            throw new RollbackException(Msg.def.get(Msg.expMarkedRollbackOnlyCN));
        }
        try {
            m_Session.commit(txn);
        }
        catch (RuntimeException e) {
            if (txn.isActive()) {
                m_Session.rollbackTransaction();
            }
            RollbackException re = new RollbackException(String.valueOf(e.getMessage()));
            re.initCause(e);
            throw re;
        }
    }

    /** Rolls back the whole transaction; without an active transaction it does nothing. */
    public void rollback() {
        m_RollbackOnly = false;
        if (Transaction.current().isActive()) {
            m_Session.rollbackTransaction();
        }
    }

    public void setRollbackOnly() {
        if (!Transaction.current().isActive()) {
            throw new IllegalStateException(Msg.def.get(Msg.expNoActiveTransactionCN));
        }
        m_RollbackOnly = true;
    }

    public int getStatus() {
        if (!Transaction.current().isActive()) {
            return Status.STATUS_NO_TRANSACTION;
        }
        return m_RollbackOnly ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
    }

    /** Transactions do not time out in this stand-in; the value is not used. */
    public void setTransactionTimeout(int seconds) {
    }
}
