/*
 * Declares the locking strategy for step and process instances: transaction begin and commit,
 * status constraints, dependency, control and callback counters, recovery queries and root-status
 * handling. One shared instance, sgl, is built during class initialization as a
 * LockPolicyPessimistic and is read through getSgl. Static helpers inspect a
 * CardinalityConstraintException's passback to tell whether a step instance was already started or
 * finished. The only concrete instance method records or clears a step instance in the current
 * session's local storage; the rest is left to subclasses.
 */
package mellano.bpm;

import mellano.epi.datamanager.CardinalityConstraintException;
import mellano.epi.datamanager.TransactionException;
import mellano.epi.datamanager.jdbc.DbType;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.CanBeTransient;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LockPolicy {

	/**
	 * Public and non-final, so it can be replaced; getSgl returns whatever it holds at call time.
	 */
	public static LockPolicy sgl = init();

	public static LockPolicy getSgl() {
		return sgl;
	}

	/**
	 * No configuration is consulted: the policy is always pessimistic unless sgl is reassigned.
	 */
	private static LockPolicy init() {
		return new LockPolicyPessimistic();
	}

	// Walks the cause chain; only the first cardinality constraint failure is examined.
	static StepInst getAlreadyStartedStepInst(Throwable t) {
		for (; t != null; t = t.getCause()) {
			if (t instanceof CardinalityConstraintException) {
				// For example, an exception whose cause carries passback stepInstWasNotStartedCN
				// yields that cause's getOnObj; any other passback returns null without searching
				// further causes.
				CardinalityConstraintException cce = (CardinalityConstraintException) t;
				Object passback = cce.getConstraintPassback();
				if (passback instanceof CardConstraintKind
						&& (CardConstraintKind) passback == CardConstraintKind.stepInstWasNotStartedCN) {
					return (StepInst) cce.getOnObj();
				}
				return null;
			}
		}
		return null;
	}

	static boolean wasStepAlreadyFinishedError(Throwable t) {
		// Unlike getAlreadyStartedStepInst, only t itself is checked, so a constraint failure
		// wrapped in another exception gives false.
		if (!(t instanceof CardinalityConstraintException)) {
			return false;
		}
		CardinalityConstraintException cce = (CardinalityConstraintException) t;
		Object passback = cce.getConstraintPassback();
		return passback instanceof CardConstraintKind
				&& (CardConstraintKind) passback == CardConstraintKind.stepInstWasNotFinishedCN;
	}

	static boolean isTransient(Object obj) {
		// instanceof is false for null, so a null object counts as not transient.
		return obj instanceof CanBeTransient && ((CanBeTransient) obj).isTransient();
	}

	public abstract void beginTransaction(ProcInstElem control);
	
	public abstract int commitTransaction(ProcInstElem control, CommitReason reason);
	
	/**
	 * The only package-private abstract method, so any concrete subclass must live in mellano.bpm
	 * to implement it.
	 */
	abstract void startManyTxns(ProcInstElem control, int N);
	
	public abstract void commitBegin(ProcInstElem control, CommitReason reason);

	public abstract void commitServerYield(StepInst control);

	public abstract void commitBeginAndRead(StepInst control, Attribute[] atrToUpdate, CommitReason reason, FinishInfo info);

	 
	public abstract void readAtrsAtUpdate(StepInst control, Attribute[] atrToUpdate);
	
	public abstract void returnPending(StepInst control);
	
	
	public abstract void commitBeginAtStart(StepInst control, StartReason reason);
	
	public abstract int pessimisticBegin(ProcInstElem control, CommitReason reason);

	public abstract int pessimisticBeginN(ProcInstElem control, int N);
	
	public abstract void pessimisticCommit(ProcInstElem control, CommitReason reason, int pessNeedCommit);
	
	
	public abstract int pessimisticCommitAll(ProcInstElem control, CommitReason reason, int N);

	public abstract void commitBeginAtMakeAvail(StepInst control, FinishInfo exitReason);

	public abstract void commitBeginAtDequeue(StepInst control);
	
	/**
	 * The only hook declaring PreconditionFailedException, so its callers must handle that
	 * failure.
	 */
	public abstract void pessimisticStartAtPriorFinish(StepInst control) throws PreconditionFailedException;
	
		
	public abstract void readAtUpdate(Persistent persObj, Attribute atr);

	public abstract void constrainFinish(StepInst control);

	public abstract void constrainStatusEarlierThan(StepInst control, StepInstStatus status);

	public abstract void constrainStatusEqualsOrEarlierThan(StepInst control, StepInstStatus status);
	
	public abstract void constrainStatusEqualsTo(StepInst control, StepInstStatus status);
	
	public abstract void constrainDepStatusEarlierThan(StepInst control, StepInstStatus status);
	
	
	
	public abstract void constrainDepStatusEqualsOrEarlierThan(StepInst control, StepInstStatus status);
	
	public abstract void constrainAdHocAllowed(AdHocControl adHocControl);
	
	
	public abstract void constrainForSuspend(ProcInst control);
	
	public abstract void constrainForClose(ProcInst control);
	
	public abstract void constrainForCancel(ProcInst control);
	
	
	
	public abstract void constrainAsyncParamNotYetReturned(StepInst control, String paramName, char paramRank);
	
	
	public abstract void addAsyncParams(StepInst control, String newAsyncParamRanks);
	
	public abstract void incrInFlowBit(StepInst control, Flow df, FinishInfo exitReason);
	
	public abstract void incrNumPendingPrereqs(StepInst control, FinishInfo exitReason, int amt);
	
	/**
	 * The increment takes an explicit length; the decrement has two overloads, one without a
	 * length and one with it, both also taking a FinishInfo.
	 */
	public abstract void incrControlCount(ProcInstElem control, int length);
	

	public abstract void decrControlCount(ProcInstElem control, FinishInfo exitReason);

	
	public abstract void decrControlCount(ProcInstElem control, int length, FinishInfo exitReason);
	
	public abstract void preventAdHocCreation(AdHocControl control, FinishInfo exitReason);
	


	
	/**
	 * Both recovery builders take the dead node, committer thread and root status plus raw lists
	 * for sub-queries and bind attributes, and may throw any Exception.
	 */
	public abstract BpmQueryId appendRecoverStepInstSubQueries(String deadNodeName, String committerThread, String rootStat, List subQueries, List bindAtrs) throws Exception;

	public abstract BpmQueryId appendRecoverProcInstSubQueries(String deadNodeName, String committerThread, String rootStat, List subQueries, List bindAtrs) throws Exception;
	
	
	/**
	 * Three overloads; the shorter two drop the suspend flag and then the fault info, leaving
	 * their defaults to implementations.
	 */
	public abstract void requireRootStatus(ProcInstElem control, RootProcInstStatus assumedStatus, FaultInfo fi, boolean isSuspendRequested);
	public abstract void requireRootStatus(ProcInstElem control, RootProcInstStatus assumedStatus, FaultInfo fi);
	
	public abstract void requireRootStatus(ProcInstElem control, RootProcInstStatus assumedStatus);
	
	public abstract void requireSameWorker(StepInst control);

	public abstract void constrainForDependencyLogicChange(StepInst control);
	
	
	public abstract void incrNumOrPrereqs(StepInst control);

	public abstract void depRemove(Dependency dependencyToRemove);

	public abstract void depIgnore(Dependency dependencyToRemove, StepInst depStepInst, FinishInfo finishInfo);
	
	public abstract boolean isOrDependency(StepInst control);
	
	public abstract void updateCallbackInd(ProcInst procInst, ProcInst rootProcInst, boolean updateRoot);
	
	public abstract int getCallbackInd(ProcInst control);
	
	public abstract void setCallbackInd(ProcInst control, int callback);
	
	public abstract void decrCallbackInd(ProcInst control);
	

	/**
	 * The only method declaring SingletonAlreadySetException.
	 */
	public abstract void initStatusKeeper() throws SingletonAlreadySetException;
	public abstract boolean isBadStatusForDependency(DependencyCreateInfo dependencyHolder);
	

	public abstract boolean canSetHasDependentForDepRemove(StepInst control);

	public abstract void handleRecoverQueryResults(List queryResult, Set rootProcInstSet);
	
	public abstract boolean hasTransaction(ProcInstElem instElem);

	public abstract boolean isOptimistic();

	public abstract void updateWorkabilityHolder(ProcInst rtProc);

	public abstract void notifyStatusKeeper(RootProcInstStatus newStatus, ProcInst rootProcInst, boolean isResume);

	public abstract boolean isValidForSuspend(RendDepSuspAffects statusAffects);

	public abstract boolean isRendezvousValid();

	public abstract boolean mustSetStepIsVolatile();

	public abstract boolean allowAvailDependencies();

	public abstract void setOutFlowBitTrue(StepInst control, Flow df);
	
	public abstract void setCommiterOnProcInst(ProcInst control);

	public abstract boolean requireStepInstStatus(StepInst control,
			boolean justTesting) throws EpiIllegalStateException;
	public abstract boolean backApiRestrictions(StepInst control,
			boolean checkIfPossible) throws EpiIllegalStateException;

	public abstract void compareStatus(ProcInst control,RootProcInstStatus status)throws EpiIllegalStateException;

	
	
	
	/**
	 * A private plain Object as map key compares by identity, so no other code can overwrite or
	 * read this entry by key.
	 */
	private static final Object savedShowPageKeyCN = new Object();
	public void cacheShowpageStepInst(StepInst control, boolean op) {
		// The entry lives in the current session's local storage, so it is seen only through that
		// session.
		EpiSessionContext ses = EpiSessionContext.getCurrentSession();
		Map sls = ses.getSessionLocalStorage();
		if ( op ) {
			sls.put(savedShowPageKeyCN,control);
			// The step instance is also added to the session's preserve set, and the op false
			// branch does not remove it from that set.
			ses.addToPreserveSet(control);
		} else {
			// Removes whatever is stored under the key; the control argument is not consulted.
			sls.remove(savedShowPageKeyCN);
		}
	}
	

	public abstract void startTransactionToMatchOriginalState(boolean forceDetachedProcess);

	public abstract void updateRootStatusesForShutdown();

	public abstract void uninitStatusKeeper();
	
	public abstract boolean beginJ2eeTxnBindToEpiTxn(StepInst control) throws BpmOpFailedException;

	public abstract RootProcInstStatus lockPolicyGetRootStatus(ProcInstElem control);

	public abstract boolean ensureRootProcInstRemainsNonWorkable(ProcInst rootProcInst) throws TransactionException;

	public abstract void pruneStepsInstsWhenRootStatusNotSuitable(List stepInsts);

	public abstract void handlingNonWorkable(ProcInst rootProcInst);

	public abstract void handlingWorkable(ProcInst rootProcInst);

	public abstract void handlingFaultRecovery(boolean isFaultRecovery);

	/**
	 * The recovery query ids depend on whether this is the first scan; where clauses, per-DbType
	 * hints and extra tables are supplied separately for process and step instance recovery.
	 */
	public abstract int getRecoveryScanMode();

	public abstract BpmQueryId getRecoveryProcInstQueryId(boolean isFirstScan);

	public abstract BpmQueryId getRecoveryStepInstQueryId(boolean isFirstScan);

	public abstract String[] getProcInstRecoveryWhereClauses();

	/**
	 * Hints are chosen per DbType, so each database type can get its own entries.
	 */
	public abstract String[][] getProcInstRecoveryHints(DbType dbType);

	public abstract String[][] getProcInstAdditionalTables();

	public abstract String[] getStepInstRecoveryWhereClauses();

	public abstract String[][] getStepInstRecoveryHints(DbType dbType);

	public abstract String[][] getStepInstAdditionalTables();

	
}
