/*
 * Runs available step instances on this server and recovers work that a node left unfinished.
 * Available step instances are either reported as one InServerStepInstEvent, which eventAvailable
 * turns into RunStepInstJob tasks on the thread pool, or sent as StepJobRun JMS messages;
 * runStepInstSeq can also run a chain of them in the calling thread through the thread-local
 * MultiStepInfo slot. Recovery deletes unlinked dependency rows, resends pending rows, settles
 * proc insts, then queries step insts and moves each one on according to its status, inside a
 * transaction that is retried after a failing element is dropped. start registers the event
 * consumer and clears isShutDown before any scan; shutdown and thwartEnqueueage set the flag,
 * which makes enqueueing a no-op.
 */
package mellano.bpm;

import mellano.bpm.ejb.ExecMode;
import mellano.bpm.event.AvailableReason;
import mellano.bpm.event.InServerStepInstEvent;
import mellano.bpm.event.StepInstsAvailableEvent;
import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.concurrent.ThreadPoolFactory;
import mellano.epi.datamanager.Transaction;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.event.Event;
import mellano.epi.event.EventConsumer;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventMode;
import mellano.epi.jms.BaseRunMsg;
import mellano.epi.jms.ConfiguredListener;
import mellano.epi.jms.JmsManager;
import mellano.epi.jms.MsgRunnable;
import mellano.epi.jms.RunMsg;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.management.ServiceableCls;
import mellano.epi.management.Unregisterable;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.params.StringHolder;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.jms.Destination;
import javax.transaction.UserTransaction;

public class InServerExecControllerCls extends ServiceableCls implements EventConsumer, InServerExecController,
		InServerExecControllerClsMBean, Registerable, Unregisterable
{

	/**
	 * Appended inside the "s.status in (50 ...)" list of the resume query;
	 * setAllowOpsOnSuspendedProcInsts sets it to "" or ", 55", so the list reads "(50 )" or "(50 ,
	 * 55)". The value is static and shared by every instance.
	 */
	private static String s_ResumeQueryExtraStepInstStatusesClause = "";
	/**
	 * Per-thread routing flag for resume recovery: null means local (doLocalResumeRecovery returns
	 * true), Boolean.TRUE means step insts are sent through JMS.
	 */
	private static final ThreadLocal s_routeResumeRecoveryToJmsTls = new ThreadLocal();

	private static final Log log = LogManagerCls.findLog(InServerExecControllerCls.class);

	/**
	 * Orders proc insts by activation date, with a null date first, then by id. A TreeSet built on
	 * it keeps one entry per date and id, so a row returned by several sub-queries of a union is
	 * kept once.
	 */
	static final Comparator procInstComparator = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			ProcInst p1 = (ProcInst) o1;
			ProcInst p2 = (ProcInst) o2;
			int dateComp = compareDates(p1.getActivationDate(), p2.getActivationDate());
			if (dateComp == 0)
			{
				return p1.getId().compareTo(p2.getId());
			}
			else
			{
				return dateComp;
			}
		}
	};
	/**
	 * Same ordering for step insts, keyed on status change date and then id; recovery therefore
	 * visits the oldest status changes first.
	 */
	static final Comparator stepInstComparator = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			StepInst s1 = (StepInst) o1;
			StepInst s2 = (StepInst) o2;
			int dateComp = compareDates(s1.getStatusChangeDate(), s2.getStatusChangeDate());
			if (dateComp == 0)
			{
				return s1.getId().compareTo(s2.getId());
			}
			else
			{
				return dateComp;
			}
		}
	};

	/**
	 * Key in initialSettings for a Boolean; when absent the flag stays true.
	 */
	public static String warnAboutUnfinishedStepInstsTagCN = "WarnAboutUnfinishedStepInsts";
	/**
	 * Key in initialSettings for a Boolean that enables the own-node scan in start; when absent
	 * the scan is on.
	 */
	private static String scanStepInstsOnStartupTagCN = "DoRecoveryOnStartup";
	/**
	 * Static, so it affects every controller; read by isWorkableSuspendedOrCanHan to let suspended
	 * or suspending roots count as workable.
	 */
	private static boolean s_allowOpsOnSuspendedProcInsts = true;

	/**
	 * Holder kept in s_multiStepTls; nextStepInst is the slot for the next step inst the current
	 * thread runs inline in runStepInstSeq.
	 */
	private static class MultiStepInfo
	{
		public StepInst nextStepInst;

		public MultiStepInfo(StepInst nextStepInst)
		{
			this.nextStepInst = nextStepInst;
		}
	}

	/** The total number of step instances executed by the controler */
	private long counter = 0;

	/** Indicates that this controler is shut down. */
	private boolean isShutDown = true;

	/** The thread pool used by the controler to process step instances. */
	private String threadPool = null;

	/**
	 * Read by start; only the constructor sets it.
	 */
	private boolean scanStepInstsOnStartup;
	private boolean warnAboutUnfinishedStepInsts = true;

	/**
	 * Key in initialSettings for the thread pool name.
	 */
	private static final String threadPoolCN = "ThreadPool";
	/**
	 * The same mode is used to add and to remove this consumer, so both calls refer to one
	 * registration.
	 */
	private static final EventMode eventModeCN = EventMode.deferrableCN;
	/**
	 * Holds the current thread's MultiStepInfo; it is registered with the session the first time
	 * it is set.
	 */
	private final static ThreadLocal s_multiStepTls = new ThreadLocal();

	/**
	 * Creates an in-server execution controller, using
	 * <ul>
	 * <li>an initial set of configuration values
	 * </ul>
	 * to control the behavior of this controller.
	 */
	public InServerExecControllerCls(HashMap initialSettings) throws ManagementException
	{
		// Settings that are missing keep their defaults; the thread pool name is validated only
		// when one is given, and a validation failure aborts construction.
		super(initialSettings);
		// get the warn about unfinished step instances flag
		Boolean tempBool = (Boolean) initialSettings.get(warnAboutUnfinishedStepInstsTagCN);
		if (tempBool != null)
		{
			warnAboutUnfinishedStepInsts = tempBool.booleanValue();
		}

		scanStepInstsOnStartup = true;
		tempBool = (Boolean) initialSettings.get(scanStepInstsOnStartupTagCN);
		if (tempBool != null)
		{
			scanStepInstsOnStartup = tempBool.booleanValue();
		}

		threadPool = (String) initialSettings.get(threadPoolCN);
		if (threadPool != null)
		{
			ThreadPoolFactory.get().validateThreadPool(threadPool);
		}
	}

	/**
	 * Returns whether resume recovery was local before the call, so a caller can restore it.
	 * Passing false registers the thread-local with the current session and marks JMS routing;
	 * passing true clears the mark.
	 */
	public static boolean setDoLocalResumeRecovery(boolean doLocalResumeRecovery)
	{
		boolean retval = (s_routeResumeRecoveryToJmsTls.get() == null);
		if (!doLocalResumeRecovery)
		{
			EpiSessionContext sess = EpiSessionContext.getCurrentSession();
			sess.manageThreadLocal(s_routeResumeRecoveryToJmsTls);
			s_routeResumeRecoveryToJmsTls.set(Boolean.TRUE);
		}
		else
		{
			s_routeResumeRecoveryToJmsTls.set(null);
		}
		return retval;
	}

	public boolean getWarnAboutUnfinishedStepInsts()
	{
		return warnAboutUnfinishedStepInsts;
	}

	/**
	 * Wraps the single step inst in a list and makes it available again with reason recovered, so
	 * its expressions and outgoing flows are evaluated anew.
	 */
	private static void recoverByMakeAvail(StepInst stepInst, FinishInfo finishInfo) throws Exception
	{
		List stepInsts = Collections.singletonList(stepInst);
		StepInst.makeAvailIntern(stepInsts, null, null, AvailableReason.recoveredCN, finishInfo);
	}

	/**
	 * Each entry of queriesStartingAtFrom begins at FROM; oneTableUnionQuery unions them and binds
	 * bindAtrList in order. The TreeSet drops duplicate rows and orders by status change date
	 * before the list is handed to dispenseRecoveringStepInsts.
	 */
	private static void handleRecoverQuery(List queriesStartingAtFrom, List bindAtrList, BpmQueryId queryId,
			boolean isLocal, StringBuffer errorMsgs, boolean rethrowExceptions) throws Exception
	{
		Set querySet = new TreeSet(stepInstComparator);

		// The optimizer hint is passed only when a query id is present; resume recovery passes a
		// null id and so runs without it.
		String[] hints = (queryId != null) ? (new String[]
		{ "leading(s) index(s TABLE_BPM_STEP_INST_5IX) use_nl(s p step)" })
				: null;

		DbUtil.oneTableUnionQuery(DbUtil.getStepInstQueryInfo(), "s", queriesStartingAtFrom, "", queryId, bindAtrList
				.toArray(), hints, querySet);

		List queryResult = new ArrayList(querySet);
		// sort it for unit tests
		TestHelper.sgl().sort(queryResult);

		if (log.canLogDebug())
		{
			log.debug("query to recover :\n" + queriesStartingAtFrom.toString() + "\nresult: " + queryResult.toString());
		}

		dispenseRecoveringStepInsts(isLocal, errorMsgs, rethrowExceptions, queryResult);

	}

	/**
	 * Recovers the listed step insts in one transaction. The list and stepInstsSnapShot are
	 * parallel: entry r of one matches entry r of the other, so both must lose the same index when
	 * a step inst is dropped. When rethrowExceptions is false, a failing step inst is logged and
	 * removed, and the whole remaining list is retried in a new pass; otherwise any failure
	 * becomes BpmOpFailedException.
	 */
	public static void dispenseRecoveringStepInsts(boolean isLocal, StringBuffer errorMsgs, boolean rethrowExceptions,
			List stepInstsToRecover) throws SimulateCrashError, BpmOpFailedException
	{
		EpiSessionContext esc = EpiSessionContext.getCurrentSession();
		FinishInfo finishInfo = new FinishInfo();

		// snapshot to recover only if status and bit-vecs still match
		List stepInstsSnapShot = new ArrayList(stepInstsToRecover.size());
		Iterator iter = stepInstsToRecover.iterator();
		while (iter.hasNext())
		{
			StepInst stepInst = (StepInst) iter.next();
			StepInstQuerySnapshot siqs = new StepInstQuerySnapshot(stepInst);
			stepInstsSnapShot.add(siqs);
		}
		int numR;

		Transaction txn = esc.getTransaction();

		// Each pass tries the whole remaining list; the break at the end runs only after a pass
		// that did not continue.
		txnRetryTop: while (true)
		{
			StepInst stepInst = null;
			// A fresh set each pass; it collects the roots the lock policy reports, which the
			// finally block unlocks.
			Set rootProcInstSet = new HashSet(1019);
			boolean transStarted = false;
			ExecMode prevMode = null;
			try
			{
				if (!isLocal)
				{
					// Non-local recovery runs in background exec mode, so
					// processAvailableStepInsts sends what it makes available to JMS; the previous
					// mode is restored in finally.
					prevMode = ProcMgrUtil.setExecMode(ExecMode.backgroundCN);
				}
				// A caller's active transaction is joined; commit and forced commit happen only
				// when the transaction was started here.
				if (!txn.isActive())
				{
					txn.start();
					transStarted = true;
				}
				// Runs before the loop so that the roots of every listed step inst are handled,
				// and recorded in rootProcInstSet, before any step inst is changed.
				LockPolicy.sgl.handleRecoverQueryResults(stepInstsToRecover, rootProcInstSet);

				numR = stepInstsToRecover.size();
				for (int r = 0; r < numR; r++)
				{
					StepInstQuerySnapshot siqs = (StepInstQuerySnapshot) stepInstsSnapShot.get(r);
					stepInst = (StepInst) stepInstsToRecover.get(r);
					recoverStepInst(stepInst, siqs, isLocal, finishInfo);
				}
				if (transStarted)
				{
					txn.commit();
				}

			}
			catch (SimulateCrashError sce)
			{
				// A simulated crash passes through unchanged: no forced commit, no wrapping and no
				// retry.
				throw sce;
			}
			catch (Throwable t)
			{
				if (transStarted) // the transaction was started here
				{
					try
					{
						// Forced commit runs only while the transaction still has references or a
						// status other than none.
						if ((txn.getRefCount() > 0)
								|| (txn.getTransactionStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION))
						{
							txn.forceCommit(true, true);
						}
					}
					catch (Throwable ex)
					{
						if (log.canLogError())
						{
							log.error(ex.getLocalizedMessage(), ex);
						}
					}
				}

				// stepInst is null when the failure came before the loop, for example from
				// txn.start or the lock policy; no element can be dropped then, so the failure is
				// thrown.
				if (!rethrowExceptions && stepInst != null)
				{
					// The index is read before handleRecoverErr removes the step inst from the
					// list, so the matching snapshot at the same index can still be removed.
					int failedIdx = stepInstsToRecover.indexOf(stepInst);
					handleRecoverErr(stepInst, t, errorMsgs, stepInstsToRecover);
					if (failedIdx >= 0)
					{
						stepInstsSnapShot.remove(failedIdx);
					}
					stepInstsToRecover.remove(stepInst);
					continue txnRetryTop;
				}
				throw new BpmOpFailedException(t.getMessage(), t);
			}
			finally
			{
				// Runs on every pass, including one that continues, so exec mode is restored and
				// roots are unlocked before the retry.
				if (!isLocal)
				{
					ProcMgrUtil.setExecMode(prevMode);
				}
				// clean after session
				finishInfo.needTxn = false;
				try
				{
					Iterator iter1 = rootProcInstSet.iterator();
					while (iter1.hasNext())
					{
						ProcInst rootProcInst = (ProcInst) iter1.next();
						LockerFactory.get().unlockRootProcInst(rootProcInst, LockReason.inServerStartCN);
					}
					rootProcInstSet.clear();
				}
				catch (Exception le)
				{
					if (log.canLogError())
					{
						log.error(Msg.def.get(165), le);
					}
				}
			}// finally
			break; // only once unless error
		}// while
	}

	/**
	 * Acts only when the snapshot still matches the current status and both bit vectors and the
	 * root is workable, cancelling with runnable fault handling, or suspended with operations
	 * allowed; otherwise it returns silently. Available and rerunnable started step insts are
	 * dispatched again, locally through the commit event or remotely through JMS; a started step
	 * inst that is not rerunnable is marked doubtful; returnPending is finished; the two
	 * unsatisfied statuses are made available again.
	 */
	static void recoverStepInst(StepInst stepInst, StepInstQuerySnapshot siqs, boolean isLocal, FinishInfo finishInfo)
			throws Exception
	{
		StepInstStatus stat = stepInst.getStatusIntern();

		// must be stable to recover. b-vecs will be adjusted in makeAvail
		if ((siqs.status != stat) || (siqs.inFlowBitVec != stepInst.getInFlowBitVec())
				|| (siqs.outFlowBitVec != stepInst.getOutFlowBitVec()))
		{
			return;
		}
		if (!isWorkableSuspendedOrCanHan(stepInst))
		{
			return;
		}

		if (stat == StepInstStatus.availableCN)
		{
			if(log.canLogDebug())
				log.debug("recovery available: " + stepInst);
			if (isLocal)
			{
				enqueueStepInstAtCommit(Collections.singletonList(stepInst));
			}
			else
			{
				InServerExecControllerFactory.get().processAvailableJmsStepInsts(Collections.singletonList(stepInst), null);
			}
		}
		else
		{
			switch (stat.getValue())
			{
			case StepInstStatus.flowExprFalseEnumValCN: // flow expression false
			{ // resurrect by running its exprs and outgoing branches.
				if(log.canLogDebug())
					log.debug("recovery flowExprFalse MakeAvail: " + stepInst);
				recoverByMakeAvail(stepInst, finishInfo);
				break;
			}
			case StepInstStatus.dependencyUnsatisfiedEnumValCN: // dependency unsatisfied
			{ // dependencies could have been transferred. Check them again.
				if(log.canLogDebug())
					log.debug("recovery dependencyUnsatisfied MakeAvail: " + stepInst);
				recoverByMakeAvail(stepInst, finishInfo);
				break;
			}

			case StepInstStatus.startedEnumValCN: // started
			{
				if (stepInst.getStep().isRerunnable())
				{
					stepInst.setStatusIntern(StepInstStatus.availableCN);
					// The new date also becomes the timestamp of the StepJobRun message, and leave
					// on the receiver waits until it has loaded a row whose date is at least that
					// recent.
					stepInst.setStatusChangeDate(TimeManagerFactory.get().getCurrentDate());
					if (log.canLogDebug())
					{
						log.debug("recovery started: " + stepInst);
					}
					if (isLocal)
					{
						enqueueStepInstAtCommit(Collections.singletonList(stepInst));
					}
					else
					{
						InServerExecControllerFactory.get().processAvailableJmsStepInsts(Collections.singletonList(stepInst),
								null);
					}
				}
				else // not rerunnable
				{
					if(log.canLogDebug())
						log.debug("recovery doubtful: " + stepInst);
					stepInst.setStatusIntern(StepInstStatus.doubtfulCN);
				}
				break;
			}
			case StepInstStatus.returnPendingEnumValCN: // finished
			{
				if (log.canLogDebug())
				{
					log.debug("recovery finish: " + stepInst);
				}
				stepInst.finishIntern(null, null);
				break;
			}
			default:
			{
				// use assert so tests don't do a false alert for a status
				// they did not account for.
				assert false : "unhandled StepInstStatus: " + stat + " in " + stepInst;
			}
			}// switch
		}//
	}

	/**
	 * Recovers the work left by the given node.
	 * 
	 * @return a String representation of the errors found during the move if any, an empty string otherwise.
	 */
	public String moveWorkFromNode(String deadNodeName)
	{
		StringBuffer errorMsgs = new StringBuffer();
		try
		{
			EpiSessionContext esc = null;
			if (!EpiSessionContext.isSessionSet())
			{// called outside of a session
				esc = EpiSessionContext.create();
				esc.setCurrentSession();

			}
			if (RecoveryFactory.isSet())
			{
				recoverPendingStepInsts(deadNodeName, errorMsgs);
			}
			else
			{
				doRecover(deadNodeName, null, false, errorMsgs);
			}
			if (esc != null)
			{
				esc.unsetCurrentSession();
			}
		}
		catch (Throwable t)
		{
			errorMsgs.append(Msg.def.get(219, null, t.getMessage()));
		}

		return errorMsgs.toString();
	}

	public static String doFaultRecovery(String committer, String committerThread, boolean isLocal) throws Exception
	{
		StringBuffer errorMsgs = new StringBuffer();

		doRecover("@Fault@" + committer, committerThread, isLocal, errorMsgs);

		return errorMsgs.toString();
	}

	/**
	 * Every branch assigns retval, so the initial value is never returned. The same reference,
	 * including both null, gives 0; a null date orders first, so (null, d) gives -1 and (d, null)
	 * gives 1.
	 */
	private static int compareDates(Date d1, Date d2)
	{
		int retval = -17;
		if (d1 == d2)
		{
			retval = 0;
		}
		else if (d1 == null)
		{
			retval = -1;
		}
		else if (d2 == null)
		{
			retval = 1;
		}
		else
		{
			retval = d1.compareTo(d2);
		}
		return retval;
	}

	/**
	 * The lock policy supplies the sub-queries and binds; when it adds none there is nothing to
	 * recover. Rows are deduplicated and ordered with procInstComparator, then each proc inst is
	 * recovered in one transaction, retried without a failing proc inst unless rethrowExceptions
	 * is set.
	 */
	private static void recoverProcInsts(String deadNodeName, String committerThread, String rootStat,
			StringBuffer errorMsgs, boolean rethrowExceptions) throws Exception
	{
		List subQueries = new ArrayList(8);
		List bindAtrs = new ArrayList(30);

		BpmQueryId queryId = LockPolicy.sgl.appendRecoverProcInstSubQueries(deadNodeName, committerThread, rootStat,
				subQueries, bindAtrs);
		if (subQueries.size() == 0)
		{
			return;
		}

		Set querySet = new TreeSet(procInstComparator);
		EpiSessionContext esc = EpiSessionContext.getCurrentSession();

		DbUtil.oneTableUnionQuery(DbUtil.getProcInstQueryInfo(), "p", subQueries, "", queryId, bindAtrs.toArray(), null,
				querySet);

		List queryResult = new ArrayList(querySet);
		TestHelper.sgl().sort(queryResult); // sort it for unit tests

		Transaction txn = esc.getTransaction();

		// procInst is reset to null each pass, so a failure before the first element is always
		// thrown rather than retried.
		txnRetryTop: while (true)
		{
			ProcInst procInst = null;
			boolean transStarted = false;
			try
			{
				if (!txn.isActive())
				{
					txn.start();
					transStarted = true;
				}

				Iterator iter = queryResult.iterator();
				while (iter.hasNext())
				{
					procInst = (ProcInst) iter.next();
					recoverProcInst(procInst);
				}
				if (transStarted)
				{
					txn.commit();
				}
			}
			catch (SimulateCrashError sce)
			{
				throw sce;
			}
			catch (Throwable t)
			{
				// With rethrow, or on a failure before any proc inst, the failure aborts recovery.
				// Otherwise the failing proc inst is dropped and the rest are retried.
				if (rethrowExceptions || (procInst == null))
				{
					throw new BpmOpFailedException(t.getMessage(), t);
				}
				handleRecoverErr(procInst, t, errorMsgs, queryResult);
				continue txnRetryTop;
			}

			break;
		}
	}

	/**
	 * A root (no parent) that is closing, cancelling or suspending is moved to closed, cancelled
	 * or suspended; the switch covers exactly these three statuses, so newStatus is never null.
	 * Any other workable-enough proc inst is completed, ad hoc creation is blocked for the
	 * off-ramp ad hocs gathered by complete, and the completion event is fired.
	 */
	static void recoverProcInst(ProcInst procInst) throws Exception
	{
		RootProcInstStatus rootStatus = procInst.getRootStatus();
		if ((procInst.getParentProcInst() == null)
				&& ((rootStatus == RootProcInstStatus.cancellingCN)
						|| (rootStatus == RootProcInstStatus.closingCN) || (rootStatus == RootProcInstStatus.suspendingCN)))
		{
			RootProcInstStatus newStatus = null;
			switch (rootStatus.value)
			{
			case RootProcInstStatus.closingEnumValCN: // closing
			{
				newStatus = RootProcInstStatus.closedCN;
				break;
			}
			case RootProcInstStatus.cancellingEnumValCN: // cancelling
			{
				newStatus = RootProcInstStatus.cancelledCN;
				break;
			}
			case RootProcInstStatus.suspendingEnumValCN: // suspending
			{
				newStatus = RootProcInstStatus.suspendedCN;
				break;
			}
			}

			procInst.changeRootStatus(newStatus, procInst.getWasSuspendendWithIgnore(), true);
		}
		else if (isWorkableSuspendedOrCanHan(procInst))
		{
			List offRampAdHocs = new ArrayList();
			procInst.complete(offRampAdHocs);
			AdHocControl.preventAdHocCreationOnCol(procInst, offRampAdHocs);
			procInst.fireRootProcInstIsCompleteEvent();
		}
	}

	// re-sends the pending step insts committed by the given node to their JMS queues
	private static void recoverPendingStepInsts(String deadNodeName, StringBuffer errorMsgs)
			throws Exception
	{
		// One LIKE per local exec-domain prefix joined by OR; with two prefixes the tail reads "(
		// p.EXEC_DOMAIN like ? or p.EXEC_DOMAIN like ?)". Parameter 1 is the node name and the
		// prefixes follow from 2.
		String stepInstId = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		String reqId = null;

		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("select d.objid, d.step_inst2step_inst, p.jms_queue_name, p.JMS_PRIORITY, p.EXEC_DOMAIN from "
				+ DbUtil.stepInstPendTableActiveCN + " d, "
				+ DbUtil.procInstTableActiveCN + " p where d.root2proc_inst = p.objid and d.committer = ? and ( ");

		String[] edPrefixes = ExecutionDomainFactory.get().getLocalPrefixesFilter();

		String like = " p.EXEC_DOMAIN like ?";
		String or = "";
		for (int i = 0; i < edPrefixes.length; i++)
		{
			sqlBuf.append(or + like);
			or = " or ";
		}

		sqlBuf.append(")");
		String sql = sqlBuf.toString();

		try
		{
			conn = DbUtil.getConnection();
			stmt = conn.prepareStatement(sql);
			if (log.canLogDebug())
			{
				log.debug("The SQL Query of  recoverPendingStepInsts():\n" + sql);
			}
			int paramIdx = 1;
			stmt.setString(paramIdx++, deadNodeName);

			for (int i = 0; i < edPrefixes.length; i++)
			{
				stmt.setString(paramIdx++, edPrefixes[i]);
			}

			set = stmt.executeQuery();
			StringHolder o_decodedQueueName = new StringHolder();
			while (set.next())
			{
				try
				{
					reqId = set.getString(1);
					stepInstId = set.getString(2);
					String queueName = set.getString(3);
					int priority = set.getInt(4);
					String execDomain = set.getString(5);
					ExecutionDomain dom = null;
					// A row without a queue name takes queue and priority from its named exec
					// domain, or from the default domain when the row names none; a row with a
					// queue name decodes it and keeps the row's priority.
					if (queueName == null || queueName.equals(""))
					{// get it from Exec Domain

						if ((execDomain != null) && !execDomain.equals(""))
						{
							ExecutionDomainsCls execDom = (ExecutionDomainsCls) ExecutionDomainFactory.get();
							dom = execDom.getNamedExecutionDomain(execDomain);
						}
						else
						{// default
							dom = ExecutionDomainsCls.getDefaultExecDomain();
						}
					}

					JmsManager jmsMgr = null;
					if (dom != null)
					{
						jmsMgr = dom.decodeQueueName(o_decodedQueueName);
						priority = dom.getPriority();
					}
					else
					{
						jmsMgr = ExecutionDomainsCls.decodeQueueName(queueName, o_decodedQueueName);
					}

					Destination dest = jmsMgr.getDestination(o_decodedQueueName.value);
					// The message carries the pending row id and this recovering node's name,
					// which the receiver writes as the row's committer.
					StepInstPendingRecoverRun runnable = new StepInstPendingRecoverRun(reqId, AppServerInfoFactory.get().getNodeName());
					jmsMgr.sendToJmsRunBean(dest, priority, runnable);
				}
				catch (Exception e)
				{
					log.error(Msg.def.get(220, String.valueOf(reqId), stepInstId), e);
					errorMsgs.append(Msg.def.get(221, String.valueOf(reqId), stepInstId, e.getMessage()));
				}
			}
		}
		catch (SQLException se)
		{
			String msg = Msg.def.get(222, se.getMessage());
			log.error(msg, se);
			errorMsgs.append(msg);
		}
		finally
		{
			DbUtil.closeDbResources(conn, stmt, set);
		}

	}

	/**
	 * Logs the failure, appends it when errorMsgs is given, removes pie from queryResult, and then
	 * rolls back the current transaction once per reference it holds, so the retry pass starts
	 * with no transaction active.
	 */
	private static void handleRecoverErr(ProcInstElem pie, Throwable t, StringBuffer errorMsgs, List queryResult)
	{
		log.error(Msg.def.get(218, String.valueOf(pie)), t);
		if (errorMsgs != null)
		{
			errorMsgs.append(Msg.def.get(219, String.valueOf(pie), t.getMessage()));
		}
		if (pie != null)
		{
			int index = queryResult.indexOf(pie);
			queryResult.remove(index);
		}
		EpiSessionContext esc = EpiSessionContext.getCurrentSession();
		Transaction txn = esc.getTransaction();

		if ((txn != null) && txn.isActive())
		{
			try
			{
				int numTxns = txn.getRefCount();
				for (int i = 0; i < numTxns; i++)
				{
					esc.rollbackTransaction();
				}
			}
			catch (Exception te)
			{
				if (log.canLogError())
				{
					log.error(Msg.def.get(165), te);
				}
			}
		}
	}

	/**
	 * Deletes dependency rows whose dependent and prerequisite columns all hold '0'; it runs at
	 * the start of every recovery, before any query.
	 */
	static void deleteRemovedDeps() throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;

		try
		{
			conn = DbUtil.getConnection();
			stmt = conn.prepareStatement("delete from " + DbUtil.dependencyTableActiveCN + " where "
					+ "DEP_ROOT2PROC_INST = '0' and DEP2STEP_INST = '0' and "
					+ "PREREQ_ROOT2PROC_INST = '0' and PREREQ2STEP_INST = '0'");
			stmt.execute();
		}
		finally
		{
			DbUtil.closeDbResources(conn, stmt, null);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// execution policy on recovery
	// - from pending: re-send the pending step insts (unless local)
	// - from step (on either the jms queue or callers depending on isLocal)
	// ///////////////////////////////////////////////////////////////////////////

	private static void doRecover(String deadNodeName, String committerThread, boolean isLocal, StringBuffer errorMsgs)
			throws Exception
	{
		if (log.canLogDebug())
		{
			log.debug("Begin recovery queries");
		}
		deleteRemovedDeps();
		if (!isLocal)
		{
			recoverPendingStepInsts(deadNodeName, errorMsgs);
		}

		// A thread-scoped (fault) recovery stops at the first failure; node recovery records
		// errors and goes on.
		boolean rethrowExceptions = committerThread != null;
		String rootStat ="0, 14";
		
		if(committerThread != null)
		{
			rootStat+= ", " + 5;
		}
		
		recoverProcInsts(deadNodeName, committerThread, rootStat, errorMsgs, rethrowExceptions);

		List subQueries = new ArrayList(8);
		List bindAtrs = new ArrayList(30);

		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append(" FROM " + DbUtil.procInstTableActiveCN + " p, " + DbUtil.stepInstTableActiveCN + " s, " + "TABLE_BPM_STEP" 
		
				+ " step" + " WHERE s.root2proc_inst = p.objid" + " AND s.step2step = step.objid" + " AND" +
						" ( NOT (step.step_type = 4))" +
						" AND p.root_status in (" + rootStat+")"
						+ " AND s.committer = ?" + ((committerThread == null) ? "" : " AND s.committer_thread = ?")
				+ " AND s.assignee in ('BpmInServer', 'BpmInServerSmThr', 'BpmJms')"
				+ " AND s.status in (50, 55)"
				+ " AND s.curr_fault2fault_info is null and ( ");

			String[] edPrefixes = ExecutionDomainFactory.get().getLocalPrefixesFilter();
			String like = " p.EXEC_DOMAIN like ?";
			String or = "";
			for (int i = 0; i < edPrefixes.length; i++)
			{
				sqlBuf.append(or + like);
				or = " or ";
			}

		sqlBuf.append(")");
		subQueries.add(sqlBuf.toString());

		// Bind order must match the placeholders: node name, then the committer thread when
		// present, then one value per exec-domain prefix.
		bindAtrs.add(deadNodeName);
		if (committerThread != null)
		{
			bindAtrs.add(committerThread);
		}


			for (int i = 0; i < edPrefixes.length;)
			{
				bindAtrs.add(edPrefixes[i++]);
			}

		BpmQueryId queryId = LockPolicy.sgl.appendRecoverStepInstSubQueries(deadNodeName, committerThread, rootStat,
				subQueries, bindAtrs);

		handleRecoverQuery(subQueries, bindAtrs, queryId, isLocal, errorMsgs, rethrowExceptions);
		if (log.canLogDebug())
		{
			log.debug("End recovery queries");
		}
	}

	/**
	 * Recovers this node's own work locally; errorMsgs is null, so failures are only logged, and
	 * pending rows are not resent because isLocal is true.
	 */
	public void doScan_() throws Exception
	{
		String thisNodeName = AppServerInfoFactory.get().getNodeName();
		doRecover(thisNodeName, null, true, null);
	}

	public boolean isShutDown()
	{
		return isShutDown;
	}

	/**
	 * Schedule a step instance for execution in the thread pool.
	 */
	private void enqueueStepInst(StepInst stepInst)
	{
		if (isShutDown)
		{
			return;
		}
		if (log.canLogDebug())
		{
			log.debug("enqueueStepInst " + stepInst.toString());
		}
		try
		{
			RunStepInstJob job = new RunStepInstJob(stepInst, InServerStepInstPolicy.sgl, LockReason.inServerExecCN,
					null);
			Recovery recovery = RecoveryFactory.getIfSet();
			if ((recovery != null) && !recovery.beforeEnqueue())
			{
				if (log.canLogError())
				{
					log.error(Msg.def.get(269, stepInst.toString()));
				}
			}
			else
			{
				EpiSessionContext.run(threadPool, job);
				counter++;
			}
		}
		catch (InterruptedException ie)
		{
			if (log.canLogError())
			{
				log.error(Msg.def.get(268, stepInst.toString()), ie);
			}
		}
	}

	public void retryStepInst(StepInst stepInst)
	{
		enqueueStepInst(stepInst);
	}

	/**
	 * Resumes the step insts of one root proc inst id that have a committer, with the status list
	 * extended by the suspended clause. Failing step insts are dropped and their errors discarded;
	 * locality comes from the thread-local flag, and any remaining failure becomes
	 * BpmOpFailedException.
	 */
	public void doResumeRecovery(String rootProcId) throws BpmOpFailedException
	{
		if (log.canLogDebug())
		{
			log.debug("Begin resume root ProcInst recovery for " + rootProcId);
		}

		List subQueries = new ArrayList(8);
		List bindAtrs = new ArrayList(30);

		StringBuffer errorMsgs = new StringBuffer(); // ignore: resume any task
		// that can

		subQueries
				.add(" FROM TABLE_BPM_STEP_INST s, TABLE_BPM_STEP step WHERE s.root2proc_inst = ?"
						+ " AND s.step2step = step.objid"
						+ " AND ( NOT (step.step_type = 4))"
						+ " AND ( s.assignee = 'BpmInServer'"
						+ "       OR s.assignee = 'BpmInServerSmThr'"
						+ "       OR s.assignee = 'BpmJms')"
						+ " AND s.committer is NOT NULL"
						+ " AND ( s.status in (50"
						+ "                    "
						+ s_ResumeQueryExtraStepInstStatusesClause
						+ ")"
						+ ")");

		bindAtrs.add(rootProcId);
		try
		{
			handleRecoverQuery(subQueries, bindAtrs, null, doLocalResumeRecovery(), errorMsgs, false);
		}
		catch (Throwable t)
		{
			throw new BpmOpFailedException(Msg.def.get(604), t, rootProcId);
		}
		if (log.canLogDebug())
		{
			log.debug("End resume root ProcInst recovery");
		}
	}

	/**
	 * The thread-local is registered with the session only when it is unset, so it is not
	 * registered twice for one thread.
	 */
	private static void setAndManageMultiStepTls(EpiSessionContext sess, MultiStepInfo val)
	{
		if (s_multiStepTls.get() == null)
		{
			sess.manageThreadLocal(s_multiStepTls);
		}
		s_multiStepTls.set(val);
	}

	/**
	 * Runs the given step inst and then each successor placed in the slot while it ran, all in
	 * this thread. With a null argument the existing slot supplies the first step inst, and with
	 * no slot nothing runs. The slot is cleared on exit. Only a show-page step inst is returned;
	 * any other result gives null.
	 */
	static StepInst runStepInstSeq(StepInst stepInst) throws IllegalStepInstStatusException, UnworkableProcInstElemException,
			PreconditionFailedException, BusProcExprException, BpmOpFailedException
	{
		MultiStepInfo multiStepInfo = null;
		StepInst retval = null;
		EpiSessionContext esc = EpiSessionContext.getCurrentSession();
		if (stepInst == null)
		{
			multiStepInfo = (MultiStepInfo) s_multiStepTls.get();
			if (multiStepInfo == null)
			{
				return null;
			}
		}
		else
		{
			multiStepInfo = new MultiStepInfo(stepInst);
			setAndManageMultiStepTls(esc, multiStepInfo);
			multiStepInfo.nextStepInst = stepInst;
		}
		try
		{
			StepInst firstStepInst = stepInst;
			while (multiStepInfo.nextStepInst != null)
			{
				stepInst = multiStepInfo.nextStepInst;
				// Emptied before running, because processAvailableStepInsts only fills a slot
				// whose nextStepInst is null; a successor it places there is picked up by the next
				// loop turn.
				multiStepInfo.nextStepInst = null;

				if (log.canLogDebug())
				{
					log.debug(Msg.def.get(104, stepInst.toString()));
				}

				if (stepInst.getStatusIntern() == StepInstStatus.availableCN)
				{
					int numTxns = LockPolicy.sgl.pessimisticBegin(stepInst, CommitReason.startedStepInstCN);
					// When called with null, firstStepInst is null and every step inst starts with
					// StartReason.otherCN.
					stepInst.startIntern((stepInst == firstStepInst) ? StartReason.firstCN : StartReason.otherCN);
					LockPolicy.sgl.pessimisticCommit(stepInst, CommitReason.startedStepInstCN, numTxns);
				}
				try
				{
					stepInst.runOne();
					retval = stepInst;
				}
				catch (RuntimeException t)
				{
					FaultInfo err = stepInst.getCurrFaultInfo();
					if ((err != null) && (err.getFaultStatus() == FaultStatus.resolverRunningCN))
					{
						// While a fault resolver runs, the failure is absorbed and the loop
						// rechecks the slot; retval keeps the previous step inst.
						continue; // fault resolver is running
					}
					throw t;
				}

			}// while
		}
		finally
		{
			cleanupSlotToRunStepInstInThisThread();
		}
		// only a show-page step inst is handed back to the caller
		if ((retval != null) && (retval.getStep().getType() != StepType.showpageCN))
		{
			retval = null;
		}
		return retval;
	}

	/**
	 * Clears the holder's field as well as the thread-local, so a holder still referenced
	 * elsewhere no longer hands out a step inst.
	 */
	private static void cleanupSlotToRunStepInstInThisThread()
	{
		MultiStepInfo multiStepInfo = (MultiStepInfo) s_multiStepTls.get();
		if (multiStepInfo != null)
		{
			multiStepInfo.nextStepInst = null;
		}
		s_multiStepTls.set(null);
	}

	/**
	 * Creates an empty slot only when none exists, which lets processAvailableStepInsts hand the
	 * next step inst to this thread.
	 */
	static void makeSlotToRunStepInstInThisThread()
	{
		MultiStepInfo multiStepInfo = (MultiStepInfo) s_multiStepTls.get();
		if (multiStepInfo == null)
		{
			multiStepInfo = new MultiStepInfo(null);
			setAndManageMultiStepTls(EpiSessionContext.getCurrentSession(), multiStepInfo);
		}
	}

	/**
	 * Returns the pending step inst, or null, and removes the slot.
	 */
	static StepInst removeSlotToRunStepInstInThisThread()
	{
		MultiStepInfo multiStepInfo = (MultiStepInfo) s_multiStepTls.get();
		if (multiStepInfo == null)
		{
			return null;
		}
		StepInst nextStepInstToRun = multiStepInfo.nextStepInst;
		cleanupSlotToRunStepInstInThisThread();
		return nextStepInstToRun;
	}

	/**
	 * Swaps the given step inst into the slot and returns the previous occupant; without a slot it
	 * returns null and the argument is not stored.
	 */
	static StepInst fillNextStepInstToRunSlot(StepInst stepInst)
	{
		MultiStepInfo multiStepInfo = (MultiStepInfo) s_multiStepTls.get();
		if (multiStepInfo != null)
		{
			StepInst retval = multiStepInfo.nextStepInst;
			multiStepInfo.nextStepInst = stepInst;
			return retval;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Schedules a batch of step instances for execution in the thread pool.
	 */
	public void eventAvailable(Event evt)
	{
		InServerStepInstEvent siaEvent = (InServerStepInstEvent) evt;
		List stepInsts = siaEvent.getStepInsts();

		int numS = stepInsts.size();
		for (int i = 0; i < numS; i++)
		{
			StepInst stepInstToRun = (StepInst) stepInsts.get(i);
			enqueueStepInst(stepInstToRun);
		}
	}

	/**
	 * Starts the execution controler.
	 * 
	 * <p>
	 * Registers this controler to receive step instance events and, if
	 * configured, scans the step instances to recover.
	 */
	protected void start()
	{
		EventManager ec = EventManagerFactory.get();
		ec.addConsumer(this, InServerStepInstEvent.type, eventModeCN);
		isShutDown = false;

		try
		{
			if (scanStepInstsOnStartup && !RecoveryFactory.isSet())
			{
				doScan_();
			}
		}
		catch (Throwable t)
		{
			if (log.canLogError())
			{
				log.error(Msg.def.get(165), t);
			}
		}
	}

	/**
	 * Sets the shut-down flag without touching the event registration; true makes enqueueStepInst
	 * and processAvailableStepInsts drop work while events keep arriving.
	 */
	public void thwartEnqueueage(boolean offIt)
	{
		isShutDown = offIt;
	}

	/**
	 * Shuts down execution controler.
	 * 
	 * <p>
	 * Unregisters this controler to unreceive step instance events.
	 */
	protected void shutdown()
	{
		EventManager ec = EventManagerFactory.get();
		ec.removeConsumer(this, InServerStepInstEvent.type, eventModeCN);
		isShutDown = true;
	}

	/**
	 * Returns the number of StepInstances executed by this controler.
	 * 
	 * @return the number of StepInstances executed
	 */
	public long getNumExecuted()
	{
		return counter;
	}

	/**
	 * Returns the thread pool used by the controler.
	 * 
	 * @return The thread pool used by this controler.
	 */
	public String getThreadPool()
	{
		return threadPool;
	}

	/**
	 * The factory holds one controller; a second registration fails with ManagementException.
	 */
	public void register() throws ManagementException
	{
		try
		{
			InServerExecControllerFactory.set(this);
		}
		catch (SingletonAlreadySetException sase)
		{
			throw new ManagementException(Msg.def.get(256, this.toString()), sase);
		}
	}

	public void unregister()
	{
		InServerExecControllerFactory.setNull();
	}

	private static boolean doLocalResumeRecovery()
	{
		return s_routeResumeRecoveryToJmsTls.get() == null;
	}

	/**
	 * Background mode sends the whole list to JMS. Otherwise roots in an unsuitable status are
	 * pruned and, for the three listed reasons, the first transient or BpmInServerSmThr step inst
	 * is moved out of the list into an empty slot of this thread; the rest are reported for the
	 * pool. Example: [A, B transient, C] puts B in the slot and reports A and C. The list passed
	 * in is changed.
	 */
	public void processAvailableStepInsts(List availStepInsts, AvailableReason reason)
	{

		if (isShutDown() || (availStepInsts.size() < 1))
		{
			return; // speed
		}

		// enqueue or pass on depending on bpmExecMode
		ExecMode execMode = ProcMgrUtil.getExecMode();
		if (execMode == ExecMode.backgroundCN)
		{
			processAvailableJmsStepInsts(availStepInsts, null);
			return;
		}

		LockPolicy.sgl.pruneStepsInstsWhenRootStatusNotSuitable(availStepInsts);

		if ((execMode != ExecMode.localBackgroundCN)
				&& ((reason == AvailableReason.prevFinishedCN) || (reason == AvailableReason.firstCN) || (reason == AvailableReason.procInstCreatedCN)))
		{
			MultiStepInfo multiStepInfo = (MultiStepInfo) s_multiStepTls.get();
			if ((multiStepInfo != null) && (multiStepInfo.nextStepInst == null))
			{
				int numA = availStepInsts.size();
				for (int i = 0; i < numA; i++)
				{
					StepInst stepInst = (StepInst) availStepInsts.get(i);
					if (stepInst.isTransient() || stepInst.getAssignee().equals("BpmInServerSmThr"))
					{
						availStepInsts.remove(i);
						multiStepInfo.nextStepInst = stepInst;
						LockPolicy.sgl.pessimisticStartAtPriorFinish(multiStepInfo.nextStepInst);
						// At most one step inst is taken into the slot per call.
						break;
					}
				}
			}
		}

		if (availStepInsts.size() > 0)
		{
			enqueueStepInstAtCommit(availStepInsts);
		}
	}

	/**
	 * Stamps every step inst with this node and the committer thread "escapedThread" before
	 * reporting them in one event, which eventAvailable receives.
	 */
	private static void enqueueStepInstAtCommit(List availStepInsts)
	{
		String nodeName = AppServerInfoFactory.get().getNodeName();
		int numA = availStepInsts.size();
		for (int i = 0; i < numA; i++)
		{
			StepInst stepInst = (StepInst) availStepInsts.get(i);
			stepInst.setCommitter(nodeName);
			stepInst.setCommitterThread("escapedThread");
		}

		InServerStepInstEvent evt = new InServerStepInstEvent(availStepInsts);
		EventManagerFactory.get().report(evt);
	}

	/**
	 * The JMS policy is asked only when an event is given, and it may fill stepInstMap with
	 * per-step extra data. The committer is cleared so RunStepInstJob.run sets it to the worker
	 * node; the message carries the id, extra data and status change time, and is sent to the step
	 * inst's own queue.
	 */
	public void processAvailableJmsStepInsts(List availJmsStepInsts, StepInstsAvailableEvent siae)
	{

		Map stepInstMap = new HashMap();

		if ((siae == null) || ExecutionDomainsCls.getJmsStepInstPolicy().okToEnqueue(siae, stepInstMap))
		{
			StringHolder o_qName = new StringHolder();
			int numA = availJmsStepInsts.size();
			for (int i = 0; i < numA; i++)
			{
				StepInst stepInst = (StepInst) availJmsStepInsts.get(i);
				stepInst.setCommitter(null);

				Serializable extraData = (Serializable) stepInstMap.get(stepInst);
				if (log.canLogDebug())
				{
					log.debug("Sending a JMS message for " + stepInst);
				}
				StepJobRun stepJobRun = new StepJobRun(stepInst.getId(), extraData, stepInst.getStatusChangeDate()
						.getTime());

				stepInst.getQueueNameFor(o_qName);
				stepJobRun.setDestinationName(o_qName.value);

				stepInst.sendToJmsRunBean(stepJobRun);
			}
		}
	}

	/**
	 * Status and bit vectors captured when the recovery query returned, compared by
	 * recoverStepInst before acting.
	 */
	static class StepInstQuerySnapshot
	{
		StepInstQuerySnapshot(StepInst stepInst)
		{
			inFlowBitVec = stepInst.getInFlowBitVec();
			outFlowBitVec = stepInst.getOutFlowBitVec();
			status = stepInst.getStatusIntern();
		}

		long inFlowBitVec;

		long outFlowBitVec;

		StepInstStatus status;

	}// StepInstQuerySnapshot

	/** Step inst policy for in-server execution; always acknowledges. */
	private static class InServerStepInstPolicy extends JmsStepInstPolicy
	{
		/**
		 * Shared stateless instance used for every in-server job.
		 */
		public static final InServerStepInstPolicy sgl = new InServerStepInstPolicy();

		public boolean acknowledge(StepInst stepInst, Serializable extraData)
		{
			return true;
		}
	}

	/** Runs a step inst */
	static class RunStepInstJob implements Runnable
	{
		String stepId;
		Serializable stepInstPassback;
		StepInst stepInst;
		JmsStepInstPolicy stepPolicy;
		LockReason lockReason;

		/**
		 * With an optimistic lock policy and a reason other than JMS, only the id is kept and the
		 * step inst is loaded again in run; the JMS path keeps the instance StepJobRun already
		 * loaded.
		 */
		RunStepInstJob(StepInst stepInst, JmsStepInstPolicy stepPolicy, LockReason lockReason,
				Serializable stepInstPassback)
		{
			if (LockPolicy.sgl.isOptimistic() && (lockReason != LockReason.jmsExecCN))
			{// keep only the id; the step inst is reloaded when run
				stepId = stepInst.getId();
				stepInst = null;
			}
			this.stepInst = stepInst;
			this.stepPolicy = stepPolicy;
			this.lockReason = lockReason;
			this.stepInstPassback = stepInstPassback;
		}

		/**
		 * Steps in order: Recovery veto (not for JMS), load, lock root, start transaction, mark
		 * worker, committer check, acknowledge and workability check, mark started and commit,
		 * unlock root, run, yield commit. A failure the lock policy does not tie to an
		 * already-started step inst is logged, rolled back and recorded as a fault snapshot with
		 * start recovery kind.
		 */
		public void run()
		{
			Recovery recovery = (lockReason != LockReason.jmsExecCN) ? RecoveryFactory.getIfSet() : null;
			if ((recovery != null) && !recovery.beforeDequeue())
			{
				if (log.canLogError())
				{
					String stepInstId = stepInst != null ? stepInst.getId() : stepId;
					log.error(Msg.def.get(269, stepInstId));
				}
				return;
			}
			EpiSessionContext esc = EpiSessionContext.getCurrentSession();
			Transaction txn = esc.getTransaction();
			ProcInst lockedRoot = null;
			try
			{
				ProcInst rootProcInst;
				if (stepInst == null)
				{
					stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepId);
				}
				rootProcInst = stepInst.getRootProcInst();
				LockerFactory.get().lockRootProcInst(rootProcInst, lockReason);
				lockedRoot = rootProcInst;

				txn.start();
				String nodeName = AppServerInfoFactory.get().getNodeName();
				stepInst.setWorker(nodeName);
				String origCommitter = stepInst.getCommitter();
				if ((origCommitter != null) && origCommitter.startsWith("@Fault@"))
				{// left to fault recovery
					esc.rollbackTransaction();
				}
				else
				{
					if (origCommitter == null)
					{
						stepInst.setCommitter(nodeName); // start guarding
					}
					boolean ack = stepPolicy.acknowledge(stepInst, stepInstPassback);
					if (!ack || !isWorkableOrCanHan(stepInst))
					{
						// When the lock policy confirms the root stays non-workable the job ends
						// here and finally unlocks the root; otherwise a transaction is started
						// again and this node takes the step inst over.
						boolean remainsOK = LockPolicy.sgl.ensureRootProcInstRemainsNonWorkable(rootProcInst);
						if (remainsOK)
						{
							return;
						}

						txn.start();
						takeResponsibilityForFailure(nodeName);
					}

					stepPolicy.setStarted(stepInst, stepInstPassback);
					LockPolicy.sgl.commitBeginAtDequeue(stepInst);
					if (recovery != null)
					{
						recovery.afterDequeue();
					}

					// The root is unlocked before the step runs, so the run itself does not hold
					// this lock; lockedRoot is cleared so finally does not unlock it twice.
					LockerFactory.get().unlockRootProcInst(rootProcInst, lockReason);
					lockedRoot = null;

					stepPolicy.run(stepInst, stepInstPassback);

					LockPolicy.sgl.commitServerYield(stepInst);
				}// else ok to run now
			}
			catch (SimulateCrashError sce)
			{
				throw sce;
			}
			catch (Throwable t)
			{
				// A failure that the lock policy ties to an already-started step inst is neither
				// logged nor recorded here.
				StepInst alreadyStartedStepInst = LockPolicy.getAlreadyStartedStepInst(t);
				if (alreadyStartedStepInst == null)
				{
					log.error(Msg.def.get(166, String.valueOf(stepInst)), t);
					try
					{
						FaultSnapshot snapshot = new FaultSnapshot(t);
						snapshot.setOutermostStepInst(stepInst);
						snapshot.setRecoverKind(FaultRecoverKind.startCN);
						esc.rollbackTransaction();

						snapshot.recordFault();
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
			}
			finally
			{
				if (lockedRoot != null)
				{
					try
					{
						LockerFactory.get().unlockRootProcInst(lockedRoot, lockReason);
					}
					catch (Exception le)
					{
						if (log.canLogError())
						{
							log.error(Msg.def.get(165), le);
						}
					}
				}
			}
		}

		private void takeResponsibilityForFailure(String nodeName)
		{
			stepInst.setWorker(nodeName);
			stepInst.setCommitter(nodeName);
		}

	}

	/**
	 * Timestamp 0 turns off the staleness check in leave, and the id is the literal "nonexistent
	 * id".
	 */
	public static MsgRunnable createBogusStepInstRunJob()
	{
		StepJobRun retval = new StepJobRun("nonexistent id", // stepId
				null, // stepInstPassback
				0); // lastStatusChangeTimeStamp
		return retval;
	}

	/**
	 * This object is created by a client when enabling a Step instance for
	 * execution. This job is transmitted and executed through a JMS. Therefor,
	 * this job wraps what needs to be the minimum association such that the get
	 * rehydrated and ready to run should be encapsulated inside a StepInstImpl.
	 */
	private static class StepJobRun extends BaseRunMsg implements ConfiguredListener
	{
		/**
		 * The step inst field is transient and not sent; canRunNow fills it on the receiver and
		 * run uses it once.
		 */
		static final long serialVersionUID = 1l;
		private final static Log _log = LogManagerFactory.get().find(StepJobRun.class);

		String destinationName;
		private String stepId;
		private Serializable extraData; // generic passback; no agreed upon type.
		private long lastStatusChangeTimeStamp;
		private transient StepInst stepInst;

		StepJobRun(String stepId, Serializable extraData, long lastStatusChangeTimeStamp)
		{
			this.stepId = stepId;
			this.extraData = extraData;
			this.lastStatusChangeTimeStamp = lastStatusChangeTimeStamp;
		}

		public String toString()
		{
			return "{StepJobRun stepInstId=" + stepId + " destinationName=" + destinationName + "}";
		}

		public void setDestinationName(String destName)
		{
			destinationName = destName;
		}

		public void run()
		{
			JmsStepInstPolicy jmsStepInstPolicy = ExecutionDomainsCls.getJmsStepInstPolicy();

			try
			{
				// The cached instance is taken and the field cleared, so a second run loads the
				// step inst again.
				StepInst stepI = stepInst;// already loaded in canRunNow
				stepInst = null;
				if (stepI == null)
				{
					stepI = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepId, true);
					if (stepI == null)
					{
						if (_log.canLogError())
						{
							String msg = Msg.def.get(272, stepId);
							_log.error(msg);
						}
						return;
					}
				}
				// Runs only when the status value is at most the available value; any later status
				// is skipped and logged at debug.
				if (stepI.getStatusIntern().getValue() <= StepInstStatus.availableEnumValCN)
				{
					if (_log.canLogDebug())
					{
						_log.debug("StepJobRun (queue=\"" + destinationName + "\"): about to run: " + stepI);
					}

					// now run the step asking the policy to acknowledge it.
					RunStepInstJob stepJob = new RunStepInstJob(stepI, // stepInst
							jmsStepInstPolicy, LockReason.jmsExecCN, extraData);
					stepJob.run();
				}
				else
				{
					if (_log.canLogDebug())
					{
						_log.debug("StepJobRun (queue=\"" + destinationName + "\"): skipping step " + stepI
								+ "with status=" + stepI.getStatusIntern());
					}
				}
			}
			catch (StepInstNotFoundException e)
			{
				log.error(Msg.def.get(272, stepId), e);
				try
				{
					FaultSnapshot snapshot = new FaultSnapshot(e);
					snapshot.setRecoverKind(FaultRecoverKind.startCN);
					EpiSessionContext esc = EpiSessionContext.getCurrentSession();
					esc.rollbackTransaction();

					snapshot.recordFault();
				}
				catch (Exception ee)
				{
					throw new RuntimeException(ee);
				}
			}

		}

		/**
		 * True only when the step inst exists and leave accepts it; a deleted step inst gives
		 * false.
		 */
		public boolean canRunNow()
		{
			try
			{
				StepInst stepI = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepId, true);
				if (stepI == null)
				{
					return false;
				}
				if (leave(stepI))
					return true;
			}
			catch (StepInstNotFoundException e)
			{
				return false;// the STEP INST has been deleted
			}
			return false;
		}

		/**
		 * Example: message timestamp 1000 and loaded date 900 gives 1000 > 900, so the row is
		 * refreshed and false returned; a date of 1000 or later caches the step inst and returns
		 * true. A status value below available also waits.
		 */
		private boolean leave(StepInst stepI)
		{
		
			if (stepI.getStatusIntern().getValue() < StepInstStatus.availableEnumValCN || (getTimeStampOfLastStatusChange() != 0 && getTimeStampOfLastStatusChange() > stepI.getStatusChangeDate().getTime()))
			{// not ready yet or the message is newer than the loaded step inst
				stepI.refresh(false);
				return false;
			}
			else
			{
				stepInst = stepI;
				return true;
			}
		}

		public void pollTimeout()
		{
			if (log.canLogError())
			{
				String m = Msg.def.get(272, stepId);
				log.error(m);
			}
		}

		public long getTimeStampOfLastStatusChange()
		{
			return this.lastStatusChangeTimeStamp;
		}
	}

	/**
	 * Sent through JMS to take over a pending step instance: sets the
	 * committer of the pending row to the receiving node.
	 */
	private static class StepInstPendingRecoverRun extends RunMsg
	{
		static final long serialVersionUID = 1l;
		/**
		 * Bound as committer, then pending row id.
		 */
		private final static String updateQCN = "update " + DbUtil.stepInstPendTableActiveCN
				+ " set committer = ? where objid = ?";

		String stepInstPendingId; // nonNull;
		String committer;

		StepInstPendingRecoverRun(String id, String cmter)
		{
			stepInstPendingId = id;
			committer = cmter;
		}

		/**
		 * Begins a user transaction, returning after logging if it cannot; then updates the
		 * pending row's committer and commits. A failed commit or an SQL error rolls back when a
		 * transaction still exists.
		 */
		public void run()
		{
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet set = null;
			String sql = updateQCN;
			UserTransaction userTrn = null;

			EpiSessionContext session = EpiSessionContext.getCurrentSession();
			try
			{
				userTrn = session.getUserTransaction();
				userTrn.begin();
			}
			catch (Exception e)
			{
				if (log.canLogError())
				{
					log.error(Msg.def.get(264), e);
				}
				return;
			}

			try
			{
				conn = DbUtil.getConnection();
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, committer);
				stmt.setString(2, stepInstPendingId);

				if (log.canLogDebug())
				{
					log.debug("The SQL Query of StepInstPendingRecoverRun.run():\n " + sql);
				}
				stmt.execute();
				try
				{
					userTrn.commit();
				}
				catch (Exception ex)
				{
					if (log.canLogError())
					{
						log.error(Msg.def.get(281), ex);
					}
					try
					{
						if (userTrn.getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION)
						{
							userTrn.rollback();
						}
					}
					catch (Exception e)
					{
						if (log.canLogError())
						{
							log.error(Msg.def.get(241), e);
						}
					}
				}
			}
			catch (SQLException sqle)
			{
				if (log.canLogError())
				{
					log.error(Msg.def.get(281), sqle);
				}
				try
				{
					if (userTrn.getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION)
					{
						userTrn.rollback();
					}
					return;
				}
				catch (Exception e)
				{
					if (log.canLogError())
					{
						log.error(Msg.def.get(241), e);
					}
				}
			}
			finally
			{
				DbUtil.closeDbResources(conn, stmt, set);
			}
		}
	}

	/**
	 * Static setting that also rewrites the resume query's status clause, so it affects every
	 * later resume recovery.
	 */
	public static void setAllowOpsOnSuspendedProcInsts(boolean allow)
	{
		s_allowOpsOnSuspendedProcInsts = allow;
		if (s_allowOpsOnSuspendedProcInsts)
		{
			s_ResumeQueryExtraStepInstStatusesClause = "";
		}
		else
		{
			s_ResumeQueryExtraStepInstStatusesClause = ", 55";
		}
	}

	public static boolean allowOpsOnSuspendedProcInsts()
	{
		return s_allowOpsOnSuspendedProcInsts;
	}

	/**
	 * A workable root always passes. A cancelling root passes when the given fault info, or the
	 * static check on pie, allows running while cancelling; every other root status fails.
	 */
	static boolean isWorkableOrCanHan(ProcInstElem pie, FaultInfo faultInfo, boolean isSuspendRequested)
	{
		RootProcInstStatus rootStat = pie.getRootStatus();
		if (rootStat == RootProcInstStatus.workableCN)
		{
			return true;
		}
		else if ((rootStat == RootProcInstStatus.cancellingCN) && (((faultInfo != null) && faultInfo.canRunWhenCancelling(isSuspendRequested)) || FaultInfo.canRunWhenCancelling(pie, isSuspendRequested) )) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	static boolean isWorkableOrCanHan(ProcInstElem pie)
	{
		return isWorkableOrCanHan(pie, null, false);
	}

	/**
	 * Extends isWorkableOrCanHan with suspended and suspending roots, but only while operations on
	 * suspended proc insts are allowed.
	 */
	static boolean isWorkableSuspendedOrCanHan(ProcInstElem pie, FaultInfo faultInfo, boolean isSuspendRequested)
	{
		RootProcInstStatus rootStat = pie.getRootStatus();
		return isWorkableOrCanHan(pie, faultInfo, isSuspendRequested)
				|| (((rootStat == RootProcInstStatus.suspendedCN) || (rootStat == RootProcInstStatus.suspendingCN)) && s_allowOpsOnSuspendedProcInsts);
	}

	static boolean isWorkableSuspendedOrCanHan(ProcInstElem pie)
	{
		return isWorkableSuspendedOrCanHan(pie, null, false);
	}


}
