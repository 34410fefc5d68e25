package mellano.bpm;

import mellano.epi.datamanager.CardinalityConstraintException;
import mellano.epi.datamanager.ConstraintType;
import mellano.epi.datamanager.DataMap;
import mellano.epi.datamanager.Transaction;
import mellano.epi.datamanager.TransactionException;
import mellano.epi.datamanager.jdbc.DbType;
import mellano.epi.datamanager.jdbc.SqlDialect;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManager;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.CanBeTransient;
import mellano.epi.reflect.Persistent;
import mellano.epi.reflect.Transactional;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.TimeManagerFactory;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
* This is the Framework BPM engine class handling "Optimistic" Database Locking.
*/
public class LockPolicyOptimistic extends LockPolicy {

    //
    // various constraint expressions
    //

    private static final String retPendConstraintExprCN = "status = 55";
    /**
     * Row predicates used as assertOneRow constraints. constrainFinish accepts a stored status of
     * 55 or 60 for ordinary steps but only 55 for showpage steps. commitBeginAtStart accepts any
     * value from 20 up to below 55, plus the single value 58; for example, 58 passes while 56
     * fails.
     */
    private static final String canBeFinishedConstraintExprCN = "status = 55 or status = 60";
    private static final String canBeFinishedShowpageConstraintExprCN = "status = 55";
    private static final String canBeStartedConstraintExprCN = "( status < 55 or status = 58) and status >= 20";

    /**
     * One named log is shared by all instances. Every trace block tests its verbose level together
     * with Tracer.allowTracingCN before it builds argument arrays.
     */
    private static Log log = LogManagerFactory.get().find ("mellano.bpm.LockPolicyOptimistic");

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  Static Helper BPM Engine Methods
    //
    ////////////////////////////////////////////////////////////////////////////////
    private static LockPolicyPessimistic lpPessimistic = new LockPolicyPessimistic ();

    /**
     * Set the LockPolicyPessimistic object to use for only pessimistic operations. By use of
     * this class the overall framework locking strategy can be kept orthogonal.
     * @param lp the new LockPolicyPessimistic object
     * @return the previous LockPolicyPessimistic object
     * @see #getPessiPolicy
     */
    public static LockPolicyPessimistic setPessiPolicy (LockPolicyPessimistic lp) {
        // The delegate is a static field, so swapping it affects every LockPolicyOptimistic
        // instance at once. The previous delegate is returned so a caller can put it back.
        LockPolicyPessimistic prior = lpPessimistic;
        lpPessimistic = lp;
        return prior;
    }

    /**
     * Get the LockPolicyPessimistic object to use for only pessimistic operations. By use of
     * this class the overall framework locking strategy can be kept orthogonal.
     * @return current LockPolicyPessimistic object
     * @see #setPessiPolicy
     */
    public static LockPolicyPessimistic getPessiPolicy () {

        // Returns the shared delegate that every transient and unsaved branch in this class
        // forwards to.
        return lpPessimistic;

    }

    /**
     * If in debugTransactionMode mode, then always commit transactions.
     */
    private static boolean isDebugTxnMode () { return ConfigCls.isDebugTransactionMode; }

    /**
     * Determine if this thread requires a transaction because the object is not transient.
     */
    private boolean needsTxn (ProcInstElem obj) {

        // The argument array is built only inside this guard, so when tracing is off a call costs
        // nothing beyond the two checks.
        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "needsTxn", this, new Object[] {obj});
        }

        // An element needs transaction work exactly when isTransient reports false for it.
        boolean z = ! isTransient (obj);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "needsTxn", null, z);
        }

        return z;
    }

    /**
     * Begin one level of transactional nesting.
     */
    @Override
    public void beginTransaction (ProcInstElem obj) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "beginTransaction", this, new Object[] {obj});
        }

        // Only persistent elements open a session transaction here. For a transient element
        // nothing happens apart from tracing, and unlike the commit methods there is no delegation
        // to the pessimistic policy.
        if ( needsTxn (obj) ) {
            EpiSessionContext esc = EpiSessionContext.getCurrentSession();
            esc.beginTransaction(); // may throw TransactionException
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "beginTransaction", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "beginTransaction", null, o);
            }
        }

    }

    /**
     * Complete one level of transactional nesting.
     * @param obj - the ProcInst whose transient-ness will decide whether any transaction work should be done at all
     * @return the depth of the transaction that is remaining
     */
    @Override
    public int commitTransaction (ProcInstElem obj, CommitReason reason) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "commitTransaction", this, new Object[] {obj, reason});
        }

        // A transient element goes to the pessimistic commitTransaction, which receives the
        // element itself.
        if ( ! needsTxn (obj) ) {
            int commitTransaction = lpPessimistic.commitTransaction (obj, reason);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitTransaction", null, commitTransaction);
            }

            return commitTransaction;
        }

        // A persistent element uses the variant that takes only the reason, so the commit is not
        // filtered by transient state. In both branches the int returned is the remaining nesting
        // depth reported by the delegate.
        int commitTxnEvenIfTransient = lpPessimistic.commitTxnEvenIfTransient (reason);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitTransaction", null, commitTxnEvenIfTransient);
        }

        return commitTxnEvenIfTransient;

    }

    /**
     * Begin multiple levels of transactional nesting.
     * @param numTxns - the number of nesting levels to start
     */
    @Override
    void startManyTxns (ProcInstElem obj, int numTxns) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "startManyTxns", this, new Object[] {obj, new Integer (numTxns)});
        }

        // This follows the same split as commitTransaction. A transient element delegates with the
        // element itself, while a persistent one starts numTxns levels through the variant that
        // ignores transient state. Either path may throw TransactionException from the delegate.
        if ( ! needsTxn (obj) ) {
            lpPessimistic.startManyTxns (obj, numTxns); // may throw TransactionException

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "startManyTxns", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "startManyTxns", null, o);
                }
            }

            return;
        }

        lpPessimistic.startManyTxnsEvenIfTransient (numTxns);
        // may throw TransactionException

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "startManyTxns", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "startManyTxns", null, o);
            }
        }

    }

    /**
     * See if the object has been saved to the database or not.
     * @param obj - the Database updatable object
     * @return true if it is marked as NOT new and not marked as CanBeTransient AND isTransient
     */
    static boolean hasBeenSaved (Object obj) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "hasBeenSaved", null, new Object[] {obj});
        }

        // The flag starts false, so an object that is not Transactional is never considered saved.
        // A Transactional object counts as saved when it is not new.
        boolean retVal = false;

        if ( obj instanceof Transactional ) {
            retVal = ! ( (Transactional) obj).isNew();
        }

        // A CanBeTransient object that is currently transient is reported unsaved even if isNew is
        // false, so this test overrides the Transactional result. For example, a non-new but
        // transient StepInst yields false.
        if ( obj instanceof CanBeTransient && ( (CanBeTransient) obj).isTransient() ) {
            boolean z = false;

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "hasBeenSaved", null, z);
            }

            return z;
        }

        boolean z = retVal;

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "hasBeenSaved", null, z);
        }

        return z;
    }

    /**
     * A server thread is yielding to the stepInst which was just dequeued;
     * commits the current transaction.
     * @param dequeuedStepInst the stepInst which was dequeued
     */
    @Override
    public void commitServerYield (StepInst dequeuedStepInst) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "commitServerYield", this, new Object[] {dequeuedStepInst});
        }

        // The dequeued StepInst is the element whose transient state chooses the commit path, and
        // the reason is fixed to the server-yield constant.
        commitTransaction (dequeuedStepInst, CommitReason.serverThreadYieldingCN);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitServerYield", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitServerYield", null, o);
            }
        }

    }

    /**
     * Common function which commits the current transaction and begins a new one. <br>
     * The reason parameter must be specified, thus forcing hard coding of real reasons at the callsite! <br>
     * @param obj - the ProcInst whose transient-ness will decide whether any transaction work should be done at all
     * @param reason - the reason for this commit, for tracing purposes
     */
    @Override
    public void commitBegin (ProcInstElem obj, CommitReason reason) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "commitBegin", this, new Object[] {obj, reason});
        }

        // A transient element uses the pessimistic commitBegin. A persistent one uses
        // commitBeginEvenIfTransient with null as its second argument; commitBeginAtStart instead
        // passes the StepInst in that slot for commit-before-run steps.
        if ( ! needsTxn (obj) ) {
            lpPessimistic.commitBegin (obj, reason);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitBegin", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitBegin", null, o);
                }
            }

            return;
        }

        lpPessimistic.commitBeginEvenIfTransient (reason, null);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitBegin", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitBegin", null, o);
            }
        }

    }

    /**
     * Reads the specified attributes of the StepInst at update, so changes aren't
     * lost from an optimistically performed commit, and then calls commitBegin.
     * @param stepInst - the stepInst which is being affected
     * @param atrs - the list of attributes to read at update
     * @param reason - the reason for this commit, for tracing purposes
     */
    @Override
    public void commitBeginAndRead (StepInst stepInst, Attribute[] atrs, CommitReason reason, FinishInfo finishInfo) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAndRead", this, new Object[] {stepInst, atrs, reason, finishInfo});
        }

        // A transient StepInst is handed to the delegate together with finishInfo, and this method
        // leaves finishInfo.needTxn untouched on that path.
        if ( isTransient (stepInst) ) {
            lpPessimistic.commitBeginAndRead (stepInst, atrs, reason, finishInfo);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAndRead", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAndRead", null, o);
                }
            }

            return;
        }

        EpiSessionContext session = EpiSessionContext.getCurrentSession();
        Transaction txn = session.getTransaction();
        // The reads are registered on the session's current transaction before commitBegin is
        // called. An empty atrs array registers nothing and goes straight to the commit.
        int num = atrs.length;

        for ( int a = 0; a < num; a++ ) {
            // An attribute whose declared type is any Collection subtype is marked undetermined on
            // the StepInst instead of being read. Every other type, arrays included, goes to
            // readAtUpdate.
            Class atrType = atrs[a].getType();

            // Collection types are not read at update; they are marked undetermined instead
            if ( Collection.class.isAssignableFrom (atrType) ) {
                stepInst.setUndetermined (atrs[a]);
            } else {
                txn.readAtUpdate (stepInst, atrs[a]);
            }
        }

        commitBegin (stepInst, reason);
        // Cleared only on the persistent path, after commitBegin has already committed and begun a
        // new transaction.
        finishInfo.needTxn = false;

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAndRead", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAndRead", null, o);
            }
        }

    }

    /**
     * Optimistically read the specified attributes at update so changes aren't
     * lost from an optimistically performed commit.
     * @param stepInst - the stepInst which is being affected
     * @param atrs - the list of attributes to read at update
     */
    @Override
    public void readAtrsAtUpdate (StepInst stepInst, Attribute[] atrs) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "readAtrsAtUpdate", this, new Object[] {stepInst, atrs});
        }

        // Applies the same per-attribute rule as commitBeginAndRead, but no commit follows; the
        // reads simply join whatever transaction is current.
        if ( isTransient (stepInst) ) {
            lpPessimistic.readAtrsAtUpdate (stepInst, atrs);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "readAtrsAtUpdate", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "readAtrsAtUpdate", null, o);
                }
            }

            return;
        }

        EpiSessionContext session = EpiSessionContext.getCurrentSession();
        Transaction txn = session.getTransaction();
        int num = atrs.length;

        for ( int a = 0; a < num; a++ ) {
            Class atrType = atrs[a].getType();

            // Collection types are not read at update; they are marked undetermined instead
            if ( Collection.class.isAssignableFrom (atrType) ) {
                stepInst.setUndetermined (atrs[a]);
            } else {
                txn.readAtUpdate (stepInst, atrs[a]);
            }
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "readAtrsAtUpdate", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "readAtrsAtUpdate", null, o);
            }
        }

    }

    /**
     * Execution return pending on a StepInst. For a saved StepInst the status and
     * status change time are conditionally updated unless the StepInst is being cancelled.
     * @param stepInst - the stepInst which is being affected
     */
    @Override
    public void returnPending (StepInst stepInst) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "returnPending", this, new Object[] {stepInst});
        }

        // "Saved" is decided by hasBeenSaved, not by isTransient. A non-transient StepInst that is
        // still new therefore also takes the pessimistic branch below.
        boolean isSaved = hasBeenSaved (stepInst);

        if ( isSaved ) {
            EpiSessionContext session = EpiSessionContext.getCurrentSession();
            // Uses the session transaction directly instead of this class's private condSetObjAtr,
            // because hasBeenSaved has already excluded transient objects.
            Transaction txn = session.getTransaction();
            // The flag is set in memory before either update is queued, whatever the database
            // conditions later match. Both updates carry the same status <> 65 condition. The
            // first sets status to 60 and binds nothing. The second binds a single java.sql.Date,
            // built from TimeManagerFactory's current millis, to its one placeholder.
            stepInst.setHasReturnPendingBeenCalled (true);

            /**
             * Update the StepInst status to return pending
             */
            txn.condSetObjAtr (stepInst, StepInst.statusAtrCN, "status = 60", "status <> 65", ArrayUtil.emptyObjectArrayCN);

            /**
             * Update the StepInst status_change_time to the current time
             */
            txn.condSetObjAtr (stepInst, StepInst.statusChangeDateAtrCN, "status_change_time = ?", "status <> 65",
                new Object[] {new Date (TimeManagerFactory.get().getCurrentTimeMillis())});
        } else {
            // Unsaved StepInsts, whether transient or new, take the pessimistic path.
            lpPessimistic.returnPending (stepInst);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "returnPending", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "returnPending", null, o);
            }
        }

    }

    /**
     * Common function to begin a commit at Start. The status is verified to allow starting.
     * @param stepInst - the stepInst which is being affected
     */
    @Override
    public void commitBeginAtStart (StepInst stepInst, StartReason startReason) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtStart", this, new Object[] {stepInst, startReason});
        }

        // This method uses the StepInst's own isTransient here, while the later checks use the
        // policy's isTransient helper.
        if ( stepInst.isTransient() ) {
            lpPessimistic.commitBeginAtStart (stepInst, startReason);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtStart", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtStart", null, o);
                }
            }

            return;
        }

        // Adds the canBeStarted row check, so the commit fails unless the stored status is at
        // least 20 and below 55, or exactly 58; a stored 55, for example, fails. The check is
        // added only for start reasons whose value is at most StartReason.firstEnumValCN.
        if (
        ! isTransient (stepInst)
        && startReason.value <= StartReason.firstEnumValCN
        // a stepInst which is new in this session is not checked
        && ! stepInst.isNew()) {
            stepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, canBeStartedConstraintExprCN,
                CardConstraintKind.stepInstWasNotStartedCN);
        }

        //
        // The Server has already committed - avoid an extra transaction!
        //
        if ( startReason == StartReason.dequeueCN ) {
            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtStart", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtStart", null, o);
                }
            }
            return;
        }

        // Three outcomes remain: skip the commit, commit even if transient, or run a plain
        // commitBegin.
        boolean isCmtBeforeRun = stepInst.getStep().isCommitBeforeRun();
        boolean isCmtBeforeSuccRun = LockPolicyPessimistic.needTxnBecauseEarlierCommitBeforeSuccessorRuns();

        // Because && binds tighter than ||, a SubprocessStepInst skips the commit whatever its
        // other flags are. Any other StepInst skips it only when all of these hold: it is server
        // assigned or new, debug transaction mode is off, its Step is rerunnable, and neither
        // commit-before-run flag is set. For example, a new rerunnable step with no
        // commit-before-run returns here with no commit.
        if ( (stepInst.isServerAssigned() || stepInst.isNew()) && ! isDebugTxnMode() && stepInst.getStep().isRerunnable() && ! isCmtBeforeRun
            && ! isCmtBeforeSuccRun || (stepInst instanceof SubprocessStepInst)) {
            // no commit is needed here
            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtStart", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtStart", null, o);
                }
            }
            return;
        }

        // Either commit-before-run flag forces the pessimistic commit that ignores transient state
        // and receives the StepInst. Otherwise commitBegin is used, which still routes on
        // transient state through needsTxn.
        if ( isCmtBeforeRun || isCmtBeforeSuccRun ) {
            lpPessimistic.commitBeginEvenIfTransient (CommitReason.startedStepInstCN, stepInst);
        } else {
            commitBegin (stepInst, CommitReason.startedStepInstCN);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtStart", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtStart", null, o);
            }
        }

    }

    @Override
    public boolean beginJ2eeTxnBindToEpiTxn (StepInst stepInst) throws BpmOpFailedException {
        // Always uses the pessimistic variant that binds in every case; no transient check is made
        // here.
        return lpPessimistic.beginJ2eeTxnBindToEpiTxnAlways (stepInst);
    }

    //
    // Optimistic locking starts no pessimistic transactions
    //
    @Override
    public int pessimisticBegin (ProcInstElem instElem, CommitReason commitReason) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "pessimisticBegin", this, new Object[] {instElem, commitReason});
        }

        // Delegates with a count of one. Because pessimisticBeginN returns 0, this method returns
        // 0 too.
        int pessimisticBeginN = pessimisticBeginN (instElem, 1);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "pessimisticBegin", null, pessimisticBeginN);
        }

        return pessimisticBeginN;
    }

    @Override
    public int pessimisticBeginN (ProcInstElem instElem, int numStart) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "pessimisticBeginN", this, new Object[] {instElem, new Integer (numStart)});
        }

        // No pessimistic levels are started, so 0 is reported whatever numStart is.
        int i = 0;

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "pessimisticBeginN", null, i);
        }

        return i;
    }

    @Override
    public void pessimisticCommit (ProcInstElem instElem, CommitReason commitReason, int numStart) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "pessimisticCommit", this, new Object[] {instElem, commitReason, new Integer (numStart)});
        }

        // Does nothing beyond tracing, because pessimisticBeginN never started a level; numStart
        // and the reason are ignored.
        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "pessimisticCommit", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "pessimisticCommit", null, o);
            }
        }

    }

    @Override
    public int pessimisticCommitAll (ProcInstElem instElem, CommitReason reason, int numStart) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "pessimisticCommitAll", this, new Object[] {instElem, reason, new Integer (numStart)});
        }

        // Reports zero levels committed, matching the zero returned by pessimisticBeginN.
        int i = 0;

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "pessimisticCommitAll", null, i);
        }

        return i;
    }

    /**
     * Begin a commit for a dequeued stepInst.
     * @param stepInst - the dequeued stepInst
     */
    @Override
    public void commitBeginAtDequeue (StepInst stepInst) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtDequeue", this, new Object[] {stepInst});
        }

        // A persistent StepInst commits through commitBegin with the dequeue reason. commitBegin
        // checks transient state again through needsTxn.
        if ( isTransient (stepInst) ) {
            lpPessimistic.commitBeginAtDequeue (stepInst);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtDequeue", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtDequeue", null, o);
                }
            }

            return;
        }

        commitBegin (stepInst, CommitReason.dequeuedStepInstCN);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtDequeue", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "commitBeginAtDequeue", null, o);
            }
        }

    }

    @Override
    public void readAtUpdate (Persistent persObj, Attribute atr) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "readAtUpdate", this, new Object[] {persObj, atr});
        }

        // This single-attribute form makes no Collection check, unlike readAtrsAtUpdate, so the
        // attribute goes straight to the transaction.
        if ( isTransient (persObj) ) {
            lpPessimistic.readAtUpdate (persObj, atr);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "readAtUpdate", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "readAtUpdate", null, o);
                }
            }

            return;
        }

        EpiSessionContext session = EpiSessionContext.getCurrentSession();
        Transaction txn = session.getTransaction();
        txn.readAtUpdate (persObj, atr);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "readAtUpdate", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "readAtUpdate", null, o);
            }
        }

    }

    //
    // conditional update of a saved object; transient objects are skipped
    //
    private void condSetObjAtr (Persistent obj, Attribute atr, String setClause, String cond, Object[] bindVals) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "condSetObjAtr", this, new Object[] {obj, atr, setClause, cond, bindVals});
        }

        // A transient object has no row to update, so the conditional update is dropped and only
        // the in-memory changes the caller made remain.
        if ( isTransient (obj) ) {
            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "condSetObjAtr", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "condSetObjAtr", null, o);
                }
            }
            return;
        }

        EpiSessionContext session = EpiSessionContext.getCurrentSession();
        Transaction txn = session.getTransaction();
        // Queued on the session's current transaction. setClause is the SET text, cond is the
        // extra WHERE text, and bindVals fill their placeholders in order. atr may be null, as
        // depIgnore passes it.
        txn.condSetObjAtr (obj, atr, setClause, cond, bindVals);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "condSetObjAtr", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "condSetObjAtr", null, o);
            }
        }

    }

    //-------------------------------------------------------------
    // cardinality constraints
    //-------------------------------------------------------------

    @Override
    public void constrainDepStatusEarlierThan (StepInst stepInst, StepInstStatus status) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "constrainDepStatusEarlierThan", this, new Object[] {stepInst, status});
        }

        // A saved StepInst gets a row check that the stored status lies strictly between 5 and the
        // given value; a status value of 50, for example, gives 'status < 50 AND status > 5'. The
        // transaction evaluates the check, not this method.
        if ( hasBeenSaved (stepInst) ) {
            stepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, "status < " + status.value + " AND status > " + 5,
                "BPM operation illegal because status has advanced too far");
        } else {
            lpPessimistic.constrainDepStatusEarlierThan (stepInst, status);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainDepStatusEarlierThan", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainDepStatusEarlierThan", null, o);
            }
        }

    } // constrainDepStatusEarlierThan

    @Override
    public void constrainDepStatusEqualsOrEarlierThan (StepInst stepInst, StepInstStatus status) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "constrainDepStatusEqualsOrEarlierThan", this, new Object[] {stepInst, status});
        }

        // This is the inclusive variant: a status value of 50 gives 'status <= 50 AND status > 5',
        // so a stored 50 still passes.
        if ( hasBeenSaved (stepInst) ) {
            stepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, "status <= " + status.value + " AND status > " + 5,
                "BPM operation illegal because status has advanced too far");
        } else {
            lpPessimistic.constrainDepStatusEqualsOrEarlierThan (stepInst, status);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainDepStatusEqualsOrEarlierThan", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainDepStatusEqualsOrEarlierThan", null, o);
            }
        }

    } // constrainDepStatusEqualsOrEarlierThan

    @Override
    public void constrainStatusEarlierThan (StepInst stepInst, StepInstStatus status) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "constrainStatusEarlierThan", this, new Object[] {stepInst, status});
        }

        // The predicate and message are the same as in constrainDepStatusEarlierThan. The two
        // differ only in which delegate method handles unsaved StepInsts.
        if ( hasBeenSaved (stepInst) ) {
            stepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, "status < " + status.value + " AND status > " + 5,
                "BPM operation illegal because status has advanced too far");

        } else {
            lpPessimistic.constrainStatusEarlierThan (stepInst, status);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainStatusEarlierThan", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainStatusEarlierThan", null, o);
            }
        }

    }

    @Override
    public void constrainStatusEqualsOrEarlierThan (StepInst stepInst, StepInstStatus status) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "constrainStatusEqualsOrEarlierThan", this, new Object[] {stepInst, status});
        }

        // The predicate is the same as in constrainDepStatusEqualsOrEarlierThan, including the
        // inclusive upper bound. Unsaved StepInsts go to the matching non-dependency delegate
        // method.
        if ( hasBeenSaved (stepInst) ) {
            stepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, "status <= " + status.value + " AND status > " + 5,
                "BPM operation illegal because status has advanced too far");

        } else {
            lpPessimistic.constrainStatusEqualsOrEarlierThan (stepInst, status);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainStatusEqualsOrEarlierThan", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainStatusEqualsOrEarlierThan", null, o);
            }
        }

    } // constrainStatusEqualsOrEarlierThan

    @Override
    public void constrainStatusEqualsTo (StepInst stepInst, StepInstStatus status) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "constrainStatusEqualsTo", this, new Object[] {stepInst, status});
        }

        // The stored status must equal status.value exactly. Any other value, higher or lower,
        // makes the commit fail with the 'status was changed' message.
        if ( hasBeenSaved (stepInst) ) {
            stepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, "status = " + status.value,
                "BPM operation illegal because status was changed");
        } else {
            lpPessimistic.constrainStatusEqualsTo (stepInst, status);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainStatusEqualsTo", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainStatusEqualsTo", null, o);
            }
        }

    } // constrainStatusEqualsTo

    //-------------------------------------------------------------
    // Adhoc methods
    //-------------------------------------------------------------

    @Override
    public void constrainAdHocAllowed (AdHocControl adHocControl) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "constrainAdHocAllowed", this, new Object[] {adHocControl});
        }

        // A saved AdHocControl must still have a positive allow_create at commit. Zero, negative
        // or null values all fail the one-row check, since a null compared with > 0 is never true.
        if ( hasBeenSaved (adHocControl) ) {

            adHocControl.addCardinalityConstraint (ConstraintType.assertOneRowCN, "allow_create > 0", "AdHoc creation disallowed");

        } else {
            lpPessimistic.constrainAdHocAllowed (adHocControl);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainAdHocAllowed", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainAdHocAllowed", null, o);
            }
        }
    } // constrainAdHocAllowed

    //-------------------------------------------------------------
    // Async Reply methods
    //-------------------------------------------------------------

    /**
     * Add an Async param to an object. Note that the object could have been saved or not
     * since these methods are called from various locking strategy situations.
     * @param stepInst the stepInst to append to
     * @param newAsyncParamRanks the extra param ranks to append in the database
     */
    @Override
    public void addAsyncParams (StepInst stepInst, String newAsyncParamRanks) {
        // No transient check and no tracing are done here; the update goes through the StepInst
        // itself. The dialect writes its own concatenation of the async_returned_params column and
        // a placeholder into the buffer, so the SET appends the new ranks to the stored string
        // instead of replacing it.
        SqlDialect dialect = DbUtil.getJdbcConnector().getSqlDialect();
        StringBuffer buf = new StringBuffer ("async_returned_params = ");

        dialect.concat ("async_returned_params ", " ? ", buf);
        // Binds the new ranks to the concatenation placeholder and the StepInst id to 'objid = ?',
        // in the order those placeholders appear in the SQL.
        stepInst.condSetAsyncReturnedParams (buf.toString(), "objid = ?", new Object[] {newAsyncParamRanks.toString(), stepInst.getId()});
    }

    @Override
    public void constrainAsyncParamNotYetReturned (StepInst stepInst, String paramName, char paramRank) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "constrainAsyncParamNotYetReturned", this, new Object[] {stepInst, paramName, new Character (paramRank)});
        }

        if ( isTransient (stepInst) ) {
            lpPessimistic.constrainAsyncParamNotYetReturned (stepInst, paramName, paramRank);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainAsyncParamNotYetReturned", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainAsyncParamNotYetReturned", null, o);
                }
            }

            return;
        }

        // New StepInsts, and steps that do not allow async return, get no constraint.
        Step step = stepInst.getStep();

        if ( ! (stepInst.isNew()) && step.getAllowsAsyncReturn() ) {
            // The rank character is written straight into a LIKE pattern, so the row passes only
            // while that character is absent from async_returned_params. For example, rank 'B'
            // gives LIKE '%B%', which fails once addAsyncParams has appended a 'B'.
            stepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, "(NOT (async_returned_params LIKE '%" + paramRank + "%'))",
                "Async output param '" + paramName + "' has already been returned");
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainAsyncParamNotYetReturned", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainAsyncParamNotYetReturned", null, o);
            }
        }
    }

    @Override
    public void constrainFinish (StepInst stepInst) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "constrainFinish", this, new Object[] {stepInst});
        }

        if ( isTransient (stepInst) ) {
            lpPessimistic.constrainFinish (stepInst);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainFinish", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainFinish", null, o);
                }
            }

            return;

        }

        // For async-return steps the finish constraint is added unless the in-memory status is
        // startedCN and the status attribute is among the modified attributes. For example, a
        // StepInst whose status was just set to startedCN in this session gets no constraint,
        // while one loaded already in startedCN does.
        Step step = stepInst.getStep();

        if ( step.getAllowsAsyncReturn() && (stepInst.getStatusIntern() != StepInstStatus.startedCN || ! Arrays.asList (stepInst
            .getModifiedAttributes()).contains (StepInst.statusAtrCN))) {// this means we were already started or we are
            // trying a forward operation
            if ( step.getType() == StepType.showpageCN ) {
                // Showpage steps may be finished only from a stored status of 55; other steps also
                // accept 60.
                stepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, canBeFinishedShowpageConstraintExprCN,
                    CardConstraintKind.stepInstWasNotStartedCN);
            } else {
                stepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, canBeFinishedConstraintExprCN,
                    CardConstraintKind.stepInstWasNotStartedCN);
            }
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainFinish", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainFinish", null, o);
            }
        }
    }

    //-------------------------------------------------------------
    //  flows and dependencies
    //-------------------------------------------------------------

    @Override
    public void incrInFlowBit (StepInst stepInst, Flow flow, FinishInfo finishInfo) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "incrInFlowBit", this, new Object[] {stepInst, flow, finishInfo});
        }

        // The committer is recorded before the saved check, so even the pessimistic branch sees it
        // set.
        stepInst.setCommitter (Committer.get());

        // Optimistic handling applies only when the step is volatile or the flow leads into a
        // merge step, and also the StepInst has been saved. All other cases go to the pessimistic
        // policy.
        if ( (stepInst.getStep().isVolatile() || flow.getToStep().isMerge()) && hasBeenSaved (stepInst) ) {

            int flowRank = flow.getInFlowRank();
            // A flow rank r sets bit r; rank 3, for example, adds 1L << 3 = 8. Ranks must stay
            // below 63, because a shift into bit 63 would make the long negative. The assert is
            // checked only when assertions are enabled.
            assert flowRank < 63 : "Can't handle a flow rank > 62";

            // the in flow bits are kept in a single long
            stepInst.incrInFlowBitVec (1L << flow.getInFlowRank());
            EpiSessionContext sess = EpiSessionContext.getCurrentSession();
            // Registers a session callback, so the StepInst's in-flow and dependency state is
            // checked later with this finishInfo instead of right away.
            CheckInFlowsDepsSatisfied.addCallback (sess, stepInst, finishInfo);
        } else {
            lpPessimistic.incrInFlowBit (stepInst, flow, finishInfo);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "incrInFlowBit", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "incrInFlowBit", null, o);
            }
        }
    }

    @Override
    public void incrNumPendingPrereqs (StepInst stepInst, FinishInfo finishInfo, int delta) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "incrNumPendingPrereqs", this, new Object[] {stepInst, finishInfo, new Integer (delta)});
        }

        // Only a removal of prereqs, meaning a negative delta, records the current committer.
        if ( delta < 0 ) {
            stepInst.setCommitter (Committer.get());
        }

        if ( ! hasBeenSaved (stepInst) ) {
            lpPessimistic.incrNumPendingPrereqs (stepInst, finishInfo, delta);
        } else {
            // a prereq removal may satisfy the dependencies, so check at the end
            stepInst.incrNumPendingPrereqs (delta);
            // For example, delta -1 taking the count from 1 to 0 queues the callback, while delta
            // +2 queues nothing.
            if ( delta < 0 ) {
                EpiSessionContext sess = EpiSessionContext.getCurrentSession();
                CheckInFlowsDepsSatisfied.addCallback (sess, stepInst, finishInfo);
            }
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "incrNumPendingPrereqs", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "incrNumPendingPrereqs", null, o);
            }
        }
    }

    @Override
    public void incrControlCount (ProcInstElem procInstElem, int delta) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "incrControlCount", this, new Object[] {procInstElem, new Integer (delta)});
        }

        // Only increments are accepted. Decrements go through decrControlCount, which also queues
        // the committer update for when the count reaches zero.
        assert delta >= 0;

        if ( ! hasBeenSaved (procInstElem) ) {
            lpPessimistic.incrControlCount (procInstElem, delta);
        } else {
            // A saved element changes only its own counter here; no conditional SQL is queued by
            // this method.
            procInstElem.incrControlCount (delta);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "incrControlCount", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "incrControlCount", null, o);
            }
        }
    }

    @Override
    public void decrControlCount (ProcInstElem procInstElem, FinishInfo finishInfo) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "decrControlCount", this, new Object[] {procInstElem, finishInfo});
        }

        // Convenience form that decrements by exactly one.
        decrControlCount (procInstElem, 1, finishInfo);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "decrControlCount", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "decrControlCount", null, o);
            }
        }
    }

    @Override
    public void decrControlCount (ProcInstElem procInstElem, int delta, FinishInfo finishInfo) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "decrControlCount", this, new Object[] {procInstElem, new Integer (delta), finishInfo});
        }

        // An unsaved element delegates. A saved one lowers its in-memory count by delta and then
        // queues a committer update guarded by the stored values.
        if ( ! hasBeenSaved (procInstElem) ) {
            lpPessimistic.decrControlCount (procInstElem, delta, finishInfo);
        } else {
            // update control_count, also update committer to current committer
            procInstElem.incrControlCount (-delta);
            // The committer columns are rewritten only if the stored control_count has reached 0
            // at commit. An AdHocControl additionally needs allow_create = 0, and only there is a
            // null allow_create not accepted.
            if ( procInstElem instanceof StepInst ) {

                if ( procInstElem instanceof AdHocControl ) {
                    AdHocControl ahc = (AdHocControl) procInstElem;

                    // allow_create must also be 0
                    condSetObjAtr (ahc, ProcInstElem.committerAtrCN, getCommitterCondSetExpr(), "control_count = 0 AND allow_create = 0",
                        getCommitterCondSetValues (ahc));
                    // After the committer update is queued, allow_create is registered with the
                    // transaction's readAtUpdate, the same mechanism used for step attributes
                    // elsewhere in this class.
                    readAtUpdate (ahc, AdHocControl.allowCreateAtrCN);
                } else {
                    condSetObjAtr ( (StepInst) procInstElem, ProcInstElem.committerAtrCN, getCommitterCondSetExpr(), "control_count = 0",
                        getCommitterCondSetValues (procInstElem));
                }

            } else {
                // A ProcInst uses the same control_count = 0 condition as a plain StepInst, with
                // its own committer values.
                condSetObjAtr ( (ProcInst) procInstElem, ProcInstElem.committerAtrCN, getCommitterCondSetExpr(), "control_count = 0",
                    getCommitterCondSetValues (procInstElem));
            }
            finishInfo.needTxn = true; // remember to UPDATE committer after going 0
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "decrControlCount", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "decrControlCount", null, o);
            }
        }

    }

    @Override
    public void preventAdHocCreation (AdHocControl adHocControl, FinishInfo finishInfo) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "preventAdHocCreation", this, new Object[] {adHocControl, finishInfo});
        }

        // An unsaved AdHocControl is handled entirely by the pessimistic policy, and finishInfo is
        // left to that delegate.
        if ( ! hasBeenSaved (adHocControl) ) {
            lpPessimistic.preventAdHocCreation (adHocControl, finishInfo);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "preventAdHocCreation", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "preventAdHocCreation", null, o);
                }
            }

            return;
        }

        // update allow create and committer at end

        finishInfo.needTxn = true; // remember to UPDATE committer after going 0
        // ControlCount is looked up by attribute name on the runtime class and read at update.
        // allow_create is then lowered by one in memory before the committer update is queued.
        Attribute controlCountAtr = Attribute.getAttribute (adHocControl.getClass(), "ControlCount");

        readAtUpdate (adHocControl, controlCountAtr);
        adHocControl.incrAllowCreate ( -1);

        // Unlike decrControlCount, a null allow_create also satisfies the condition here. For
        // example, control_count 0 with allow_create null updates the committer.
        condSetObjAtr (adHocControl, ProcInstElem.committerAtrCN, getCommitterCondSetExpr(),
            "control_count = 0 AND (allow_create = 0 OR allow_create is null)", getCommitterCondSetValues (adHocControl));

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "preventAdHocCreation", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "preventAdHocCreation", null, o);
            }
        }

    }

    //-------------------------------------------------------------
    //
    // ProcInst methods
    //
    //-------------------------------------------------------------

    /**
     * Constrain the root ProcInst to a root status which allows suspending.
     */
    @Override
    public void constrainForSuspend (ProcInst rootProcInst) {

        // A transient root delegates and a saved root gets a constraint. A root that is neither
        // transient nor saved gets no check at all.
        if (isTransient (rootProcInst)) {
            lpPessimistic.constrainForSuspend (rootProcInst);
        } else if (hasBeenSaved (rootProcInst)) {

            // if we are cancelling with a cancel handler, no constraint is added
            if (rootProcInst.getRootStatus() == RootProcInstStatus.cancellingCN
                && FaultInfo.isDollarVarMarkedWithACancelHandler (rootProcInst)) { return; }

            // The stored root_status must be 0, 5 or 4 at commit; any other value fails the
            // one-row assertion.
            rootProcInst.addCardinalityConstraint
                (ConstraintType.assertOneRowCN,
                 "root_status in ( 0, 5, 4) ",
                 "wrong root_status: cannot suspend a terminated root ProcInst");
        }
    }

    @Override
    public void constrainForClose (ProcInst rootProcInst) {

        if (isTransient (rootProcInst)) {
            lpPessimistic.constrainForClose (rootProcInst);
        } else if (hasBeenSaved (rootProcInst)) {
            // For close, the allowed stored root_status values are 0, 5, 4, 10 and 9.
            rootProcInst.addCardinalityConstraint
                (ConstraintType.assertOneRowCN,
                 "root_status in (0, 5, 4, 10, 9) ",
                 "wrong root_status: cannot close a cancelled root ProcInst");
        }
    }

    @Override
    public void constrainForCancel (ProcInst rootProcInst) {

        if (isTransient (rootProcInst)) {
            lpPessimistic.constrainForCancel (rootProcInst);
        } else if (hasBeenSaved (rootProcInst)) {
                // For cancel, the allowed stored root_status values are 0, 5, 4, 15 and 14.
                rootProcInst.addCardinalityConstraint
                (ConstraintType.assertOneRowCN,
                 "root_status in (0, 5, 4, 15, 14) ",
                 "wrong root_status: cannot cancel a closed root ProcInst");
        }
    }

    /**
     * Determine if the root status valid
     * @param requiredRootStatus the required root status
     */
    @Override
    public void requireRootStatus (ProcInstElem procInstElem, RootProcInstStatus requiredRootStatus, FaultInfo faultInfo) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "requireRootStatus", this, new Object[] {procInstElem, requiredRootStatus, faultInfo});
        }

        // Defaults isSuspendRequested to false.
        requireRootStatus (procInstElem, requiredRootStatus, faultInfo, false);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "requireRootStatus", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "requireRootStatus", null, o);
            }
        }
    }

    @Override
    public void requireRootStatus (ProcInstElem procInstElem, RootProcInstStatus requiredRootStatus, FaultInfo faultInfo, boolean isSuspendRequested) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "requireRootStatus", this,
                              new Object[] {procInstElem, requiredRootStatus, faultInfo, new Boolean (isSuspendRequested)});
        }

        if ( isTransient (procInstElem) ) {
            lpPessimistic.requireRootStatus (procInstElem, requiredRootStatus, faultInfo, isSuspendRequested);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "requireRootStatus", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "requireRootStatus", null, o);
                }
            }

            return;
        }

        // Workable status is not checked in the database: the element is tested in memory and an
        // exception is thrown immediately. Any other required status becomes a constraint on the
        // element's root ProcInst; a status whose value is 5, for example, gives 'root_status =
        // 5'.
        switch (requiredRootStatus.value) {
            case RootProcInstStatus.workableEnumValCN: // workable
                // Throws the factory-made unworkable exception when
                // InServerExecControllerCls.isWorkableSuspendedOrCanHan returns false for this
                // element, faultInfo and suspend flag.
                if (!InServerExecControllerCls.isWorkableSuspendedOrCanHan
                            (procInstElem, faultInfo, isSuspendRequested)) { throw
                                                                             ExceptionFactory.createUnworkableProcInstElem (procInstElem); }

                break;
            default:

                ProcInst root = procInstElem.getRootProcInst();
                root.addCardinalityConstraint (ConstraintType.assertOneRowCN, "root_status = " + requiredRootStatus.value,
                    "wrong root_status: expected '" + requiredRootStatus + "'");
                break;
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "requireRootStatus", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "requireRootStatus", null, o);
            }
        }
    }

    /**
     * Determine if the root status is valid
     * @param procInstElem the element whose root status is required
     * @param requiredRootStatus the required root status
     */
    @Override
    public void requireRootStatus (ProcInstElem procInstElem, RootProcInstStatus requiredRootStatus) {
        // Passes a null faultInfo, which reaches the workable check unchanged.
        requireRootStatus (procInstElem, requiredRootStatus, null);
    }

    /**
     * Determine if the worker is the same as the current session worker
     * @param stepInst the stepInst to check
     */
    @Override
    public void requireSameWorker (StepInst stepInst) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "requireSameWorker", this, new Object[] {stepInst});
        }

        if ( isTransient (stepInst) ) {
            lpPessimistic.requireSameWorker (stepInst);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "requireSameWorker", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "requireSameWorker", null, o);
                }
            }

            return;
        }

        // The principal name serves as the bind value for 'worker = ?' and also appears in the
        // failure message.
        String sessionWorker = EpiSessionContext.getCurrentSession().getPrincipalName();
        Transaction xa = EpiSessionContext.getCurrentSession().getTransaction();

        // only check if not new and the transaction is active
        if ( ! stepInst.isNew() && xa != null && xa.isActive() ) {
            // A null DataMap selects the overload that takes bind values. When there is no active
            // transaction to carry the constraint, the check is skipped.
            stepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, "worker = ?",
                (DataMap) null, "Current session worker '" + sessionWorker + "' does not match the stepInst worker", new Object[] {sessionWorker});
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "requireSameWorker", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "requireSameWorker", null, o);
            }
        }
    }

    /**
     * Constrain a change of the dependency logic of a StepInst
     * @param depStepInst - the StepInst whose dependency logic is changing
     * @see mellano.bpm.ProcInst
     */
    @Override
    public void constrainForDependencyLogicChange (StepInst depStepInst) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "constrainForDependencyLogicChange", this, new Object[] {depStepInst});
        }

        // A saved StepInst must have no pending prereqs and a stored status strictly between 5 and
        // 25 at commit; a stored 25, for example, fails.
        if ( hasBeenSaved (depStepInst) ) {
            depStepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN, "num_pending_prereqs = 0 and status < 25 and status > 5",
                "Cannot specify Dependencies logic after dependencies have been added or status has advanced to dependencyUnsatisfied");
        } else {
            lpPessimistic.constrainForDependencyLogicChange (depStepInst);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "constrainForDependencyLogicChange", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "constrainForDependencyLogicChange", null, o);
            }
        }
    }

    /**
     * Create a dependency between two steps: add one to the num_or_prereqs.
     * @param depStepInst - the dependent StepInst
     * @see mellano.bpm.ProcInst
     */
    @Override
    public void incrNumOrPrereqs (StepInst depStepInst) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "incrNumOrPrereqs", this, new Object[] {depStepInst});
        }

        // A persistent StepInst only bumps its in-memory OR-prereq counter by one.
        if ( isTransient (depStepInst) ) {
            lpPessimistic.incrNumOrPrereqs (depStepInst);
        } else {
            depStepInst.incrNumOrPrereqs (1);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "incrNumOrPrereqs", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "incrNumOrPrereqs", null, o);
            }
        }

    } // incrNumOrPrereqs

    // Dependency methods

    /**
     * Detaches the specified Dependency by clearing its StepInst and ProcInst references
     * @param dep - the Dependency instance being removed
     * @see mellano.bpm.Dependency
     */
    @Override
    public void depRemove (Dependency dep) {

        // The condition '1 = 1' makes the update unconditional. The four reference columns are set
        // to the string '0' with no bind values, and the private condSetObjAtr skips a transient
        // Dependency.
        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "depRemove", this, new Object[] {dep});
        }

        // set all references to 0 to mark the dependency as removed
        condSetObjAtr (dep, Dependency.isReadyAtrCN,
            "DEP_ROOT2PROC_INST = '0' ,DEP2STEP_INST = '0', PREREQ_ROOT2PROC_INST = '0', PREREQ2STEP_INST = '0'", "1 = 1",
            ArrayUtil.emptyStringArrayCN);

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "depRemove", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "depRemove", null, o);
            }
        }
    } // depRemove

    /**
     * @param dep - the Dependency object which is to be ignored
     * @param depStepInst - the dependent StepInst, which contains the dependency
     * @param finishInfo - misc commit state
     * @see mellano.bpm.Dependency
     */
    @Override
    public void depIgnore (Dependency dep, StepInst depStepInst, FinishInfo finishInfo) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "depIgnore", this, new Object[] {dep, depStepInst, finishInfo});
        }

        // A transient StepInst is handled entirely by the pessimistic policy.
        if ( isTransient (depStepInst) ) {
            lpPessimistic.depIgnore (dep, depStepInst, finishInfo);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "depIgnore", null);
            }

            return;
        }

        // Set before any update is queued, so the caller learns that a transaction is needed for
        // the conditional updates below.
        finishInfo.needTxn = true;
        StepInstStatus depStatus = dep.getDependentStatus();
        EpiSessionContext session = EpiSessionContext.getCurrentSession();

        // When the dependent status is availableCN, the dependency lowers num_pending_prereqs; for
        // any other dependent status it lowers control_count instead.
        if (depStatus == StepInstStatus.availableCN) {
            if (isOrDependency (depStepInst)) {
                // With OR logic the in-memory OR count drops first. The SQL decrement then applies
                // only while the stored num_or_prereqs is 0 and some not-ready dependency still
                // targets this row.
                depStepInst.incrNumOrPrereqs ( -1);
                condSetObjAtr
                    (depStepInst,
                     null,
                     "num_pending_prereqs = num_pending_prereqs - 1",
                     "num_or_prereqs = 0 AND EXISTS ( SELECT objid FROM " + DbUtil.dependencyTableActiveCN +
                     " dep WHERE dep.dep2step_inst = " +
                     DbUtil.stepInstTableActiveCN + ".objid AND dep.is_ready = 0)",
                     ArrayUtil.emptyStringArrayCN);
            }
            else {
                // Without OR logic, only the not-ready dependency check guards the decrement.
                condSetObjAtr
                    (depStepInst,
                     null,
                     "num_pending_prereqs = num_pending_prereqs - 1",
                     "EXISTS ( SELECT objid FROM " + DbUtil.dependencyTableActiveCN +
                     " dep WHERE dep.dep2step_inst = " +
                     DbUtil.stepInstTableActiveCN + ".objid AND dep.is_ready = 0)",
                     ArrayUtil.emptyStringArrayCN);
            }
            // Takes the committer when the stored status equals dependencyUnsatisfiedEnumValCN and
            // no prereqs remain. The status value is placed last in the bind array because its
            // placeholder follows those of the set clause.
            condSetObjAtr (depStepInst, null, getCommitterCondSetExpr(), "status = ? AND num_pending_prereqs = 0",
                getCommitterCondSetValues (depStepInst, String.valueOf(StepInstStatus.dependencyUnsatisfiedEnumValCN)));
            CheckInFlowsDepsSatisfied.addCallback (session, depStepInst, finishInfo);
        } else {
            condSetObjAtr	(depStepInst,
                             null,
                             "control_count = control_count - 1",
                             "EXISTS ( SELECT objid FROM " + DbUtil.dependencyTableActiveCN +
                             " dep WHERE dep.dep2step_inst = " +
                             DbUtil.stepInstTableActiveCN + ".objid AND dep.is_ready = 0)",
                             ArrayUtil.emptyStringArrayCN);
            // Takes the committer when the status equals returnPendingEnumValCN and control_count
            // has reached 0. The control count is then read at update.
            condSetObjAtr (depStepInst, null, getCommitterCondSetExpr(), "status = ? AND control_count = 0",
                getCommitterCondSetValues (depStepInst, String.valueOf(StepInstStatus.returnPendingEnumValCN)));

            // read at update control count for possible completion
            readAtrsAtUpdate (depStepInst, new Attribute[] {StepInst.controlCountAtrCN});
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "depIgnore", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "depIgnore", null, o);
            }
        }

    } // depIgnore

    /**
     * determines if the step with the prereqs uses "or" dependency logic
     * @param depStepInst - the step with the prereqs
     * @see mellano.bpm.Dependency
     */
    @Override
    public boolean isOrDependency (StepInst depStepInst) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "isOrDependency", this, new Object[] {depStepInst});
        }

        // unsaved objects are delegated to the pessimistic policy
        if (!hasBeenSaved (depStepInst)) {
            boolean orDependency = lpPessimistic.isOrDependency (depStepInst);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "isOrDependency", null, orDependency);
            }

            return orDependency;
        }
        // The answer comes from the in-memory logic type, and the constraint below ties it to the
        // stored row. When OR logic is reported, num_or_prereqs must differ from Integer.MIN_VALUE
        // (-2147483648); otherwise it must equal that value, or the commit fails.
        boolean retval = depStepInst.getDependencyLogicType() == DependencyLogicType.availUsesOrCN;

        // in case the dependency logic has changed concurrently, the constraint fails
        depStepInst.addCardinalityConstraint (ConstraintType.assertOneRowCN,
					      "num_or_prereqs " +
					      (retval ? "<> " : "= ") +
					      Integer.MIN_VALUE,
					      depStepInst.toString() + " is_or_dependency changed during add of new dependency");

        boolean z = retval;

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "isOrDependency", null, z);
        }

        return z;
    } // isOrDependency

    @Override
    public BpmQueryId appendRecoverStepInstSubQueries (String deadNodeName, String committerThread, String rootStat, List subQueries, List bindAtrs) throws
        Exception {

        // optimistic will use deadNodeName as committer

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "appendRecoverStepInstSubQueries", this,
                              new Object[] {deadNodeName, committerThread, rootStat, subQueries, bindAtrs});
        }

        // sqlBuf holds the execution-domain filter appended to every subquery: one 'p.EXEC_DOMAIN
        // like ?' per local prefix, joined by or. For example, two prefixes give ' and (
        // p.EXEC_DOMAIN like ? or  p.EXEC_DOMAIN like ?) '.
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append (" and ( ");

        String[] edPrefixes = ExecutionDomainFactory.get().getLocalPrefixesFilter();
        String or = "";

        for (int i = 0; i < edPrefixes.length; i++) { // for each prefix generate a like
            sqlBuf.append (or + " p.EXEC_DOMAIN like ?");
            or = " or ";
        }
        sqlBuf.append (") ");

        // available stepInsts with in flow bits set
        subQueries.add ("from " + DbUtil.stepInstTableActiveCN + " s, " + DbUtil.procInstTableActiveCN + " p" +
                        " where p.root_status in ( " + rootStat + ")" +
                        " and s.root2proc_inst = p.objid" +
                        " and s.committer = ?" +
                        (committerThread == null ? "" : " AND s.committer_thread = ?") +
                        " and s.status = " + 20 +
                        " and s.inflow_bits <> 0 " + sqlBuf.toString());
        // Bind values are appended in placeholder order for each subquery: the dead node name for
        // s.committer, then the committer thread only when the thread clause was added, then one
        // value per prefix. bindAtrs is shared by all four subqueries, so this order has to follow
        // the SQL exactly.
        bindAtrs.add (deadNodeName);
	if (committerThread!=null) { bindAtrs.add (committerThread); }
        bindEdPrefixes (edPrefixes, bindAtrs);

        // dependency unsatisfied stepInsts without pending prereqs
        subQueries.add ("from " + DbUtil.stepInstTableActiveCN + " s, " + DbUtil.procInstTableActiveCN + " p" +
                        " where p.root_status in ( " + rootStat + ")" +
                        " and s.root2proc_inst = p.objid " +
                        " and s.committer = ?" +
                        (committerThread == null ? "" : " AND s.committer_thread = ?") +
                        " and s.num_pending_prereqs = 0" +
                        " and s.status = " + 25 + " " +
                        sqlBuf.toString());
        // Second subquery: StepInsts in status 25 with no pending prereqs, bound the same way.
        bindAtrs.add (deadNodeName);
	if (committerThread!=null) { bindAtrs.add (committerThread); }
        bindEdPrefixes (edPrefixes, bindAtrs);

        // control satisfied stepInsts with zero control count
        subQueries.add ("from " + DbUtil.stepInstTableActiveCN + " s, " + DbUtil.procInstTableActiveCN + " p" +
                        " where p.root_status in ( " + rootStat + ")" +
                        " and s.root2proc_inst = p.objid" +
                        " and s.committer = ?" +
                        (committerThread == null ? "" : " AND s.committer_thread = ?") +
                        " and s.control_count = 0" +
                        " and (s.allow_create <= 0 or s.allow_create is null) " +
                        " and s.status = " + 60 + " " +
                        sqlBuf.toString());
        // Third subquery: status 60 with control_count 0 and an allow_create of at most 0 or null.
        bindAtrs.add (deadNodeName);
	if (committerThread!=null) { bindAtrs.add (committerThread); }
        bindEdPrefixes (edPrefixes, bindAtrs);

        // available stepInsts which begin an iterated sub ProcInst
        subQueries.add ("from " + DbUtil.stepInstTableActiveCN + " s, " + DbUtil.procInstTableActiveCN + " p, " + DbUtil.procInstTableActiveCN +
                        " psubstepinstkid" + " where p.root_status in ( " + rootStat + ")" +
                        " and s.root2proc_inst = p.objid" +
                        " and s.committer = ?" +
                        (committerThread == null ? "" : " AND s.committer_thread = ?") +
                        " and s.status = " + 20 +
                        " and psubstepinstkid.iter_ctl2step_inst is not null" +
                        " and psubstepinstkid.begin2step_inst = s.objid " + sqlBuf.toString());
        // Fourth subquery: status 20 StepInsts that are the begin2step_inst of a ProcInst with
        // iter_ctl2step_inst set, joined through the extra psubstepinstkid alias.
        bindAtrs.add (deadNodeName);
        // The returned id depends only on whether a committer thread was given: the startup id
        // without one, the fault id with one.
        BpmQueryId retval = BpmQueryId.startupStepInstOptimisticQueryCN;
        if (committerThread!=null) { bindAtrs.add (committerThread);retval=BpmQueryId.faultStepInstOptimisticQueryCN;}
        bindEdPrefixes (edPrefixes, bindAtrs);

        BpmQueryId id = retval;

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "appendRecoverStepInstSubQueries", null, id);
        }

        return id;
    } // appendRecoverStepInstSubQueries

    @Override
    public BpmQueryId appendRecoverProcInstSubQueries (String deadNodeName, String committerThread, String rootStat, List subQueries, List bindAtrs) throws
        Exception {

        // optimistic will use deadNodeName as committer

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "appendRecoverProcInstSubQueries", this,
                              new Object[] {deadNodeName, committerThread, rootStat, subQueries, bindAtrs});
        }

        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append (" and ( ");

        String[] edPrefixes = ExecutionDomainFactory.get().getLocalPrefixesFilter();
        String or = "";

        for (int i = 0; i < edPrefixes.length; i++) { // for each prefix generate a like
            sqlBuf.append (or + " p.EXEC_DOMAIN like ?");
            or = " or ";
        }
        sqlBuf.append (") ");

        // First ProcInst subquery: status 5 rows with control_count 0, in the given root statuses
        // and owned by the dead node's committer.
        String additionalProcInstQuery = "from " + DbUtil.procInstTableActiveCN + " p" +
            " where p.root_status in ( " + rootStat + ")" +
            " and p.committer = ?" +
            (committerThread == null ? "" : " AND p.committer_thread = ?") +
            " and p.status = " + 5 +
            " and p.control_count = 0" +
            sqlBuf.toString();

        subQueries.add (additionalProcInstQuery);
        bindAtrs.add (deadNodeName);
	if (committerThread!=null) { bindAtrs.add (committerThread); }
        bindEdPrefixes (edPrefixes, bindAtrs);

        // root ProcInsts in a transitional root status
        additionalProcInstQuery = "from " + DbUtil.procInstTableActiveCN + " p" +
            " where p.root_status in ( " + 14 + ", " + 9 + ", " + 4 + ")" +
            " and p.committer = ?" +
            (committerThread == null ? "" : " AND p.committer_thread = ?") +
            sqlBuf.toString();

        // This subquery ignores rootStat and fixes root_status to 14, 9 or 4. Its binds follow the
        // same committer, thread, prefixes order, and the query id is chosen as in the StepInst
        // variant.
        subQueries.add (additionalProcInstQuery);
        bindAtrs.add (deadNodeName);
        BpmQueryId retval = BpmQueryId.startupProcInstOptimisticQueryCN;
        if (committerThread!=null) { bindAtrs.add (committerThread);retval=BpmQueryId.faultProcInstOptimisticQueryCN;}
        bindEdPrefixes (edPrefixes, bindAtrs);

        BpmQueryId id = retval;

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "appendRecoverProcInstSubQueries", null, id);
        }

        return id;
    } // appendRecoverProcInstSubQueries

    /**
     * Increment the callback indicator (if not found to already be set).
     * @param procInst - the ProcInst whose callback's are interesting
     * @param rootProcInst - rootProcInst of procInst
     * @param updateRoot - if true, also update the callback indicator of the root ProcInst
     * @see mellano.bpm.ProcInst
     */
    @Override
    public void updateCallbackInd (ProcInst procInst, ProcInst rootProcInst, boolean updateRoot) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "updateCallbackInd", this, new Object[] {procInst, rootProcInst, new Boolean (updateRoot)});
        }

        // A transient ProcInst delegates. For a persistent one, the requireRootStatus call with
        // workableCN below is checked in memory and may throw before any indicator changes.
        if ( isTransient (procInst) ) {
            lpPessimistic.updateCallbackInd (procInst, rootProcInst, updateRoot);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                if ( true || true ) {
                    Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "updateCallbackInd", null);
                } else {
                    Object o = null;
                    Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "updateCallbackInd", null, o);
                }
            }

            return;
        }

        // need the root to be workable
        requireRootStatus (procInst, RootProcInstStatus.workableCN);

        // bit 0b01 marks the procInst itself, bit 0b10 marks the root
        int cb = procInst.getCallbackIndicator();
        // The in-memory and SQL updates mirror each other: the procInst's own bit (1) is added
        // only from 0 or 2. For example, 2 becomes 3, while 1 or 3 stays unchanged, and the row is
        // incremented under the same 'callback_ind = 0 or callback_ind = 2' condition.
        if ((cb == 0) || (cb == 0b10)) { procInst.setCallbackIndicator (cb + 0b01); }
        condSetObjAtr (procInst, ProcInst.callbackIndAtrCN, "callback_ind = callback_ind + 1",
            "callback_ind = 0 or callback_ind = 2", ArrayUtil.emptyStringArrayCN);

        // The root update is skipped when procInst is the root object itself.
        if (updateRoot && procInst != rootProcInst) { // optimization: no need for another update if procInst == rootProcInst

            int rootcb = rootProcInst.getCallbackIndicator();

            // The root bit (2) is added only when the root's value is below 2; for example, 1
            // becomes 3, while 2 or 3 stays unchanged. The SQL condition 'callback_ind < 2'
            // matches this.
            if (rootcb < 0b10) { rootProcInst.setCallbackIndicator (rootcb + 0b10); }
            condSetObjAtr (rootProcInst, ProcInst.callbackIndAtrCN, "callback_ind = callback_ind + 2",
                "callback_ind < 2", ArrayUtil.emptyStringArrayCN);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "updateCallbackInd", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "updateCallbackInd", null, o);
            }
        }

    } // updateCallbackInd

    /**
     * Get the callback indicator value.
     * @return this ProcInsts callback ind field
     * @see mellano.bpm.ProcInst
     */
    @Override
    public int getCallbackInd (ProcInst procInst) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "getCallbackInd", this, new Object[] {procInst});
        }

        // Reads only the in-memory field, with no database read and no transient check.
        int callbackIndicator = procInst.getCallbackIndicator();

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "getCallbackInd", null, callbackIndicator);
        }

        return callbackIndicator;
    }

    /**
     * Decrement the callback indicator.
     */
    @Override
    public void decrCallbackInd (ProcInst procInst) {

        if (isTransient (procInst)) {
            lpPessimistic.decrCallbackInd (procInst);
            return;
        }

        // Lowers the in-memory value by 1 in every case, while the row is decremented only when it
        // holds 1 or 3, that is, while the procInst's own bit is set.
        procInst.setCallbackIndicator (procInst.getCallbackIndicator() - 0b1);
        condSetObjAtr (procInst, ProcInst.callbackIndAtrCN, "callback_ind = callback_ind - 1",
            "callback_ind = 1 or callback_ind = 3", ArrayUtil.emptyStringArrayCN);
    } // decrCallbackInd

    //-----------------------------------------------------------------------------
    //
    // helper factory methods
    //
    //-----------------------------------------------------------------------------

    /**
     * create stepInst status keeper in the beginning of engine's work
     * @throws SingletonAlreadySetException if was set before
     */
    @Override
    public void initStatusKeeper() throws SingletonAlreadySetException {
        // Installs the StatusKeeper singleton; it pairs with uninitStatusKeeper, which sets the
        // factory back to null.
        StatusKeeper.init();
    }

    /**
     * deregister the status keeper at the end
     */
    @Override
    public void uninitStatusKeeper() {
        StatusKeeperFactory.setNull();
    }

    /**
     * checks if the stepInst is a bad status to set in the dependencies
     * @param depInfo - DependencyCreateInfo instance
     * @return true if prereq is not finished and false otherwise
     */
    @Override
    public boolean isBadStatusForDependency (DependencyCreateInfo depInfo) {
        // Any prereq status other than finishedCN counts as bad; a started prereq, for example,
        // returns true.
        return depInfo.prereqStatus != StepInstStatus.finishedCN;
    } // isBadStatusForDependency

    /**
     * determines if hasDependent can be set in dependency deletion.
     * @param prereqStepInst - the prereq stepInst
     * @return For optimistic return false.
     */
    @Override
    public boolean canSetHasDependentForDepRemove (StepInst prereqStepInst) {
        return false;
    } // canSetHasDependentForDepRemove

    /**
     * handles the recoverable ProcInsts and StepInsts which are results of running recover queries
     * @param queryResult - the result produced via running the query
     * @param rootProcInstSet - the set which is supposed to gather all the root ProcInsts
     */
    @Override
    public void handleRecoverQueryResults (List queryResult, Set rootProcInstSet) {
        // optimistic- do nothing
    } // handleRecoverQueryResults

    //-----------------------------------------------------------------------------
    //
    // LockPolicyAtEndCallback
    //
    //-----------------------------------------------------------------------------

    /**
     * determine if the passed element has an attached transaction
     * @param instElem - the element to check
     * @return false if the object is transient and true otherwise
     */
    @Override
    public boolean hasTransaction (ProcInstElem instElem) {
        if(isTransient (instElem)) {
            return false; // transient objects aren't DB-bound
        } else {
            return true;
        }
    } // hasTransaction

    /**
     * Updates the root status of the status keeper holder for this rootProcInst.
     * @param rootProcInst - RootProcInst for which to update holder
     */
    @Override
    public void updateWorkabilityHolder (ProcInst rootProcInst) {
        // getOrCreateHolder adds a holder for this root if none exists, then the object's internal
        // root status is copied into it.
        ProcInstWorkabilityHolder wh = StatusKeeperFactory.get().getOrCreateHolder (rootProcInst);
        wh.setRootStatus (rootProcInst.getRootStatusIntern());
    } // updateWorkabilityHolder

    @Override
    public void notifyStatusKeeper (RootProcInstStatus newStatus, ProcInst rootProcInst, boolean isResume) {
        if (Tracer.allowTracingCN && log.canLogVerbose()) {
	    Tracer.logBefore
	      (log, "mellano.bpm.LockPolicyOptimistic",
	       "notifyStatusKeeper", this,
	       new Object[] {newStatus, rootProcInst,
			     new Boolean (isResume)});
	}

        // Transient and new roots are not tracked. Cancelled, cancelling, suspended, suspending
        // and closed statuses, and any resume, pass the whole root to cancelCloseResumeOrSuspend.
        // Every other status just updates the stored value by id.
        if ((! rootProcInst.isTransient()) && (! rootProcInst.isNew())) {
	    if ((newStatus == RootProcInstStatus.cancelledCN
		 || newStatus == RootProcInstStatus.cancellingCN)
		||
		(newStatus == RootProcInstStatus.suspendedCN
		 || newStatus == RootProcInstStatus.suspendingCN)
		||
		newStatus == RootProcInstStatus.closedCN
		||
		isResume) {
		StatusKeeperFactory.get().cancelCloseResumeOrSuspend (rootProcInst);
	    } else {
		StatusKeeperFactory.get().update (rootProcInst.getId(), newStatus);
	    }
	}

        if (Tracer.allowTracingCN && log.canLogVerbose()) {
            if (true||false) {
                Tracer.logAfterVoid
		  (log, "mellano.bpm.LockPolicyOptimistic",
		   "notifyStatusKeeper", null);
            } else {
                Object o = null;
                Tracer.logAfter
		  (log, "mellano.bpm.LockPolicyOptimistic",
		   "notifyStatusKeeper", null, o);
            }
        }
    } // notifyStatusKeeper

    @Override
    public boolean isValidForSuspend (RendDepSuspAffects rendDepAffects) {
        // Every affect value except ignoreCN is valid.
        return rendDepAffects != RendDepSuspAffects.ignoreCN;
    } // isValidForSuspend

    /**
     * Optimistic does not set the callback indicator here.
     */
    @Override
    public void setCallbackInd(ProcInst procInst, int val) {
    } // setCallbackInd

    /** optimistic returns false */
    @Override
    public boolean isRendezvousValid() {
        return false;
    } // isRendezvousValid


    @Override
    public boolean mustSetStepIsVolatile() {
        return false;
    }

    @Override
    public boolean allowAvailDependencies() {
        return false;
    }

    // optimistic specific - we can set the flow bit directly
    @Override
    public void setOutFlowBitTrue (StepInst stepInst, Flow flow) {
        // Sets the bit on the StepInst directly, with no transient or saved check.
        stepInst.setOutFlowBitTrue (flow);
    }

    @Override
    public boolean isOptimistic ()  {
        return true;
    }

    @Override
    public void pessimisticStartAtPriorFinish (StepInst stepInst) {
        // optimistic doesn't need it
    }

    // here no transient checks and log traces required - since this is a rare trivial method
    @Override
    public void setCommiterOnProcInst (ProcInst procInst) {
        procInst.setCommitter (Committer.get());
    }

    @Override
    public boolean requireStepInstStatus (StepInst stepInst, boolean justTesting) throws EpiIllegalStateException {
        // A persistent StepInst outside test mode gets a stored-status check of 50 through 55, and
        // true is returned at once. A transient StepInst and any justTesting call are answered by
        // the pessimistic policy.
        if (! isTransient (stepInst) && ! justTesting) {
            stepInst.addCardinalityConstraint
                (ConstraintType.assertOneRowCN,
                 "status <= 55 and status >= 50",
                 "wrong StepInst status: " +
                 "expected 'less or equal to started and bigger or equal to available'");
            return true;
        } else {
            return lpPessimistic.requireStepInstStatus (stepInst,justTesting);
        }
    } // requireStepInstStatus

    @Override
    public boolean backApiRestrictions
        (StepInst stepInst, boolean checkIfPossible) throws EpiIllegalStateException {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "backApiRestrictions", this,
                              new Object[] {stepInst, new Boolean (checkIfPossible)});
        }

        // A checkIfPossible request goes to the pessimistic policy even for a persistent StepInst,
        // as does any transient StepInst.
        if (isTransient (stepInst) || checkIfPossible) {
            boolean backApiRestrictions = lpPessimistic.backApiRestrictions (stepInst, checkIfPossible);

            if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "backApiRestrictions", null, backApiRestrictions);
            }

            return backApiRestrictions;
        }
        // Only volatile steps get the three constraints; a non-volatile step returns true with
        // nothing added.
        if ( stepInst.getStep().isVolatile() ) {
            stepInst.addCardinalityConstraint
                (ConstraintType.assertOneRowCN,
                 "has_rend = 0",
                 "StepInst[" + stepInst.getId().toString() +
                 "] is part of a Rendezvous. Back is not allowed");
            stepInst.addCardinalityConstraint
                (ConstraintType.assertOneRowCN,
                 "has_dependents = 0",
                 "StepInst[" + stepInst.getId().toString() +
                 "] is a source of a Dependency. Back is not allowed");
            // This is a zero-row assertion: the commit fails if any dependency row names this
            // StepInst as dep2step_inst. The id is quoted into the SQL text instead of being
            // bound.
            stepInst.addCardinalityConstraint
                (ConstraintType.assertZeroRowsCN,
                 "EXISTS ( SELECT dep2step_inst FROM " + DbUtil.dependencyTableActiveCN +
                 " WHERE dep2step_inst = '" + stepInst.getId().toString() + "')",
                 "StepInst[" + stepInst.getId().toString() +
                 "] is a target of a Dependency. Back is not allowed");
        }

        boolean z = true;

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "backApiRestrictions", null, z);
        }

        return z;
    } // backApiRestrictions

    @Override
    public void compareStatus (ProcInst procI, RootProcInstStatus status) throws EpiIllegalStateException {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "compareStatus", this, new Object[] {procI, status});
        }

        if (isTransient (procI)) {

            lpPessimistic.compareStatus (procI, status);

        } else {

            String val;

            // Adds ROOT_STATUS != status, so the commit fails when the stored root status equals
            // the given one. The verb in the message is 'close' for cancelledCN and 'cancel' for
            // any other status.
            if (status == RootProcInstStatus.cancelledCN) {
                val = "close";
            } else {
                val = "cancel";
            }

            procI.addCardinalityConstraint (ConstraintType.assertOneRowCN,
					    "ROOT_STATUS != " + status.getValue(),
					    "ProcInst[" + procI.getId().toString() + "] has status " +
					    status.toString() + ", " + val + " is not allowed");
        }
	if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
	    if ( true || true ) {
		Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "compareStatus", null);
	    } else {
		Object o = null;
		Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "compareStatus", null, o);
	    }
	}
    } // compareStatus

    private void bindEdPrefixes (String[] edPrefixes, List bindAtrs) {

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            Tracer.logBefore (log, "mellano.bpm.LockPolicyOptimistic", "bindEdPrefixes", this, new Object[] {edPrefixes, bindAtrs});
        }

        // Values are added in prefix order, matching the order of the LIKE placeholders built from
        // the same array.
        for (int i = 0; i < edPrefixes.length; i++) { // one bind value for each prefix
            bindAtrs.add (edPrefixes[i]);
        }

        if ( Tracer.allowTracingCN && log.canLogVerbose() ) {
            if ( true || true ) {
                Tracer.logAfterVoid (log, "mellano.bpm.LockPolicyOptimistic", "bindEdPrefixes", null);
            } else {
                Object o = null;
                Tracer.logAfter (log, "mellano.bpm.LockPolicyOptimistic", "bindEdPrefixes", null, o);
            }
        }
    } // bindEdPrefixes

    @Override
    public void updateRootStatusesForShutdown() {
        StatusKeeperFactory.get().updateRootStatusesForShutdown();
    }

    @Override
    public void startTransactionToMatchOriginalState (boolean wasStarted) {
        // Restarts the session transaction only if the caller had one running and it is no longer
        // active. When wasStarted is false nothing is touched, not even an active transaction.
        if (wasStarted) {
            Transaction xa = EpiSessionContext.getCurrentSession().getTransaction();
	    if (!xa.isActive()) { xa.start(); }
        }
    }

    @Override
    public void commitBeginAtMakeAvail (StepInst stepInst, FinishInfo finishInfo) {
        // A saved volatile StepInst whose in-flow step has no in flows requests a transaction and
        // queues the in-flow and dependency callback directly.
        if (hasBeenSaved (stepInst) &&
	    stepInst.getInFlowStep().getInFlows().length == 0 &&
	    stepInst.getStep().isVolatile()) {
	    finishInfo.needTxn = true;
	    EpiSessionContext sess = EpiSessionContext.getCurrentSession();
	    CheckInFlowsDepsSatisfied.addCallback (sess, stepInst, finishInfo);
        }
	// Separately, every non-transient, non-new StepInst gets a 'stored status below 50'
	// constraint, including one that took the branch above.
	if (!isTransient (stepInst) && !stepInst.isNew()) {
	    stepInst.addCardinalityConstraint
		(ConstraintType.assertOneRowCN,
		 "status < 50",
		 "Cannot make available because its status is past available already");
        }
    }

    @Override
    public RootProcInstStatus lockPolicyGetRootStatus (ProcInstElem pie) {
        // A transient root answers from the object's internal root status. A persistent one
        // answers from its StatusKeeper holder, which is created on first use.
        ProcInst rootProcInst = pie.getRootProcInst();
	RootProcInstStatus retval = rootProcInst.getRootStatusIntern();
            if (! isTransient (rootProcInst)) {
                retval = StatusKeeperFactory.get().getOrCreateHolder (rootProcInst).getRootStatus();
	    }
        return retval;
    } // lockPolicyGetRootStatus

    // returns false if the root status became workable concurrently
    @Override
    public boolean ensureRootProcInstRemainsNonWorkable (ProcInst rootProcInst) throws TransactionException {
        // The constraint is added before committing, so the commit itself tests that the stored
        // root_status is still non-zero.
        rootProcInst.addCardinalityConstraint
						(ConstraintType.assertOneRowCN,
						 "root_status <> 0",
						 "Root status remained non workable");
        LogManager logMgr = LogManagerFactory.get();
	// Exception logging is turned off for the commit and the previous setting is restored in
	// finally, so a constraint failure here is not logged.
	boolean suppress = logMgr.setExceptionLoggingSuppressed (true);
        try {
            // A CardinalityConstraintException means the stored status changed; the root is then
            // refreshed and false is returned. Other exceptions propagate after the logging flag
            // is restored.
            lpPessimistic.commitTxnEvenIfTransient (CommitReason.rootProcInstStatusNotWorkableOnRunStepInstJobCN);
	    return true;
        } catch (CardinalityConstraintException cce) {
	    // the root status has changed - reload the root ProcInst
	    rootProcInst.refresh (true);
	    return false;
        } finally {
            logMgr.setExceptionLoggingSuppressed(suppress);
        }
    } // ensureRootProcInstRemainsNonWorkable

    @Override
    public void pruneStepsInstsWhenRootStatusNotSuitable (List availStepInsts) {

	// Starts as the shared immutable empty list and is replaced by an ArrayList only when the
	// first StepInst needs routing, so nothing is allocated when none does.
	List routedToJms = Collections.EMPTY_LIST;
        int numA = availStepInsts.size();
	for (int a=0; a<numA; a++) {
	    StepInst stepInst = (StepInst) availStepInsts.get(a);
	    if (!InServerExecControllerCls.isWorkableOrCanHan (stepInst)) {
		// Every non-workable StepInst is removed from the list; only those that
		// routeNonWorkableToJms accepts are collected for JMS processing.
		if (routeNonWorkableToJms (stepInst)) {
		    if (routedToJms.isEmpty ()) {
			routedToJms = new ArrayList (numA);
		    }
		    routedToJms.add (stepInst);
		}
		// Removing at index a and then decrementing a keeps the loop on the element that moved
		// into that slot. For example, with [A, B, C] and B removed at index 1, a drops to 0, the
		// loop moves it back to 1, and C is examined with numA now 2.
		availStepInsts.remove (a--);
		numA -= 1;
	    }
	}
	if (! routedToJms.isEmpty ()) {
	    // The collected StepInsts are handed over in a single call after the loop, with null as
	    // the second argument.
	    InServerExecControllerFactory.get().processAvailableJmsStepInsts
		(routedToJms, null);
	}
    } // pruneStepsInstsWhenRootStatusNotSuitable

    @Override
    public void handlingNonWorkable (ProcInst rootProcInst) {
	// Marks this root as the one the current thread is handling, so its own StepInsts are not
	// routed to JMS.
	setNonWorkable (rootProcInst);
    } // handlingNonWorkable

    @Override
    public void handlingWorkable (ProcInst rootProcInst) {
	// Clears the marker only if it still refers to this exact root object; any other marker is
	// left in place.
	if (s_nonWorkableRoot.get () == rootProcInst) {
	    setNonWorkable (null);
	}
    } // handlingWorkable

    @Override
    public void handlingFaultRecovery (boolean val) {
	// true stores the shared fault-recovery sentinel, while false clears the marker.
	setNonWorkable (val ? faultReoveryCN : null);
    } // handlingFaultRecovery

    private static void setNonWorkable (Object obj) {
	// A non-null value is registered with the current session's manageThreadLocal; clearing to
	// null skips the session call.
	s_nonWorkableRoot.set (obj);
	if (obj != null) {
            EpiSessionContext session = EpiSessionContext.getCurrentSession();
	    session.manageThreadLocal (s_nonWorkableRoot);
	}
    } // setNonWorkable

    
    private static boolean routeNonWorkableToJms (StepInst stepInst) {
	// Transient StepInsts are never routed. Any other StepInst is routed unless the thread is in
	// fault recovery or is handling exactly this StepInst's root, compared by identity. With no
	// marker set, every non-transient StepInst is routed.
	if (stepInst.isTransient ()) { return false; }

	Object nonWorkable = s_nonWorkableRoot.get ();
	return (nonWorkable != faultReoveryCN &&
		nonWorkable != stepInst.getRootProcInst ());
    }

    /**
     * Per-thread marker holding the root ProcInst being handled, the fault-recovery sentinel, or
     * null.
     */
    private static final ThreadLocal s_nonWorkableRoot = new ThreadLocal ();
    /**
     * Sentinel compared only by identity, so it never equals any ProcInst.
     */
    private static final Object faultReoveryCN = new Object ();

    //-----------------------------------------------------------------------------
    //
    // recovery stuff
    //
    //-----------------------------------------------------------------------------

    private static String getCommitterCondSetExpr () {
	// Gives three placeholders when recovery is set and two otherwise. The arrays from
	// getCommitterCondSetValues must supply the same count, in the same order, ahead of any
	// condition value.
	if (RecoveryFactory.isSet()) {
	    return "committer = ?, committer_thread = ?, committer_run = ?";
	} else {
	    return "committer = ?, committer_thread = ?";
	}
    } // getCommitterCondSetExpr
    
    private static Object[] getCommitterCondSetValues (ProcInstElem elem) {
	// The array length follows getCommitterRun: a non-null run adds a third value, giving
	// [committer, threadLabel, run] instead of [committer, threadLabel].
	Integer committerRun = RecoveryFactory.getCommitterRun ();
	if (committerRun != null) {
	    return new Object[]
	      { Committer.get(),
		ThreadFaultInfo.committerWasMaybeSetGetThreadLabel (elem),
		committerRun };
	} else {
	    return  new Object[]
	      { Committer.get(),
		ThreadFaultInfo.committerWasMaybeSetGetThreadLabel (elem) };
	}
    } // getCommitterCondSetValues

    private static Object[] getCommitterCondSetValues (ProcInstElem elem, String value) {
	// Same as the one-argument form, with value appended last to fill the single '?' in a
	// condition such as depIgnore's 'status = ?'.
	Integer committerRun = RecoveryFactory.getCommitterRun ();
	if (committerRun != null) {
	    return new Object[]
	      { Committer.get(),
		ThreadFaultInfo.committerWasMaybeSetGetThreadLabel (elem),
		committerRun,
		value };
	} else {
	    return  new Object[]
	      { Committer.get(),
		ThreadFaultInfo.committerWasMaybeSetGetThreadLabel (elem),
		value };
	}
    } // getCommitterCondSetValues

    @Override
    public int getRecoveryScanMode () { return 2; }

    @Override
    public BpmQueryId getRecoveryProcInstQueryId (boolean legacy) {
        // The legacy flag selects the legacy optimistic ProcInst recovery query id; otherwise the
        // current one is used.
        return
	    legacy
	    ? BpmQueryId.legacyRecoveryProcInstOptimisticQueryCN
	    : BpmQueryId.recoveryProcInstOptimisticQueryCN;
    } // getRecoveryProcInstQueryId

    @Override
    public BpmQueryId getRecoveryStepInstQueryId (boolean legacy) {
        return
	    legacy
	    ? BpmQueryId.legacyRecoveryStepInstOptimisticQueryCN
	    : BpmQueryId.recoveryStepInstOptimisticQueryCN;
    } // getRecoveryStepInstQueryId

    /**
     * ProcInst recovery where clauses. Index 0 finds status 5 rows with control_count 0 in root
     * status 0 or 14, and index 1 finds roots in root status 14, 9 or 4. Their order lines up with
     * the two entries returned by getProcInstRecoveryHints and getProcInstAdditionalTables.
     */
    private static final String procInstRecoveryControlCountQueryCN =
	"p.root_status in ( 0, 14) and p.status = 5 and p.control_count = 0";
    private static final String procInstRecoveryTransitionQueryCN =
	"p.root_status in ( 14, 9, 4)";
    private static final String procInstRecoveryQueryCN[] = { procInstRecoveryControlCountQueryCN, procInstRecoveryTransitionQueryCN };

    @Override
    public String[][] getProcInstRecoveryHints (DbType dbType) {
        // Returns one empty hint array per ProcInst where clause, whatever the database type.
        return new String[][]{{}, {}};
    } // getProcInstRecoveryHints
    
    @Override
    public String[] getProcInstRecoveryWhereClauses () {
        return procInstRecoveryQueryCN;
    } // getProcInstRecoveryWhereClauses

    @Override
    public String[][] getProcInstAdditionalTables () {
        return new String[][]{{}, {}};
    } // getProcInstAdditionalTables

    /**
     * These StepInst recovery clauses mirror the four subqueries of
     * appendRecoverStepInstSubQueries, but with root_status fixed to 0 or 14 and no committer
     * filter.
     */
    private static final String stepInstRecoveryInFlowQueryCN =
	"p.root_status in ( 0, 14) and s.root2proc_inst = p.objid and s.status = 20 and s.inflow_bits <> 0 ";
    private static final String stepInstRecoveryDependQueryCN =
	"p.root_status in ( 0, 14) and s.root2proc_inst = p.objid  and s.num_pending_prereqs = 0 and s.status = 25";
    private static final String stepInstRecoveryControlCountQueryCN =
	"p.root_status in ( 0, 14) and s.root2proc_inst = p.objid and s.control_count = 0 and (s.allow_create <= 0 or s.allow_create is null)  and s.status = 60";
    private static final String stepInstRecoverySubStepInstQueryCN =
	"p.root_status in ( 0, 14) and s.root2proc_inst = p.objid and s.status = 20 and psubstepinstkid.iter_ctl2step_inst is not null and psubstepinstkid.begin2step_inst = s.objid";
    /**
     * Index 0 selects StepInsts in status 50 or 55 whose assignee is one of the three in-server
     * names, whose step type is not 4, and which have no current fault. It needs the step alias
     * and reuses the pessimistic hints. Indexes 1 to 4 are the clauses above.
     */
    private static final String stepInstRecoveryQueryCN[] = {
	"s.root2proc_inst = p.objid and s.step2step = step.objid and ( not (step.step_type = 4)) and p.root_status in (0, 14) and s.assignee in ('BpmInServer', 'BpmInServerSmThr', 'BpmJms') and s.status in (50, 55) and s.curr_fault2fault_info is null",
	stepInstRecoveryInFlowQueryCN, stepInstRecoveryDependQueryCN, stepInstRecoveryControlCountQueryCN, stepInstRecoverySubStepInstQueryCN };

    /**
     * Oracle hints: drive from s through the named index, with nested-loop joins. The depend and
     * control-count clauses share this same array.
     */
    private static final String[] stepInstRecoveryInFlowQueryHintsCN = new String[]{"leading(s)", "index(s TABLE_BPM_STEP_INST_5IX)", "use_nl(s p)"};
    private static final String[] stepInstRecoveryDependQueryHintsCN =
	stepInstRecoveryInFlowQueryHintsCN;
    private static final String[] stepInstRecoveryControlCountHintsCN =
	stepInstRecoveryInFlowQueryHintsCN;
    /**
     * The sub-StepInst clause joins a third table, so its nested-loop hint names psubstepinstkid
     * as well.
     */
    private static final String[] stepInstRecoverySubStepInstHintsCN = new String[]{"leading(s)", "index(s TABLE_BPM_STEP_INST_5IX)", "use_nl(s p psubstepinstkid)"};
    /**
     * Five hint arrays, each matching the where clause at the same index.
     */
    private static final String[][] stepInstRecoveryQueryHintsCN = new String[][]{LockPolicyPessimistic.stepInstRecoveryQueryHintsCN, stepInstRecoveryInFlowQueryHintsCN, stepInstRecoveryDependQueryHintsCN, stepInstRecoveryControlCountHintsCN, stepInstRecoverySubStepInstHintsCN};

    @Override
    public String[][] getStepInstRecoveryHints (DbType dbType) {
        // Only Oracle receives hints. Other databases get five empty arrays, which keeps the index
        // alignment.
        if (dbType == DbType.oracleCN) { return stepInstRecoveryQueryHintsCN; }
	else { return new String[][]{{}, {}, {}, {}, {}}; }
    } // getStepInstRecoveryHints
    
    @Override
    public String[] getStepInstRecoveryWhereClauses () {
        return stepInstRecoveryQueryCN;
    } // getStepInstRecoveryWhereClauses

    /**
     * Extra table for clause index 4, aliased to match psubstepinstkid in that clause's SQL.
     */
    private static final String stepInstRecoverySubStepInstTableCN = "TABLE_BPM_PROC_INST psubstepinstkid";

    @Override
    public String[][] getStepInstAdditionalTables () {
        // Additional FROM tables per clause index: the step table for index 0, none for indexes 1
        // to 3, and the aliased ProcInst table for index 4.
        return
	    new String[][]
	      { new String[] {"TABLE_BPM_STEP step"},
		new String[] {},
		new String[] {},
		new String[] {},
                new String[] { stepInstRecoverySubStepInstTableCN }};
    } // getStepInstAdditionalTables
} /* LockPolicyOptimistic */
