/*
 * Implements the pessimistic lock policy. The root process instance is locked when the first
 * transaction level opens and unlocked when a single open level is committed. Counters and flags
 * on step and process instances are updated directly, and many policy hooks are empty or return
 * fixed values. Transaction handling works on the reference count of the current session's
 * transaction: begin methods return the count they found before adding levels, and commit methods
 * commit every open level and then reopen numStart levels, so a caller can pass a returned count
 * back in to restore the same nesting. It also supplies recovery query ids and the SQL fragments
 * and hints for finding step instances to recover.
 */
package mellano.bpm;

import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.datamanager.CardinalityConstraintException;
import mellano.epi.datamanager.Transaction;
import mellano.epi.datamanager.TransactionException;
import mellano.epi.datamanager.jdbc.DbType;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.SessionManagerFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class LockPolicyPessimistic extends LockPolicy
{
    /**
     * Error log looked up under the base LockPolicy class, so this subclass's errors land in that
     * category.
     */
    private static Log log = LogManagerFactory.get().find(LockPolicy.class);

    // log used for verbose call tracing
    private static Log _autoLogTracer_log = LogManagerFactory.get().find("mellano.bpm.LockPolicyPessimistic");


    /**
     * Empty in this policy; levels are opened by pessimisticBegin, pessimisticBeginN and the
     * EvenIfTransient helpers in this class.
     */
    @Override
    public void beginTransaction(ProcInstElem obj)
    {
    }
    
    /**
     * Reports zero levels committed, which matches startManyTxns below opening nothing.
     */
    @Override
    public int commitTransaction(ProcInstElem obj, CommitReason reason)
    {
        // when in this alternative, stay in whatever transaction state I was in
        return 0;
    }

    @Override
    void startManyTxns(ProcInstElem obj, int numTxns)
    {
        
    }
    
    /**
     * Only performs a check. For a non-transient step instance, a transaction still active at the
     * yield is logged as an error (message 168), but it is neither committed nor rolled back, and
     * the method returns normally.
     */
    @Override
    public void commitServerYield(StepInst dequeuedStepInst)
    {
        // Both the global tracing switch and the log's verbose level must allow it, so the
        // argument array is only built when a trace will be written.
        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
            Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.LockPolicyPessimistic", "commitServerYield", this, new Object[] {dequeuedStepInst});

        if (! isTransient(dequeuedStepInst))
        {
            EpiSessionContext esc = EpiSessionContext.getCurrentSession();
            if (esc.getTransaction().isActive())
                log.error(Msg.def.get(168, dequeuedStepInst.toString()));
        }

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
            Tracer.logAfterVoid(_autoLogTracer_log, "mellano.bpm.LockPolicyPessimistic", "commitServerYield", null);
    }

    @Override
    public void commitBegin(ProcInstElem obj, CommitReason reason)
    {
    }

    @Override
    public void commitBeginAndRead(StepInst stepInst1, Attribute[] atrs, CommitReason reason, FinishInfo finishInfo)
    {
    }

    @Override
    public void readAtrsAtUpdate(StepInst stepInst, Attribute[] atrs) 
    {
    }

    @Override
    public void returnPending(StepInst stepInst)
    {
        // A finished step instance keeps its status; any other status is switched to
        // return-pending.
        if (stepInst.getStatusIntern() != StepInstStatus.finishedCN)
            stepInst.setStatusReturnPending();
    }

    /**
     * Closes the session transaction completely, whether or not anything is transient, and returns
     * the depth it found so a caller can reopen the same nesting. For example, a count of 3 gives
     * three commits and a return of 3, and a count of 0 commits nothing and returns 0.
     */
    public int commitTxnEvenIfTransient(CommitReason reason)
    {
        EpiSessionContext esc = EpiSessionContext.getCurrentSession();
        Transaction txn = esc.getTransaction();
        // Read once before the loop, so the number of commits is the depth at entry and not a
        // value that changes while committing.
        int retval = txn.getRefCount();
        for (int i=0; i<retval; i++)
            esc.commitTransaction();
        return retval;
    }

    /**
     * The pre-decrement loop begins exactly numTxns levels. For example, 2 runs for 1 and 0 and
     * stops at -1, and zero or a negative count begins none.
     */
    public void startManyTxnsEvenIfTransient(int numTxns)
    {
        EpiSessionContext esc = EpiSessionContext.getCurrentSession();
        while (--numTxns >= 0)
            esc.beginTransaction();
    }
    
    /**
     * Commits all open levels and reopens the same number. The nesting depth is unchanged, but the
     * work done so far is made durable.
     */
    void commitBeginEvenIfTransient(CommitReason reason, StepInst stepInstToBeRun)
    {
        try
        {
            int numTxns = commitTxnEvenIfTransient(reason);
            startManyTxnsEvenIfTransient(numTxns);
        }
        catch(CardinalityConstraintException e)
        {
            // A cardinality violation on commit may point to a step instance that was already
            // started. That case is reported as the step instance not being in available status,
            // and otherwise the original exception propagates unchanged.
            StepInst alreadyStartedStepInst = getAlreadyStartedStepInst(e);
            if (alreadyStartedStepInst != null)
                throw ExceptionFactory.createIllegalStepInstStatus(alreadyStartedStepInst, StepInstStatus.availableCN, e);
            else
                throw e;
        }
    }

    @Override
    public boolean beginJ2eeTxnBindToEpiTxn(StepInst stepInst) throws BpmOpFailedException
    {
        boolean retval;
        // Only transient step instances get a J2EE transaction here; persistent ones return false
        // and the transaction is left alone.
        if (stepInst.isTransient())
            retval = beginJ2eeTxnBindToEpiTxnAlways(stepInst);
        else 
            retval = false;
        return retval;
    }
    
    /**
     * Returns true only when this call began a J2EE transaction on the session's transaction. It
     * returns false when an XA transaction is already active, and a TransactionException is
     * rethrown as BpmOpFailedException with its message and cause.
     */
    boolean beginJ2eeTxnBindToEpiTxnAlways(StepInst stepInst) throws BpmOpFailedException
    {
        boolean retval;
        if (! AppServerInfoFactory.get().isXATransactionActive())
        {
            EpiSessionContext sess = EpiSessionContext.getCurrentSession();
            Transaction txn = sess.getTransaction();

            try
            {
                txn.beginJ2EETransaction();     
                retval = true;
            }
            catch(TransactionException e)
            {
                throw new BpmOpFailedException(e.getMessage(), e);
            }
        }
        else
            retval = false;
        return retval;
    }

    @Override
    public void commitBeginAtStart(StepInst stepInstToBeStarted, StartReason startReason)
    {
        // Subprocess step instances and persistent step instances are excluded.
        if (stepInstToBeStarted.isTransient() && !(stepInstToBeStarted instanceof SubprocessStepInst))
        {
            Step step = stepInstToBeStarted.getStep();
            boolean isCmtBeforeRun = step.isCommitBeforeRun();
            // True when an earlier step flagged the current transaction through
            // processCommitBeforeSuccessorRuns.
            boolean isCmtBeforeSuccRun = needTxnBecauseEarlierCommitBeforeSuccessorRuns();
            if (isCmtBeforeRun || isCmtBeforeSuccRun)
            {
                commitBeginEvenIfTransient(CommitReason.startedStepInstCN, stepInstToBeStarted);
            }
        }
    }

    /**
     * A private object used as both key and value, so it cannot collide with any other entry in
     * the transaction-local storage.
     */
    static final private Object cmtB4SucKeyCN = new Object();

    /**
     * Marks the current transaction when the step asks to commit before its successor runs. The
     * mark lasts as long as that transaction's local storage, and marking twice just overwrites
     * the same entry.
     */
    static void processCommitBeforeSuccessorRuns(StepInst stepInst)
    {
        Step step = stepInst.getStep();
        if (step.isCommitBeforeSuccessorRuns())
        {
            Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
            Map txnLocalStorage = txn.getTransactionLocalStorage();
            txnLocalStorage.put(cmtB4SucKeyCN, cmtB4SucKeyCN);
        }
    }

    static boolean needTxnBecauseEarlierCommitBeforeSuccessorRuns()
    {
        Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
        Map txnLocalStorage = txn.getTransactionLocalStorage();
        // Only checks the key; the stored value is not used.
        boolean gotHere = txnLocalStorage.containsKey(cmtB4SucKeyCN);
        return gotHere;
    }
    
    @Override
    public int pessimisticBegin(ProcInstElem instElem, CommitReason commitReason)
    {
        // Stays 0 for a transient root, so callers get back a depth of zero without any
        // transaction change.
        int retVal = 0;
        ProcInst rootProcInst = instElem.getRootProcInst();
        if (! isTransient(rootProcInst))
        {
            EpiSessionContext esc = EpiSessionContext.getCurrentSession();
            Transaction txn = esc.getTransaction();
            // For example, with a count of 0 the root is locked, one level begins and 0 is
            // returned. With a count of 2 there is no lock, one level begins and 2 is returned.
            retVal = txn.getRefCount();
            if (retVal < 1) // lock only when no transaction is open yet
                LockerFactory.get().lockRootProcInst(rootProcInst, LockReason.inServerStartCN);
            EpiSessionContext.getCurrentSession().beginTransaction();                                    // retVal equals previous transaction count
        }
        return(retVal);
    }

    /**
     * Adds numStart levels without locking and returns the count found before them. Transience is
     * checked on instElem itself, not on its root.
     */
    @Override
    public int pessimisticBeginN(ProcInstElem instElem, int numStart)
    {
        int retVal = 0; 
        if (! isTransient(instElem))
        {
            EpiSessionContext esc = EpiSessionContext.getCurrentSession();
            Transaction txn = esc.getTransaction();
            retVal = txn.getRefCount();
            for (int i=0; i<numStart; i++)
                esc.beginTransaction();
        }
        return(retVal);
    }

    @Override
    public void pessimisticCommit(ProcInstElem instElem, CommitReason commitReason, int numStart)
    {

        ProcInst rootProcInst;
        rootProcInst = instElem.getRootProcInst();
    
        if (! isTransient(rootProcInst))
        {
    
            EpiSessionContext esc = EpiSessionContext.getCurrentSession();
            Transaction txn = esc.getTransaction();
            // Captured before the commits because it both bounds the loop and decides the unlock.
            int refcount = txn.getRefCount();
    
            // For example, with a count of 1 the single level is committed, the root is unlocked
            // and numStart levels are reopened. With 2, both levels are committed and the lock
            // stays. With 0, nothing is committed or unlocked, but numStart levels are still
            // opened.
            for (int i=0; i<refcount; i++)
                esc.commitTransaction();
    
            if (refcount == 1)      // unlock only when releasing original refcount of 1
                LockerFactory.get().unlockRootProcInst(rootProcInst, LockReason.inServerStartCN);
    
            for (int i=0; i<numStart; i++)
                esc.beginTransaction();
        }

    }

    /**
     * Commits every open level and reopens numStart levels, like pessimisticCommit but without
     * unlocking the root. The old count is returned so a later call can restore the depth.
     */
    @Override
    public int pessimisticCommitAll(ProcInstElem instElem, CommitReason reason, int numStart)
    {
        int retVal = 0; 
        if (! isTransient(instElem))
        {
            EpiSessionContext esc = EpiSessionContext.getCurrentSession();
            Transaction txn = esc.getTransaction();
            retVal = txn.getRefCount();
    
            int i;
            for (i=0; i<retVal; i++)
                esc.commitTransaction();
    
            for (i=0; i<numStart; i++)
                esc.beginTransaction();
        }
        return retVal;                                      // return old refcount
    }

    @Override
    public void commitBeginAtDequeue(StepInst stepInst)
    {
        // Commits one level and begins none, so the depth drops by one for persistent step
        // instances.
        if (! isTransient(stepInst))
            EpiSessionContext.getCurrentSession().commitTransaction();
    }

    @Override
    public void readAtUpdate(Persistent obj, Attribute atr)
    {
    }

    @Override
    public void constrainStatusEarlierThan(StepInst stepInst, StepInstStatus status)
    {
    }

    @Override
    public void constrainStatusEqualsOrEarlierThan(StepInst stepInst, StepInstStatus status)
    {
    }

    @Override
    public void constrainStatusEqualsTo(StepInst stepInst, StepInstStatus status)
    {
    }

    @Override
    public void constrainDepStatusEarlierThan(StepInst stepInst, StepInstStatus status)
    {
        // Both bounds are exclusive: the status value must be below the given status and above the
        // doubtful value. This relies on the numeric ordering of the value field.
        StepInstStatus stepInstStatus = stepInst.getStatusIntern();
        if (! (stepInstStatus.value < status.value && stepInstStatus.value > StepInstStatus.doubtfulEnumValCN))
        {
            String msg = Msg.def.get(653, stepInst.getId().toString(), " < " + status, stepInstStatus.toString());
            throw new EpiIllegalStateException(msg);
        }
    }

    @Override
    public void constrainDepStatusEqualsOrEarlierThan(StepInst stepInst, StepInstStatus status)
    {
        // Same as the strict check above, except that a status equal to the given one is accepted.
        StepInstStatus stepInstStatus = stepInst.getStatusIntern();
        if (! (stepInstStatus.value <= status.value && stepInstStatus.value > StepInstStatus.doubtfulEnumValCN))
        {
            String msg = Msg.def.get(653, stepInst.getId().toString(), " <= " + status, stepInstStatus.toString());
            throw new EpiIllegalStateException(msg);
        }
    }

    @Override
    public void constrainFinish(StepInst stepInst)
    {
    }

    @Override
    public void constrainForSuspend(ProcInst rootProcInst) 
    {
        RootProcInstStatus rootStatus = rootProcInst.getRootStatus();
        // Workable, suspended and suspending are accepted. Cancelling is accepted only when
        // FaultInfo.isDollarVarMarkedWithACancelHandler returns true, and any other status fails
        // with message 582.
        if (rootStatus != RootProcInstStatus.workableCN && rootStatus != RootProcInstStatus.suspendedCN && rootStatus != RootProcInstStatus.suspendingCN) 
            if (! (rootProcInst.getRootStatus() == RootProcInstStatus.cancellingCN && FaultInfo.isDollarVarMarkedWithACancelHandler(rootProcInst)))
            {
                String msg = Msg.def.get(582, rootProcInst.toString(), rootProcInst.getRootStatus().toString());
                throw new BpmValidationException(msg);
            }
    }


    @Override
    public void constrainForClose(ProcInst rootProcInst) 
    {
        RootProcInstStatus rootStatus = rootProcInst.getRootStatus();
        // The non-short-circuit | evaluates every comparison but gives the same result as ||.
        // Already closed or closing roots pass, so repeating a close does not fail here.
        if (!(
                rootStatus == RootProcInstStatus.workableCN |  
                rootStatus == RootProcInstStatus.suspendedCN | 
                rootStatus ==  RootProcInstStatus.suspendingCN | 
                rootStatus == RootProcInstStatus.closedCN | 
                rootStatus == RootProcInstStatus.closingCN

        ))
        {
            String msg = Msg.def.get(581, rootProcInst.toString(), rootProcInst.getRootStatus().toString());
            throw new BpmValidationException(msg);
        }
    }

    @Override
    public void constrainForCancel(ProcInst rootProcInst)
    {
        RootProcInstStatus rootStatus = rootProcInst.getRootStatus();
        // Already cancelled or cancelling roots pass, so repeating a cancel does not fail here.
        if (!(
                rootStatus == RootProcInstStatus.workableCN | 
                rootStatus == RootProcInstStatus.suspendedCN | 
                rootStatus ==  RootProcInstStatus.suspendingCN |
                rootStatus == RootProcInstStatus.cancelledCN |
                rootStatus == RootProcInstStatus.cancellingCN
                ))
        {
            String msg = Msg.def.get(580, rootProcInst.toString(), rootProcInst.getRootStatus().toString());
            throw new BpmValidationException(msg);
        }
    }

    @Override
    public void constrainAdHocAllowed(AdHocControl adHocControl)
    {
    }
        
    @Override
    public void constrainAsyncParamNotYetReturned(StepInst stepInst, String paramName, char paramRank)
    {
        // The returned-params string holds one character per returned rank, so finding the rank
        // means that parameter already came back.
        if (stepInst.getAsyncReturnedParams().indexOf(paramRank) >= 0)
        {
            String msg = Msg.def.get(317, stepInst.toString(), paramName);
            throw new BpmValidationException(msg);
        }
    }

    @Override
    public void addAsyncParams(StepInst stepInst, String newAsyncParamRanks)
    {
        // Appends without removing duplicates. Callers are expected to check first with
        // constrainAsyncParamNotYetReturned.
        stepInst.setAsyncReturnedParams(stepInst.getAsyncReturnedParams() + newAsyncParamRanks);
    }

    @Override
    public void incrInFlowBit(StepInst stepInst, Flow flow, FinishInfo finishInfo)
    {
        // Sets the bit instead of counting, so repeated calls for the same flow have the same
        // effect as one.
        stepInst.setInFlowBitTrue(flow);
    }

    @Override
    public void incrNumPendingPrereqs(StepInst stepInst, FinishInfo finishInfo, int delta)
    {
        // Delta may be negative, as depIgnore passes -1, and the result is not bounds-checked.
        stepInst.setNumPendingPrereqs(stepInst.getNumPendingPrereqs() + delta);
    }

    @Override
    public void decrControlCount(ProcInstElem procInstElem, FinishInfo finishInfo)
    {
        decrControlCount(procInstElem, 1, finishInfo);
    }

    @Override
    public void decrControlCount(ProcInstElem procInstElem, int delta, FinishInfo finishInfo)
    {
        // Subtracts delta with no lower bound, so a negative delta raises the count.
        procInstElem.setControlCount(procInstElem.getControlCount() - delta);
    }

    @Override
    public void preventAdHocCreation(AdHocControl adHocControl, FinishInfo finishInfo)
    {
        // Each call lowers the allow-create value by exactly one.
        int val = adHocControl.getAllowCreate() - 1;
        adHocControl.setAllowCreate(val);
    }

    @Override
    public void incrControlCount(ProcInstElem procInstElem, int delta)
    {
        // The check only runs when assertions are enabled, so in production a negative delta
        // lowers the count.
        assert(delta >= 0);
        int newval = procInstElem.getControlCount() + delta;
        procInstElem.setControlCount(newval);
    }

    @Override
    public void requireRootStatus(ProcInstElem procInstElem, RootProcInstStatus requiredRootStatus, FaultInfo faultInfo, boolean isSuspendRequested)
    {
        RootProcInstStatus actualRootStatus = procInstElem.getRootStatus();
        // An exact match always passes.
        if (actualRootStatus != requiredRootStatus)
        {
            // Only a required status of workable gets the lenient path. Any other mismatch throws
            // message 652.
            if (requiredRootStatus != RootProcInstStatus.workableCN)
            {
                String msg = Msg.def.get(652, procInstElem.getRootProcInst().toString(), requiredRootStatus.toString(), actualRootStatus.toString());
                throw new EpiIllegalStateException(msg);
            }
            else
            {
                // A workable requirement can still be met by the states
                // isWorkableSuspendedOrCanHan accepts, given the fault info and the suspend flag.
                if (!InServerExecControllerCls.isWorkableSuspendedOrCanHan(procInstElem, faultInfo, isSuspendRequested))
                    throw ExceptionFactory.createUnworkableProcInstElem(procInstElem);
            }
        }
    }

    @Override
    public void requireRootStatus(ProcInstElem procInstElem, RootProcInstStatus requiredRootStatus, FaultInfo faultInfo)
    {
        // Defaults the suspend flag to false for callers that do not request a suspend.
        boolean isSuspendRequested = false;
        requireRootStatus(procInstElem, requiredRootStatus, faultInfo, isSuspendRequested);
    }

    @Override
    public void requireRootStatus(ProcInstElem procInstElem, RootProcInstStatus requiredRootStatus)
    {
        requireRootStatus(procInstElem, requiredRootStatus, null);
    }

    @Override
    public void requireSameWorker(StepInst stepInst)
    {
    }
        
    @Override
    public void constrainForDependencyLogicChange(StepInst depStepInst)
    {
    }

    @Override
    public void incrNumOrPrereqs(StepInst depStepInst)
    {
        // Counts one more OR prerequisite; depIgnore counts them back down.
        depStepInst.setNumOrPrereqs(depStepInst.getNumOrPrereqs() + 1);
    }

    @Override
    public void depRemove(Dependency dep)
    {
    }

    @Override
    public void depIgnore(Dependency dep, StepInst depStepInst, FinishInfo finishInfo)
    {
        StepInstStatus depStatus = dep.getDependentStatus();
        // Ready dependencies are left as they are.
        if (! dep.isReady())
        {
            if (depStatus == StepInstStatus.availableCN)
            {
                // For an OR dependency, the pending count drops only when the last OR prerequisite
                // goes. For example, with 2 OR prereqs the first ignore goes 2 to 1 with nothing
                // else, and the second goes 1 to 0 and lowers pending by one.
                if (isOrDependency(depStepInst))
                {
                    depStepInst.setNumOrPrereqs(depStepInst.getNumOrPrereqs() - 1);
                    if (depStepInst.getNumOrPrereqs() == 0)                         // last OR prereq gone
                        incrNumPendingPrereqs(depStepInst, new FinishInfo(), -1);
                }
                else
                    incrNumPendingPrereqs(depStepInst, new FinishInfo(), -1);
            }
            else
                decrControlCount(depStepInst, new FinishInfo());
        }
    }

    @Override
    public boolean isOrDependency(StepInst depStepInst)
    {
        // Every other dependency logic type is treated as AND-like by depIgnore.
        return (depStepInst.getDependencyLogicType() == DependencyLogicType.availUsesOrCN);
    }


    @Override
    public BpmQueryId appendRecoverStepInstSubQueries(String deadNodeName, String committerThread, String rootStat, List subQueries, List bindAtrs) throws Exception
    {
        // The lists are left untouched and only the query id is chosen. Passing a committer thread
        // selects the fault query, and null selects the startup query.
        BpmQueryId retval;

        if (committerThread != null)  
        {
            
            retval = BpmQueryId.faultStepInstPessimisticQueryCN;

        }
        else            
            retval = BpmQueryId.startupStepInstPessimisticQueryCN;
        return retval;
    }

    @Override
    public BpmQueryId appendRecoverProcInstSubQueries(String deadNodeName, String committerThread, String rootStat, List subQueries, List bindAtrs) throws Exception
    {
        BpmQueryId retval;
        // Same selection rule as for step instances: a committer thread means the fault query, and
        // null means the startup query.
        if (committerThread != null)
            retval = BpmQueryId.faultProcInstPessimisticQueryCN;
        else
            retval = BpmQueryId.startupProcInstPessimisticQueryCN;
        return retval;
    }


    @Override
    public void updateCallbackInd(ProcInst procInst, ProcInst rootProcInst, boolean updateRoot)
    {
        // Uses the workable requirement, so the lenient states accepted by requireRootStatus also
        // pass.
        requireRootStatus(procInst, RootProcInstStatus.workableCN);
    
        int callbackInd = procInst.getCallbackIndicator();
        int rootCallbackInd = rootProcInst.getCallbackIndicator();
        
        // The indicator works as two bits: 1 for the instance itself and 2 for a descendant
        // recorded on the root. For example, 0 becomes 1 and 2 becomes 3, while 1 and 3 stay
        // unchanged.
        if (callbackInd ==  0 || callbackInd == 2)
            procInst.setCallbackIndicator(callbackInd +1);  // set bit 1 for the procInst itself
        
        if (updateRoot && procInst != rootProcInst)         // procInst coming in may be rootProcInst itself
        {
            // A transient root also registers this non-root instance with CallBacksEventHandler.
            if (rootProcInst.isTransient())
                CallBacksEventHandler.addTransientNonRootProcInstInRootProcInst(rootProcInst, procInst);
            
            // For example, 0 becomes 2 and 1 becomes 3, while 2 and 3 stay unchanged.
            if (rootCallbackInd == 0 || rootCallbackInd == 1)
                rootProcInst.setCallbackIndicator(rootCallbackInd + 2);             // set bit 2 on the root procInst
                                
        }        
    }

    @Override
    public int getCallbackInd(ProcInst procInst)
    {
        return procInst.getCallbackIndicator();
    }

    @Override
    public void decrCallbackInd(ProcInst procInst)
    {
        // With the bit encoding used by updateCallbackInd, 3 becomes 2 and 1 becomes 0. No check
        // is made on the current value.
        procInst.setCallbackIndicator(procInst.getCallbackIndicator() - 1 );
    }


    public boolean isOptimisticLocking()
    {
        // Both this and isOptimistic report false for this policy.
        return false;
    }

    @Override
    public void initStatusKeeper() throws SingletonAlreadySetException
    {
    }

    @Override
    public void uninitStatusKeeper()
    {
    }


    @Override
    public boolean isBadStatusForDependency(DependencyCreateInfo depInfo)
    {
        // Only a finished or available prerequisite can take a new dependency.
        return depInfo.prereqStatus != StepInstStatus.finishedCN && depInfo.prereqStatus != StepInstStatus.availableCN;
    }

    @Override
    public boolean canSetHasDependentForDepRemove(StepInst prereqStepInst)
    {
         // True only when the prerequisite has no dependents left.
         return (prereqStepInst.getDependents().size() == 0);
    }

    @Override
    public void handleRecoverQueryResults(List queryResult, Set rootProcInstSet)
    {
        // Each result is cast to StepInst, so the query must return step instances only.
        int numR = queryResult.size();
        for (int r=0; r<numR; r++)
        {
            StepInst qsi = (StepInst) queryResult.get(r);
            ProcInst rootProcInst = qsi.getRootProcInst();
            
            // Set.add returns false for a root already in the set, whether from this call or an
            // earlier one. Each root is therefore locked at most once per shared set.
            if (rootProcInstSet.add(rootProcInst))
                LockerFactory.get().lockRootProcInst(rootProcInst, LockReason.inServerStartCN);
        }
    }

    @Override
    public boolean hasTransaction(ProcInstElem instElem)
    {
        // Reports false for every element, whatever its transaction state.
        return(false);
    }
    
    @Override
    public void updateWorkabilityHolder(ProcInst rootProcInst)
    {
    }
    
    @Override
    public void notifyStatusKeeper(RootProcInstStatus newStatus, ProcInst rootProcInst, boolean isResume)
    {
    }
    
    @Override
    public boolean isValidForSuspend(RendDepSuspAffects rendDepAffects)
    {
        // Both this and isRendezvousValid accept every case.
        return true;
    }

    @Override
    public void setCallbackInd(ProcInst procInst, int val)
    {
        procInst.setCallbackInd(val);
    }

    @Override
    public boolean isRendezvousValid()
    {
        return true;
    }

    @Override
    public boolean mustSetStepIsVolatile() {
        return true;
    }

    @Override
    public boolean allowAvailDependencies() {
        return true;
    }

    @Override
    public void setOutFlowBitTrue(StepInst stepInst, Flow flow) {
      }

    @Override
    public boolean isOptimistic() {
        return false;
    }


    @Override
    public void pessimisticStartAtPriorFinish(StepInst stepInst) 
            throws PreconditionFailedException
    {
        // The step instance is restarted with reason other only when it is persistent, its step is
        // rerunnable and the call is not in the foreground.
        if (! isTransient(stepInst))
            if (stepInst.getStep().isRerunnable())
                if (! ProcMgrUtil.isForeground())
                    stepInst.startIntern(StartReason.otherCN);
    }

    @Override
    public void setCommiterOnProcInst(ProcInst procInst)
    {
        // Records the committer returned by Committer.get() on the process instance.
        procInst.setCommitter( Committer.get());
    }

    @Override
    public boolean requireStepInstStatus(StepInst stepInst, boolean justTesting) throws EpiIllegalStateException 
    {
        boolean retval;
        StepInstStatus stepInstStatus = stepInst.getStatusIntern();
        // Accepted range runs from available to started, both inclusive.
        if (! (stepInstStatus.value <= StepInstStatus.startedEnumValCN && stepInstStatus.value >= StepInstStatus.availableEnumValCN))
        {
            // When only testing, an out-of-range status gives false instead of an exception.
            if (justTesting)
                retval = false;
            else
            {
                String msg = Msg.def.get(653, stepInst.getId().toString(), "less or equal to started and bigger or equal to available", stepInstStatus.toString());
                throw new EpiIllegalStateException(msg);
            }
        }
        else
            retval = true;
        return retval;
    }

    @Override
    public boolean backApiRestrictions(StepInst stepInst, boolean checkIfPossible) throws EpiIllegalStateException 
    {
        String msg = null;
        boolean exc = false;             
        
        // Two independent checks. If both fail, the dependency message (626) replaces the
        // rendezvous message (625) and is the one thrown.
        if (stepInst.getHasRendezvous())
        {
            msg = Msg.def.get(625, stepInst.getId().toString());
            exc = true;
        }
        List deps = stepInst.getPrereqs();
        if (stepInst.getHasDependents() || deps.size() > 0)
        {
            msg = Msg.def.get(626, stepInst.getId().toString());
            exc = true;
        }
            
        boolean retval;
        // With checkIfPossible the method returns false; otherwise it throws with the last message
        // set.
        if (exc)
        {
            if (checkIfPossible)
                retval = false;
            else
                throw new EpiIllegalStateException(msg);
        }
        else
            retval = true;
        return retval;
    }


    @Override
    public void compareStatus(ProcInst procI, RootProcInstStatus status) throws EpiIllegalStateException 
    {
        // Fails only when the root status equals the given status. The third message argument is
        // "closed" when the given status is cancelled and "cancelled" otherwise.
        if ( status == procI.getRootStatus())
        {
            String val;
            if (status == RootProcInstStatus.cancelledCN)
                val = "closed";
            else
                val = "cancelled";
            String msg = Msg.def.get(583, procI.toString(), status.toString(), val);
            throw new EpiIllegalStateException(msg);
        }
    }

    @Override
    public void cacheShowpageStepInst(StepInst stepInst,boolean isStore) 
    {
        // Only transient step instances reach the base class cache; persistent ones are skipped.
        if (stepInst.isTransient())
            super.cacheShowpageStepInst(stepInst,isStore);
    }


    @Override
    public void startTransactionToMatchOriginalState(boolean wasStarted)
    {
    }
    
    @Override
    public void updateRootStatusesForShutdown() 
    {
        
    }

    @Override
    public void commitBeginAtMakeAvail(StepInst stepInst, FinishInfo finishInfo)
    {

    }

    @Override
    public RootProcInstStatus lockPolicyGetRootStatus(ProcInstElem pie)
    {
        RootProcInstStatus retval;
        ProcInst rootProcInst = pie.getRootProcInst();

        // Reads the internal root status, and only a workable value can be changed.
        retval = rootProcInst.getRootStatusIntern();
        if (retval == RootProcInstStatus.workableCN)
        {
            // During a graceful shutdown a workable persistent root is reported as suspended.
            // Transient roots and all other statuses are returned as stored.
            if (! isTransient(rootProcInst))
                if (SessionManagerFactory.get().isGracefulShutdown())
                    retval = RootProcInstStatus.suspendedCN;
        }
        return(retval);
    }

    @Override
    public boolean ensureRootProcInstRemainsNonWorkable(ProcInst rootProcInst) throws TransactionException
    {
        boolean retval;
        // Commits every open level, even for transient instances, and reopens none. The method
        // always reports true.
        commitTxnEvenIfTransient(CommitReason.rootProcInstStatusNotWorkableOnRunStepInstJobCN);
        retval = true;
        return retval;
    }

    @Override
    public void pruneStepsInstsWhenRootStatusNotSuitable(List availStepInsts)
    {
        // Removes entries in place while iterating.
        int numA = availStepInsts.size();
        for (int a=0; a<numA; a++)
        {
            StepInst stepInst = (StepInst) availStepInsts.get(a);
            
            if (!InServerExecControllerCls.isWorkableOrCanHan(stepInst))
            {
                // Steps the index back and lowers the bound so the element that shifted into this
                // slot is examined next. For example, in [A, B, C] with A removed, a becomes -1
                // and numA becomes 2, so the next pass checks B at index 0.
                availStepInsts.remove(a--);
                numA--;
            }
        }
    }

    @Override
    public void handlingNonWorkable(ProcInst rootProcInst)
    {
    }
    
    @Override
    public void handlingWorkable(ProcInst rootProcInst)
    {
    }

    @Override
    public void handlingFaultRecovery(boolean val)
    {
    }
    
    @Override
    public int getRecoveryScanMode()
    {
        // This policy always uses scan mode 1.
        return 1;
    }
    
    @Override
    public BpmQueryId getRecoveryProcInstQueryId(boolean legacy)
    {
        // The legacy flag only switches between the two pessimistic query ids; the same applies to
        // step instances below.
        return legacy ? BpmQueryId.legacyRecoveryProcInstPessimisticQueryCN : BpmQueryId.recoveryProcInstPessimisticQueryCN;
    }
    
    @Override
    public BpmQueryId getRecoveryStepInstQueryId(boolean legacy)
    {
        return legacy ? BpmQueryId.legacyRecoveryStepInstPessimisticQueryCN : BpmQueryId.recoveryStepInstPessimisticQueryCN;
    }

    @Override
    public String[][] getProcInstRecoveryHints(DbType dbType)
    {
        // No extra hints, where clauses or tables are used for process instance recovery.
        return new String[][] {};
    }

    @Override
    public String[] getProcInstRecoveryWhereClauses()
    {
        return new String[] {};
    }

    @Override
    public String[][] getProcInstAdditionalTables()
    {
        return new String[][] {};
    }

    @Override
    public String[][] getStepInstRecoveryHints(DbType dbType)
    {
        String[][] retval;
        
        // Oracle gets the hint list, and other databases get one empty hint list, so the outer
        // array has length 1 either way.
        if (dbType == DbType.oracleCN)
            retval = new String[][] {stepInstRecoveryQueryHintsCN};
        else
            retval = new String[][] {new String[] {}};
        return retval;
    }

    @Override
    public String[] getStepInstRecoveryWhereClauses()
    {
        // One where clause. It depends on the step alias supplied by getStepInstAdditionalTables.
        return new String[] {stepInstRecoveryQueryCN};
    }

    @Override
    public String[][] getStepInstAdditionalTables()
    {
        return new String[][] {{stepInstRecoveryQueryStepTableCN}};            // needed for the step type condition
    }

 
    /**
     * Spliced as-is into the in list of stepInstRecoveryQueryCN.
     */
    static final String recoveryRootStatusCN = "0, 14";

    /**
     * Joins step instance alias s to process instance p and to step. It keeps rows by step type,
     * root status list, assignee, step instance status, and the absence of a current fault.
     * Aliases s and p come from the main query.
     */
    static final String stepInstRecoveryQueryCN =
            "s.root2proc_inst = p.objid" +
            " and s.step2step = step.objid" +

            " and ( not (step.step_type = 4))" + 

                " and p.root_status in (" + recoveryRootStatusCN + ") and s.assignee in ('BpmInServer', 'BpmInServerSmThr', 'BpmJms') and s.status in (50, 55) and s.curr_fault2fault_info is null";


    /**
     * Oracle hint bodies, returned only for oracleCN. They name the aliases s, p and step used in
     * the recovery query.
     */
    static final String[] stepInstRecoveryQueryHintsCN =
          new String[] {"leading(s)", "index(s TABLE_BPM_STEP_INST_5IX)", "use_nl(s p step)"};    


    /**
     * Supplies the step alias that stepInstRecoveryQueryCN joins on.
     */
    static final String stepInstRecoveryQueryStepTableCN = "TABLE_BPM_STEP step"; // for tables additional to table_bpm_step_inst s, table_bpm_proc_inst p

}
