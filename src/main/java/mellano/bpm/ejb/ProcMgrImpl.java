/*
 * Provides static entry points for process-management operations: creating, cancelling, closing,
 * suspending and resuming root process instances, driving step instances (start, finish, async
 * finish, rerun, force, back), managing ad hoc creation, volatile steps, dependencies and faults.
 * Most mutating operations follow one sequence: look up the object by id, register it with
 * ThreadFaultInfo, lock its root process instance and begin a session transaction, delegate to
 * ProcMgrCore or the domain object, then commit. When the locked work throws, many operations
 * build a FaultSnapshot, roll back every nested transaction level and record the fault. They then
 * either return the resulting FailureSummary inside their output object or throw it in a
 * BpmOpFailedWithFaultException. Some variants switch a thread-level execution setting for the
 * duration of the call and restore it in a finally block, while the lookup and validation helpers
 * run without locking.
 */
package mellano.bpm.ejb;

import mellano.bpm.AdHocControl;
import mellano.bpm.AdHocCreateInfo;
import mellano.bpm.AsyncReturnUtil;
import mellano.bpm.BpmOpFailedException;
import mellano.bpm.BpmUtil;
import mellano.bpm.BusProcManager;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusProcNotFoundException;
import mellano.bpm.BusinessProcess;
import mellano.bpm.ConfigCls;
import mellano.bpm.ContextObject;
import mellano.bpm.DbUtil;
import mellano.bpm.Dependency;
import mellano.bpm.DependencyCheck;
import mellano.bpm.DependencyCreateInfo;
import mellano.bpm.ExecutionDomain;
import mellano.bpm.FaultInfo;
import mellano.bpm.FaultRecordAction;
import mellano.bpm.FaultRecoverKind;
import mellano.bpm.FaultSnapshot;
import mellano.bpm.FaultStatus;
import mellano.bpm.Focus;
import mellano.bpm.InServerExecControllerCls;
import mellano.bpm.LockerFactory;
import mellano.bpm.MultiLockReason;
import mellano.bpm.PreconditionFailedException;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstElem;
import mellano.bpm.ProcInstManager;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstNotFoundException;
import mellano.bpm.ProcMgrUtil;
import mellano.bpm.ProcessType;
import mellano.bpm.ShowPage;
import mellano.bpm.Step;
import mellano.bpm.StepInst;
import mellano.bpm.StepInstNotFoundException;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepNotFoundException;
import mellano.bpm.StepType;
import mellano.bpm.ThreadFaultInfo;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.Transaction;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManager;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Attribute;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.session.InvalidSessionIdException;
import mellano.epi.util.TypedCollection;
import mellano.epi.util.TypedList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Has only static members and no instance state. The state these operations share is the current
 * session's transaction, the locks held through LockerFactory and the thread-level settings in
 * ThreadFaultInfo, ProcMgrUtil and InServerExecControllerCls.
 */
public class ProcMgrImpl {

    /**
     * Class logger for debug traces and for errors swallowed by rollbackTxn and createVolatile.
     * Debug messages are built only after canLogDebug, so no strings are concatenated when debug
     * is off.
     */
    private final static Log log = LogManagerFactory.get().find(ProcMgrImpl.class);

    /**
     * Attribute handles for StepInst's "NextStepInstsSimple" and "Prevs" attributes, resolved once
     * when the class is initialized rather than on each use.
     */
    final static Attribute nextSimpleAtrCN = Attribute.requireAttribute(StepInst.class, "NextStepInstsSimple");
    final static Attribute prevsAtrCN = Attribute.requireAttribute(StepInst.class, "Prevs");

    //-------------------------------------------------------------------------

    private static FailureSummary rollbackRecordFault(FaultSnapshot snapshot) throws BpmOpFailedException {
        // Rollback must come before recordFault so that the failed work of every open transaction
        // level is discarded before the fault is written. The summary pairs the snapshot's root
        // process instance, which is null if none was set or created, with the recorded FaultInfo.
        rollbackTxn();
        FaultInfo faultInfo = snapshot.recordFault();
        FailureSummary faultSummary = new FailureSummary(snapshot.getRootProcInst(), faultInfo);
        return faultSummary;
    }

    private static FaultInfo getFaultInfo(String trigStepInstId, String faultInfoId) {
        FaultInfo faultInfo = null;
        if (faultInfoId != null) {
            // The sentinel short-circuits the lookup, so the operation runs as if no fault id were
            // supplied and no fault is marked manually resolved.
            if (faultInfoId.equals("@fake")) {
                return null;
            }
            faultInfo = ProcInstManagerFactory.get().getFaultInfo(faultInfoId);
            String triggerStepInstId = faultInfo.getTriggerStepInstId();
            // Guards against fixing one step's fault through another step. For example, a fault
            // triggered by step instance "A" passed with step instance "B" throws
            // EpiIllegalArgumentException instead of resolving the wrong fault.
            if (!triggerStepInstId.equals(trigStepInstId)) {
                throw new EpiIllegalArgumentException(Msg.def.get(53, triggerStepInstId, trigStepInstId));
            }
        }
        return faultInfo;
    }

    //-------------------------------------------------------------------------

    public static boolean isValidProcessId(String processId, String version) throws BpmOpFailedException {
        // A missing process is not an error here. BusProcNotFoundException only leaves bproc null,
        // while any other exception is wrapped in BpmOpFailedException.
        BusinessProcess bproc = null;
        LogManager logMgr = null;
        boolean wasSuppressed = false;
        try {
            logMgr = LogManagerFactory.get();
            // The not-found case is expected, so exception logging is muted during the lookup.
            // setExceptionLoggingSuppressed returns the previous setting, which the finally block
            // puts back, so a caller that had already muted logging keeps it muted.
            wasSuppressed = logMgr.setExceptionLoggingSuppressed(true);
            BusProcManager busProcMgr = BusProcManagerFactory.get();
            bproc = busProcMgr.getBusProcByVersion(processId, version, null);
        }
        catch (BusProcNotFoundException ex) {
            bproc = null;
        }
        catch (Exception e) {
            bproc = null;
            throw new BpmOpFailedException("ProcMgrImp.isValidProcessId exception", e);
        }
        finally {
            // logMgr stays null if LogManagerFactory.get() threw, and then there is no setting to
            // restore.
            if (logMgr != null) {
                logMgr.setExceptionLoggingSuppressed(wasSuppressed);
            }
        }
        // Returns false only when no process was found and ConfigCls allows CPM process execution.
        // With that flag off, the method answers true even for an unknown id; with it on, a found
        // process gives true and an unknown one false.
        if (bproc == null && ConfigCls.getAllowCpmProcessExecution()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Same muted-logging lookup as isValidProcessId but by object id and with no configuration
     * flag: true exactly when getBusProcByObjid returns a process, false on
     * BusProcNotFoundException, and any other exception is wrapped in BpmOpFailedException.
     */
    public static boolean isValidProcessObjid(String processObjid) throws BpmOpFailedException {
        BusinessProcess bproc = null;
        LogManager logMgr = null;
        boolean wasSuppressed = false;
        try {
            logMgr = LogManagerFactory.get();
            wasSuppressed = logMgr.setExceptionLoggingSuppressed(true);
            BusProcManager busProcMgr = BusProcManagerFactory.get();
            bproc = busProcMgr.getBusProcByObjid(processObjid);
        }
        catch (BusProcNotFoundException ex) {
            bproc = null;
        }
        catch (Exception e) {
            bproc = null;
            throw new BpmOpFailedException("ProcMgrImp.isValidProcessObjid()", e);
        }
        finally {
            if (logMgr != null) {
                logMgr.setExceptionLoggingSuppressed(wasSuppressed);
            }
        }
        if (bproc != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checks a process instance object id with the same pattern: only ProcInstNotFoundException
     * maps to false, other failures are wrapped, and the logging setting is restored on every
     * exit.
     */
    public static boolean isValidProcessInstObjid(String procInstObjid) throws BpmOpFailedException {
        ProcInst procInst = null;
        LogManager logMgr = null;
        boolean wasSuppressed = false;
        try {
            logMgr = LogManagerFactory.get();
            wasSuppressed = logMgr.setExceptionLoggingSuppressed(true);
            ProcInstManager procInstMgr = ProcInstManagerFactory.get();
            procInst = procInstMgr.getProcInst(procInstObjid);
        }
        catch (ProcInstNotFoundException ex) {
            procInst = null;
        }
        catch (Exception e) {
            procInst = null;
            throw new BpmOpFailedException("ProcMgrImp.isValidProcessInstObjid()", e);
        }
        finally {
            if (logMgr != null) {
                logMgr.setExceptionLoggingSuppressed(wasSuppressed);
            }
        }
        if (procInst != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checks a step instance object id the same way; only StepInstNotFoundException maps to false.
     */
    public static boolean isValidStepInstObjid(String stepInstObjid) throws BpmOpFailedException {
        StepInst stepInst = null;
        LogManager logMgr = null;
        boolean wasSuppressed = false;
        try {
            logMgr = LogManagerFactory.get();
            wasSuppressed = logMgr.setExceptionLoggingSuppressed(true);
            ProcInstManager procInstMgr = ProcInstManagerFactory.get();
            stepInst = procInstMgr.getStepInst(stepInstObjid);
        }
        catch (StepInstNotFoundException ex) {
            stepInst = null;
        }
        catch (Exception e) {
            stepInst = null;
            throw new BpmOpFailedException("ProcMgrImp.isValidStepInstObjid()", e);
        }
        finally {
            if (logMgr != null) {
                logMgr.setExceptionLoggingSuppressed(wasSuppressed);
            }
        }
        if (stepInst != null) {
            return true;
        }
        else {
            return false;
        }
    }

    //-------------------------------------------------------------------------

    public static void cancelRootProcInst(String rootProcInstId,
        RootCancelInput cancelInput) throws ProcInstNotFoundException, BpmOpFailedException
    {
        // The lookup happens before locking, so an unknown id throws ProcInstNotFoundException
        // with no lock taken and no transaction begun. This variant has no catch, so a failure in
        // ProcMgrCore propagates without a fault record.
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(rootProcInstId);
        // Registers the instance as the thread's current element before any work, so fault
        // handling for this thread can refer to it.
        ThreadFaultInfo.setCurrProcInstElem(procInst);
        lockRootProcInstStartTxn(procInst);
        ProcMgrCore.cancelRootProcInst(procInst, cancelInput);
        commitTxn();
    }

    public static void cancelRootProcInst(String rootProcInstId, RootCancelInput cancelInput, ExecMode execMode)
            throws ProcInstNotFoundException, BpmOpFailedException
    {
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(rootProcInstId);
        ThreadFaultInfo.setCurrProcInstElem(procInst);
        lockRootProcInstStartTxn(procInst);
        // setExecMode returns the mode it replaces. The finally block puts that mode back even
        // when the cancel throws, so the override cannot leak into later work on the same thread.
        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {
            ProcMgrCore.cancelRootProcInst(procInst, cancelInput);
        }
        finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
        // The commit follows the restore, and it is skipped if ProcMgrCore throws, since the
        // exception leaves the method first.
        commitTxn();
    }

    public static void closeRootProcInst(String rootProcInstId,
        RootCloseInput closeInput) throws ProcInstNotFoundException, BpmOpFailedException
    {
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(rootProcInstId);
        ThreadFaultInfo.setCurrProcInstElem(procInst);
        lockRootProcInstStartTxn(procInst);
        ProcMgrCore.closeRootProcInst(procInst, closeInput);
        commitTxn();
    }

    public static void closeRootProcInst(String rootProcInstId, RootCloseInput closeInput, ExecMode execMode)
        throws ProcInstNotFoundException, BpmOpFailedException
    {
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(rootProcInstId);
        ThreadFaultInfo.setCurrProcInstElem(procInst);
        lockRootProcInstStartTxn(procInst);
        // Same mode-swap pattern as the cancel variant: the requested mode applies only while
        // closeRootProcInst runs.
        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {
            ProcMgrCore.closeRootProcInst(procInst, closeInput);
        }
        finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
        commitTxn();
    }

    public static void resumeRootProcInst(String rootProcInstId)
        throws ProcInstNotFoundException, BpmOpFailedException
    {
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(rootProcInstId);
        ThreadFaultInfo.setCurrProcInstElem(procInst);
        lockRootProcInstStartTxn(procInst);
        ProcMgrCore.resumeRootProcInst(procInst);
        commitTxn();
    }

    public static void resumeRootProcInst(String rootProcInstId, ExecMode execMode)
        throws ProcInstNotFoundException, BpmOpFailedException
    {
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(rootProcInstId);
        ThreadFaultInfo.setCurrProcInstElem(procInst);
        lockRootProcInstStartTxn(procInst);
        // Local resume recovery is turned on for every mode except backgroundCN; for example
        // sameThreadCN gives true and backgroundCN gives false. The returned previous value is
        // restored in the finally block.
        boolean prevLocal = InServerExecControllerCls.setDoLocalResumeRecovery(execMode != ExecMode.backgroundCN);
        try {
            ProcMgrCore.resumeRootProcInst(procInst);
        }
        finally {
            InServerExecControllerCls.setDoLocalResumeRecovery(prevLocal);
        }
        commitTxn();
    }

    public static void suspendRootProcInst(String rootProcInstId, RootSuspendInput suspendInput)
        throws ProcInstNotFoundException, BpmOpFailedException
    {
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(rootProcInstId);
        ThreadFaultInfo.setCurrProcInstElem(procInst);
        lockRootProcInstStartTxn(procInst);
        ProcMgrCore.suspendRootProcInst(procInst, suspendInput);
        commitTxn();
    }

    public static void suspendRootProcInst(String rootProcInstId, RootSuspendInput suspendInput, ExecMode execMode)
        throws ProcInstNotFoundException, BpmOpFailedException
    {
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(rootProcInstId);
        ThreadFaultInfo.setCurrProcInstElem(procInst);
        lockRootProcInstStartTxn(procInst);
        // The caller's ExecMode governs only the suspend itself and is reset before the commit.
        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {
            ProcMgrCore.suspendRootProcInst(procInst, suspendInput);
        }
        finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
        commitTxn();
    }

    //----------------------------------------------------------

    public static void cancelStepInst(String stepInstId, StepInstCancelInput cancelInput)
        throws StepInstNotFoundException, UnauthorizedException, BpmOpFailedException
    {
        // The guard keeps the string concatenation out of the non-debug path.
        if (log.canLogDebug()) {
            log.debug("ProcMgrImpl: entering cancelStepInst, stepInstId=" + stepInstId);
        }
        // getStepInstAndMaybeRootProcInst loads the step instance and possibly its root, and the
        // lock is then taken on that root. A step instance in any sub-process therefore serializes
        // with all other work on the same root tree.
        StepInst stepInst = StepInst.getStepInstAndMaybeRootProcInst(stepInstId);
        ThreadFaultInfo.setCurrProcInstElem(stepInst);
        lockRootProcInstStartTxn(stepInst.getRootProcInst());
        try {
            ProcMgrCore.cancelStepInst(stepInst, cancelInput);
            commitTxn();
        }
        catch (Throwable t) {
            // On any failure the snapshot is tied to this step instance and uses the
            // justThrowIfIn1stTxnCN record action. Unlike the operations that return an output,
            // the FailureSummary produced here is not handed back to the caller.
            FaultSnapshot snapshot = new FaultSnapshot(t);
            snapshot.setOutermostStepInst(stepInst);
            snapshot.setRecordAction(FaultRecordAction.justThrowIfIn1stTxnCN);
            rollbackRecordFault(snapshot);
        }
        if (log.canLogDebug()) {
            log.debug("ProcMgrImpl: leaving cancelStepInst");
        }
    }

    //----------------------------------------------------------

    private static RootCreateOutput createRootProcInstIntern(BusinessProcess bproc, RootCreateInput rootCreateInput)
            throws BpmOpFailedException, PreconditionFailedException
    {
        // A transient process requested in background mode is not run here. It is sent as a
        // message through the process's own ExecutionDomain, and this call returns null with no
        // instance id.
        if (bproc.isTransient() && rootCreateInput.getExecMode() == ExecMode.backgroundCN) {
            // send transient process execution to Async thread
            rootCreateInput.setExecMode(ExecMode.sameThreadCN);
            // The input is switched to sameThreadCN while the message is built and sent, then
            // reset to backgroundCN after a successful send. If sendNow throws, the failure
            // surfaces as BpmOpFailedException and the input keeps sameThreadCN.
            ApplicationCreateRootProcInstMsg msgObj = new ApplicationCreateRootProcInstMsg(
                    bproc.getBaseName(), bproc.getVersion(), rootCreateInput);
            // use exec domain of bproc to send
            ExecutionDomain ed = bproc.getExecutionDomain();
            try {
                ed.sendNow(msgObj);
            }
            catch (Exception e) {
                throw new BpmOpFailedException(e.getLocalizedMessage(), e);
            }
            rootCreateInput.setExecMode(ExecMode.backgroundCN);
            return null;
        }
        RootCreateOutput retval = null;
        // No root exists yet, so nothing is locked; only the session transaction is begun.
        lockRootProcInstStartTxn(null);
        try {
            retval = ProcMgrCore.createRootProcInst(bproc, rootCreateInput);
            commitTxn();
        }
        catch (Throwable t) {
            // For liteServerCN processes no snapshot is built and no fault is recorded.
            // RuntimeException and BpmOpFailedException are rethrown as they are, and any other
            // Throwable is wrapped in BpmOpFailedException.
            if (bproc.getType() == ProcessType.liteServerCN) {
                if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                }
                if (t instanceof BpmOpFailedException) {
                    throw (BpmOpFailedException) t;
                }
                throw new BpmOpFailedException(t.getMessage(), t);
            }
            // Other process types report the failure through the returned output. The summary
            // comes from rollbackRecordFault, the out params come from the input, and the instance
            // id is null when the failure happened before the snapshot received a root instance.
            FaultSnapshot snapshot = new FaultSnapshot(t);
            snapshot.setRecordAction(FaultRecordAction.justThrowIfIn1stTxnCN);
            snapshot.setInParams(rootCreateInput.getInParams());
            retval = new RootCreateOutput();
            retval.setFailureSummary(rollbackRecordFault(snapshot));
            retval.setOutParams(rootCreateInput.getOutParams());
            ProcInst rootProcInst = snapshot.getRootProcInst();
            retval.setProcInstId(rootProcInst == null ? null : rootProcInst.getId());
           VoFactory.returnOutput(retval, rootProcInst);
        }
        if (log.canLogDebug()) {
            log.debug("ProcMgrImpl: leaving createRootProcInst");
        }
        return retval;
    }

    public static RootCreateOutput createRootProcInst(String busProcName, String busProcVersion, RootCreateInput rootCreateInput)
            throws BusProcNotFoundException, BpmOpFailedException, PreconditionFailedException
    {
        if (log.canLogDebug()) {
            log.debug("ProcMgrImpl: entering createRootProcInst, busProcName=" + busProcName + ", busProcVersion=" + busProcVersion);
        }
        BusinessProcess bproc = null;
        // With package search the name is split at its last dot. For example "a.b.Order" gives
        // package "a.b" and name "Order", and the package is also stored on the input. The name
        // must contain a dot, otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
        if (rootCreateInput.getDoPackageSearch()) {
            bproc = BusProcManagerFactory.get()
            .getBusProcByPackage(busProcName.substring(0, busProcName.lastIndexOf('.')),
                    busProcName.substring(busProcName.lastIndexOf('.') + 1), busProcVersion,
                    rootCreateInput.getTestTag());
            rootCreateInput.setRequestedPackage(busProcName.substring(0, busProcName.lastIndexOf('.')));
        }
        else {
            bproc = BusProcManagerFactory.get()
            .getBusProcByVersion(busProcName, busProcVersion, rootCreateInput.getTestTag());
        }
        return createRootProcInstIntern(bproc, rootCreateInput);
    }

    public static RootCreateOutput createRootProcInst(String processObjid, RootCreateInput rootCreateInput)
            throws BusProcNotFoundException, BpmOpFailedException, PreconditionFailedException
    {
        if (log.canLogDebug()) {
            log.debug("ProcMgrImpl: entering createRootProcInst, processObjid=" + processObjid);
        }

        // getBusProcByObjid throws BusProcNotFoundException for an unknown id before anything is
        // locked.
        BusinessProcess bproc = BusProcManagerFactory.get().getBusProcByObjid(processObjid);
        return createRootProcInstIntern(bproc, rootCreateInput);
    }

    //----------------------------------------------------------

    public static StepInstFinishAsyncOutput finishAsyncStepInst(
        String stepInstId, Map asyncParams, StepInstFinishAsyncInput finishAsyncInput)
        throws PreconditionFailedException, StepInstNotFoundException, BpmOpFailedException, UnauthorizedException
    {
        // Entry and exit tracing runs only when tracing is compiled in and autoLogTracerLog is
        // verbose, so the argument array is not built otherwise.
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
          Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ejb.ProcMgrImpl", "finishAsyncStepInst", null,
                      new Object[] {stepInstId, asyncParams, finishAsyncInput});
        }
        // AsyncReturnUtil resolves the target step instance from the id and the async parameters.
        // When it yields null, an empty output is returned and nothing is locked or changed.
        StepInst stepInst = AsyncReturnUtil.getStepInstForAsyncReturn(stepInstId, asyncParams, finishAsyncInput, null);
        if (stepInst == null) {
            StepInstFinishAsyncOutput output = new StepInstFinishAsyncOutput();
            if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
              Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ejb.ProcMgrImpl", "finishAsyncStepInst", null, output);
            }
            return output;
        }
        // External callers always use checkDelay false; the StepInst overload is public so other
        // code can pass true.
        StepInstFinishAsyncOutput output = finishAsyncStepInst(stepInst, asyncParams, finishAsyncInput, false);
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
          Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ejb.ProcMgrImpl", "finishAsyncStepInst", null, output);
        }
        return output;
    }

    public static StepInstFinishAsyncOutput finishAsyncStepInst(StepInst stepInst, Map asyncParams,
            StepInstFinishAsyncInput finishAsyncInput, boolean checkDelay)
        throws PreconditionFailedException, StepInstNotFoundException, BpmOpFailedException, UnauthorizedException
    {
        StepInstFinishAsyncOutput retval = null;
        // When the step maps none of the supplied async parameters to its outputs, the call is a
        // no-op. It returns an empty output, still filled through VoFactory, before any lock or
        // transaction.
        if (stepInst.getStep().getNumMappedAsyncOutputs(asyncParams) < 1) {
            if (log.canLogDebug()) {
                String m = mellano.bpm.Msg.def.get(103, String.valueOf(asyncParams), stepInst.toString());
                log.debug(m);
            }
            return VoFactory.returnOutput(new StepInstFinishAsyncOutput(), stepInst.getRootProcInst());
        }
        ThreadFaultInfo.setCurrProcInstElem(stepInst);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        // The fault id is validated before locking, so a mismatched fault fails without holding
        // the root lock.
        FaultInfo faultInfoBeingFixed = getFaultInfo(stepInst.getId(), finishAsyncInput.getFaultInfoId());
        lockRootProcInstStartTxn(rootProcInst);
        try {
            if (faultInfoBeingFixed != null) {
                // Marking the fault resolved happens inside the transaction, so a later failure
                // rolls the status change back together with the rest of the work.
                faultInfoBeingFixed.setFaultStatus(FaultStatus.manuallyResolvedCN);
            }
            retval = ProcMgrCore.finishAsyncStepInstIntern(stepInst, asyncParams, finishAsyncInput, checkDelay);
            commitTxn();
        }
        catch (Throwable t) {
            // The snapshot keeps the async params and input with recover kind finishAsyncCN. This
            // lets the recorded fault describe how the finish can be retried, and it carries the
            // fault that was being fixed.
            FaultSnapshot snapshot = new FaultSnapshot(t);
            snapshot.setOutermostStepInst(stepInst);
            snapshot.setInParams(asyncParams);
            snapshot.setExecInput(finishAsyncInput);
            snapshot.setFaultInfoBeingFixed(faultInfoBeingFixed);
            snapshot.setRecoverKind(FaultRecoverKind.finishAsyncCN);
            retval = new StepInstFinishAsyncOutput();
            retval.setFailureSummary(rollbackRecordFault(snapshot));
            retval.setOutParams(finishAsyncInput.getOutParams());
            VoFactory.returnOutput(retval, rootProcInst);
        }
        return retval;
    }

    //-------------------------------------------------------------------------

    public static StepInstFinishOutput finishStepInst(String stepInstId, StepInstFinishInput finishInput)
            throws PreconditionFailedException, StepInstNotFoundException, BpmOpFailedException, UnauthorizedException
    {
        StepInstFinishOutput retval = null;
        // Loads the step instance with its parent and root where needed. Like the other step
        // operations, it validates the fault id first, then locks the root and begins the
        // transaction.
        StepInst stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId);
        ThreadFaultInfo.setCurrProcInstElem(stepInst);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        FaultInfo faultInfoBeingFixed = getFaultInfo(stepInstId, finishInput.getFaultInfoId());
        lockRootProcInstStartTxn(rootProcInst);
        try {
            if (faultInfoBeingFixed != null) {
                faultInfoBeingFixed.setFaultStatus(FaultStatus.manuallyResolvedCN);
            }
            retval = ProcMgrCore.finishStepInst(stepInst, finishInput);
            commitTxn();
        }
        catch (Throwable t) {
            // Same failure path as finishAsyncStepInst, but it uses the finish input's in params
            // and recover kind finishCN. The failure is returned in the output rather than thrown.
            FaultSnapshot snapshot = new FaultSnapshot(t);
            snapshot.setOutermostStepInst(stepInst);
            snapshot.setInParams(finishInput.getInParams());
            snapshot.setExecInput(finishInput);
            snapshot.setFaultInfoBeingFixed(faultInfoBeingFixed);
            snapshot.setRecoverKind(FaultRecoverKind.finishCN);
            retval = new StepInstFinishOutput();
            retval.setFailureSummary(rollbackRecordFault(snapshot));
            retval.setOutParams(finishInput.getOutParams());
            VoFactory.returnOutput(retval, rootProcInst);
        }
        return retval;
    }

    //---------------------------------------------------------------------

    public static StepInstRerunOutput rerunStepInst(String stepInstId, StepInstRerunInput runInput, boolean forceStepInstStatusToStarted)
        throws PreconditionFailedException, StepInstNotFoundException, BpmOpFailedException, UnauthorizedException
    {
        StepInstRerunOutput retval = null;
        StepInst stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId);
        ThreadFaultInfo.setCurrProcInstElem(stepInst);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        FaultInfo faultInfoBeingFixed = getFaultInfo(stepInstId, runInput.getFaultInfoId());
        lockRootProcInstStartTxn(rootProcInst);
        try {
            // Order matters. The step must not already be finished before its state is cleaned for
            // a rerun, and the optional forced status is applied to the cleaned instance before
            // ProcMgrCore reruns it.
            ProcMgrCore.ensureNotFinished(stepInst);
            stepInst.cleanForRerun();
            if (forceStepInstStatusToStarted) {
                ProcMgrCore.forceStatus(stepInst, true, false);
            }
            if (faultInfoBeingFixed != null) {
                faultInfoBeingFixed.setFaultStatus(FaultStatus.manuallyResolvedCN);
            }
            retval = ProcMgrCore.rerunStepInst(stepInst, runInput);
            commitTxn();
        }
        catch (Throwable t) {
            FaultSnapshot snapshot = new FaultSnapshot(t);
            // No recover kind is set for reruns, and the record action is justThrowIfIn1stTxnCN as
            // for cancellations.
            snapshot.setRecordAction(FaultRecordAction.justThrowIfIn1stTxnCN);
            snapshot.setOutermostStepInst(stepInst);
            snapshot.setFaultInfoBeingFixed(faultInfoBeingFixed);
            retval = new StepInstRerunOutput();
            retval.setFailureSummary(rollbackRecordFault(snapshot));
            retval.setOutParams(runInput.getOutParams());
            VoFactory.returnOutput(retval, rootProcInst);
        }
        return retval;
    }

    public static StepInstRerunOutput rerunStepInst(String stepInstId, StepInstRerunInput runInput)
        throws PreconditionFailedException, StepInstNotFoundException, BpmOpFailedException, UnauthorizedException
    {
        // Convenience form that never forces the status to started.
        return rerunStepInst(stepInstId, runInput, false);
    }

    //-------------------------------------------------------------------------

    public static StepInstStartAndRunOutput startAndRunStepInst(String stepInstId, StepInstStartAndRunInput startInput)
            throws PreconditionFailedException, StepInstNotFoundException, BpmOpFailedException
    {
        StepInstStartAndRunOutput retval = null;
        StepInst stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId);
        ThreadFaultInfo.setCurrProcInstElem(stepInst);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        FaultInfo faultInfoBeingFixed = getFaultInfo(stepInstId, startInput.getFaultInfoId());
        lockRootProcInstStartTxn(rootProcInst);
        try {
            if (faultInfoBeingFixed != null) {
                faultInfoBeingFixed.setFaultStatus(FaultStatus.manuallyResolvedCN);
            }

            // The fault is resolved and the step started in one transaction, so on failure both
            // are undone and the snapshot records recover kind startCN with the start input's
            // params.
            retval = ProcMgrCore.startAndRunStepInst(stepInst, startInput);
            commitTxn();
        }
        catch (Throwable t) {
            FaultSnapshot snapshot = new FaultSnapshot(t);
            snapshot.setOutermostStepInst(stepInst);
            snapshot.setInParams(startInput.getInParams());
            snapshot.setExecInput(startInput);
            snapshot.setFaultInfoBeingFixed(faultInfoBeingFixed);
            snapshot.setRecoverKind(FaultRecoverKind.startCN);
            retval = new StepInstStartAndRunOutput();
            retval.setFailureSummary(rollbackRecordFault(snapshot));
            retval.setOutParams(startInput.getOutParams());
            VoFactory.returnOutput(retval, rootProcInst);
        }
        return retval;
    }

    //-------------------------------------------------------------------------

    public static void failAsyncStepInst(
        String stepInstId, Throwable throwable, FailAsyncStepInstInput startInput)
        throws StepInstNotFoundException, BpmOpFailedException
    {
        StepInst stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId);
        ThreadFaultInfo.setCurrProcInstElem(stepInst);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        lockRootProcInstStartTxn(rootProcInst);
        // No catch here: a failure in ProcMgrCore propagates without recording a fault.
        ProcMgrCore.failAsyncStepInst(stepInst, rootProcInst, throwable, startInput);
        // The session transaction may be inactive after ProcMgrCore.failAsyncStepInst returns.
        // Starting one in that case gives commitTxn an active transaction to commit.
        Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
        if (!txn.isActive()) {
            txn.start();
        }
        commitTxn();
    }

    //-------------------------------------------------------------------------

    public static StepInstBackOutput back(String stepInstId, StepInstBackInput backInput)
        throws InvalidSessionIdException, EpiIllegalStateException, EpiSessionNotActiveException ,
            StepInstNotFoundException, BpmOpFailedException, UnauthorizedException
    {
        StepInstBackOutput retval = null;
        if (log.canLogDebug()) {
            log.debug("ProcMgrImpl: entering back, stepInstId=" +  stepInstId);
        }
        // Only the root is loaded with the step instance. Any exception from ProcMgrCore.back
        // propagates without a fault snapshot and without a commit.
        StepInst stepInst = StepInst.getStepInstAndMaybeRootProcInst(stepInstId);
        ThreadFaultInfo.setCurrProcInstElem(stepInst);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        lockRootProcInstStartTxn(rootProcInst);
        retval = ProcMgrCore.back(stepInst, rootProcInst, backInput);
        commitTxn();
        if (log.canLogDebug()) {
            log.debug("ProcMgrImpl: leaving back");
        }
        return retval;
    }

    //-------------------------------------------------------------------------

    public static ClfyProcessInfo getClfyProcessInfo(String baseName, String version, String testTag)
            throws BusProcNotFoundException
    {
        // Resolves by base name, version and test tag and copies the four identifying values into
        // a ClfyProcessInfo.
        BusinessProcess proc = BusProcManagerFactory.get().getBusProcByVersion(baseName, version, testTag);
        return new ClfyProcessInfo(proc.getObjid(), proc.getBaseName(), proc.getVersion(), proc.getStatus());
    }

    public static ClfyShowPageInfo[] getClfyShowPageInfo(String processObjid)
            throws BusProcNotFoundException
    {
        BusinessProcess process = BusProcManagerFactory.get().getBusProcByObjid(processObjid);
        // Collects one entry per showpage step, in the order getSteps returns them; other step
        // types are skipped.
        List showPageList = new ArrayList();
        Step[] steps = process.getSteps();
        for (int stepNum = 0; stepNum < steps.length; stepNum++) {
            Step step = steps[stepNum];
            if (step.getType() == StepType.showpageCN) {
                ShowPage showPage = step.getShowpage();
                ContextObject[] showContext = showPage.getShowContext();
                String wbName = null;
                // A showpage without a show context, or without a "WorkerBeanName" entry, still
                // yields an entry with a null worker bean name.
                if (showContext != null) {
                    for (int n = 0; n < showContext.length; n++) {
                        ContextObject contextObj = showContext[n];
                        // Only the first context object with this name is used; the loop breaks
                        // after it.
                        if (contextObj.getName().equals("WorkerBeanName")) {
                            wbName = contextObj.getDefaultObjValue();
                            // A default value that starts with a quote has its first and last
                            // characters removed. For example the value 'Bean' becomes Bean.
                            if (wbName.startsWith("'") || wbName.startsWith("\"")) { // remove quotes
                                wbName = wbName.substring(1, wbName.length() - 1);
                            }
                            break;
                        }
                    }
                }
                showPageList.add(new ClfyShowPageInfo(showPage.getName(), wbName));
            }
        }
        return (ClfyShowPageInfo[])showPageList.toArray(new ClfyShowPageInfo[showPageList.size()]);
    }

    //----------------------------------------------------------------------------------------

    public static String recoverFault(String faultInfoId, String committer, String committerThread, boolean isLocal) 
        throws Exception 
    {
        String retval = null;
        // recoverFault takes no root lock; it only begins the transaction. The fault is marked
        // manually resolved after ProcMgrCore finishes, in the same transaction, and an exception
        // skips both the status change and the commit.
        lockRootProcInstStartTxn(null);
        retval = ProcMgrCore.recoverFault(faultInfoId, committer, committerThread, isLocal);
        FaultInfo faultInfoBeingFixed = ProcInstManagerFactory.get().getFaultInfo(faultInfoId);
        faultInfoBeingFixed.setFaultStatus(FaultStatus.manuallyResolvedCN);
        commitTxn();
        return retval;
    }
    
    public static void clearFault(String faultInfoId) throws Exception {
        // A fault with no step instance is cleared under a transaction only. Otherwise the root of
        // its step instance is locked while the fault is resolved and unlinked from that step.
        FaultInfo faultInfoBeingFixed = ProcInstManagerFactory.get().getFaultInfo(faultInfoId);
        StepInst faultStepInst = faultInfoBeingFixed.getFaultStepInst();
        ProcInst rootProcInst = null;
        if (faultStepInst != null) {
            rootProcInst = faultStepInst.getRootProcInst();
        }
        lockRootProcInstStartTxn(rootProcInst);
        faultInfoBeingFixed.setFaultStatus(FaultStatus.manuallyResolvedCN);
        if (faultStepInst != null) {
            // The step instance stops pointing at the fault as its current one, so the fault is
            // both resolved and detached in the same commit.
            faultStepInst.setCurrFaultInfo(null);
        }
        commitTxn();
    }

    /**
     * Locks before the transaction begins, so the transaction runs while the lock is held. A null
     * root skips locking but still begins the transaction, as used when creating a root or
     * recovering faults.
     */
    public static void lockRootProcInstStartTxn(ProcInst rootProcInst)
            throws BpmOpFailedException
    {
        EpiSessionContext sess = EpiSessionContext.getCurrentSession();
        if (rootProcInst != null) {
          LockerFactory.get().lockRootProcInst(rootProcInst, (mellano.bpm.LockReason)null);
        }
        sess.beginTransaction();
    }

    public static void lockRootProcInstsStartTxn(ProcInst[] rootProcInsts)
            throws BpmOpFailedException
    {
        EpiSessionContext sess = EpiSessionContext.getCurrentSession();
        // The instances are sorted by id before locking, so callers that lock the same set of
        // roots request the locks in the same order. The lock uses MultiLockReason.dependencyCN.
        TypedCollection coll = new TypedList(ProcInst.class, Arrays.asList(rootProcInsts));
        SortedSet sortedSet = BpmUtil.sortProcInstsByIdForLocking(coll);
        LockerFactory.get().lockCollection(null, sortedSet, MultiLockReason.dependencyCN);
        sess.beginTransaction();
    }

    private static void unlockAll() {
        // Releases every lock the locker holds.
        LockerFactory.get().unlockAll();
    }

    public static void commitTxn()
        throws BpmOpFailedException
    {
        // Commits the current session's transaction and reports commit failures as
        // BpmOpFailedException.
        EpiSessionContext.getCurrentSession().commitTransaction();
    }

    private static void rollbackTxn() {
        try {
        EpiSessionContext sess = EpiSessionContext.getCurrentSession();
            Transaction txn = sess.getTransaction();
            // The reference count gives the number of nested transaction levels and is read once
            // before the loop. Each pass rolls back one level; for example a count of 2 means two
            // rollbacks, leaving no level open.
            int numTxns = txn.getRefCount();
            for (int i = 0; i < numTxns; i++) {
                sess.rollbackTransaction();
            }
        }
        catch (Throwable ex) {
            // Rollback errors are logged and swallowed, so the caller's fault recording still runs
            // and the original failure is what gets reported.
            log.error("", ex);
        }
    }

    public static String getProcessVersion(String processBaseName, String processVersion)
            throws BusProcNotFoundException {
        // Returns the version of the process the lookup resolves to, which is the version stored
        // on that BusinessProcess rather than the string passed in.
        BusProcManager bpMgr = BusProcManagerFactory.get();
        BusinessProcess bp = bpMgr.getBusProcByVersion(processBaseName, processVersion, null);
        return bp.getVersion();
    }

    public static String saveLiteHistory(String liteProcId, String marshalledHistory, Map extraValues) 
        throws Exception 
    {
        // Delegates the save of marshalled lite history to LiteHistoryManager with no lock or
        // transaction here.
        return mellano.bpm.lite.historyloader.LiteHistoryManager.saveLiteHistory(liteProcId, marshalledHistory, extraValues);
    }
      
    public static StepInstVo getStepInstVo(String stepInstId) throws BpmOpFailedException, StepInstNotFoundException, InvalidSessionIdException, EpiSessionNotActiveException {
        ProcInstManager procMgr = ProcInstManagerFactory.get();
        // Read-only: the step instance is loaded and converted to a value object without locking
        // or beginning a transaction.
        StepInst stepInst = procMgr.getStepInst(stepInstId);
        return VoFactory.makeStepInstVo(stepInst);
    }        

    public static String loadLiteHistory(String liteProcInstId) throws Exception {
        return mellano.bpm.lite.historyloader.LiteHistoryManager.loadLiteHistory(liteProcInstId);
    }

    /**
     * Separate logger found by class name and used only for finishAsyncStepInst tracing. As a
     * static field it is initialized in textual order during class initialization, before any
     * static method can run.
     */
    private static Log autoLogTracerLog = LogManagerFactory.get().find(ProcMgrImpl.class.getName());
    
    public static void finishStepInstIgnoreStatus(String stepInstId, ExecMode execMode) throws Exception {
        // Finishes the step while ignoring its status, under the root lock and the caller's
        // ExecMode. The previous mode is restored in the finally block, and no fault is recorded
        // on failure.
        StepInst stepInst = StepInst.getStepInstAndMaybeRootProcInst(stepInstId);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        lockRootProcInstStartTxn(rootProcInst);
        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {
            stepInst.finishIgnoreStatus();
        }
        finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
        commitTxn();
    }

    public static void makeAvailIgnoringAllImpediments(String stepInstId, ExecMode execMode) 
            throws Exception 
    {
        // Same pattern as finishStepInstIgnoreStatus but makes the step available regardless of
        // impediments; the commit happens only if that call returns normally.
        StepInst stepInst = StepInst.getStepInstAndMaybeRootProcInst(stepInstId);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        lockRootProcInstStartTxn(rootProcInst);
        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {
            stepInst.makeAvailIgnoringAllImpediments();
        }
        finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
        commitTxn();
    }


    public static void forceFinishStepInst(String stepInstId, ForceFinishStepInstInput forceFinishInput)
            throws StepInstNotFoundException, BpmOpFailedException
    {
        // Unlike the finish operations, a failure here is thrown as BpmOpFailedWithFaultException
        // carrying the recorded summary instead of being returned in an output.
        StepInst stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId);
        ThreadFaultInfo.setCurrProcInstElem(stepInst);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        FaultInfo faultInfoBeingFixed = getFaultInfo(stepInstId, forceFinishInput.getFaultInfoId());
        lockRootProcInstStartTxn(rootProcInst);
        try {
            if (faultInfoBeingFixed != null) {
                faultInfoBeingFixed.setFaultStatus(FaultStatus.manuallyResolvedCN);
            }
            ProcMgrCore.forceFinishStepInst(stepInst, forceFinishInput);
            commitTxn();
        }
        catch (Throwable t) {
            FaultSnapshot snapshot = new FaultSnapshot(t);
            snapshot.setRecordAction(FaultRecordAction.justThrowIfIn1stTxnCN);
            snapshot.setOutermostStepInst(stepInst);
            snapshot.setExecInput(forceFinishInput);
            snapshot.setFaultInfoBeingFixed(faultInfoBeingFixed);
            // The status read after the failure decides how the fault can be recovered. For
            // example returnPendingCN gives recover kind finishAsyncCN with the forced outputs as
            // in params, while a step already finishedCN gives finishCN with no in params.
            StepInstStatus stepInstStatus = stepInst.getStatusIntern();
            boolean notFinished = stepInstStatus != StepInstStatus.finishedCN;
            if (notFinished) {
                snapshot.setInParams(forceFinishInput.getOutputs());
            }
            if (stepInstStatus == StepInstStatus.returnPendingCN) {
                snapshot.setRecoverKind(FaultRecoverKind.finishAsyncCN, notFinished);
            }
            else {
                snapshot.setRecoverKind(FaultRecoverKind.finishCN, notFinished);
            }
            FailureSummary failure = rollbackRecordFault(snapshot);
            throw new BpmOpFailedWithFaultException(failure, t);
        }
    }

    public static void forceRunStepInst(String stepInstId, ForceRunStepInstInput forceRunInput)
            throws StepInstNotFoundException, BpmOpFailedException
    {
        // Mirrors forceFinishStepInst without recover kind or in params; the fault being fixed is
        // resolved in the same transaction and rolled back with it on failure.
        StepInst stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId);
        ThreadFaultInfo.setCurrProcInstElem(stepInst);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        FaultInfo faultInfoBeingFixed = getFaultInfo(stepInstId, forceRunInput.getFaultInfoId());
        lockRootProcInstStartTxn(rootProcInst);
        try {
            if (faultInfoBeingFixed != null) {
                faultInfoBeingFixed.setFaultStatus(FaultStatus.manuallyResolvedCN);
            }
            ProcMgrCore.forceRunStepInst(stepInst, forceRunInput);
            commitTxn();
        }
        catch (Throwable t) {
            FaultSnapshot snapshot = new FaultSnapshot(t);
            snapshot.setRecordAction(FaultRecordAction.justThrowIfIn1stTxnCN);
            snapshot.setOutermostStepInst(stepInst);
            snapshot.setExecInput(forceRunInput);
            snapshot.setFaultInfoBeingFixed(faultInfoBeingFixed);
            FailureSummary failure = rollbackRecordFault(snapshot);
            throw new BpmOpFailedWithFaultException(failure, t);
        }
    }

    public static ServiceParamVo[] getServiceStepInstParameters(String stepInstId)
            throws StepInstNotFoundException, BpmOpFailedException
    {
        StepInst stepInst = ProcInstManagerFactory.get().getStepInst(stepInstId);
        return ProcMgrCore.getServiceStepInstParameters(stepInst);
    }

    public static void resetAlarmInsts(String stepInstId, AlarmInstResetInput[] alarmInstResetInputs)
            throws BpmOpFailedException, StepInstNotFoundException
    {
        // Failures are not recorded as faults. The transaction levels are rolled back and the
        // error is wrapped in BpmOpFailedException with a message keyed by the step instance id.
        StepInst stepInst = StepInst.getStepInstAndMaybeRootProcInst(stepInstId);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        lockRootProcInstStartTxn(rootProcInst);
        try {
            ProcMgrCore.resetAlarmInsts(stepInst, alarmInstResetInputs);
            commitTxn();
        }
        catch (Throwable t) {
            rollbackTxn();
            throw new BpmOpFailedException(Msg.def.get(7, stepInstId), t);
        }
    }

    public static void closeAdhoc(AdHocControl adhocControl)
            throws StepInstNotFoundException, BpmOpFailedException
    {
        // The ad hoc control itself is the thread's current element and the snapshot's outermost
        // step instance. Stopping further ad hoc creation commits or records a fault and throws.
        ThreadFaultInfo.setCurrProcInstElem(adhocControl);
        ProcInst rootProcInst = adhocControl.getRootProcInst();
        lockRootProcInstStartTxn(rootProcInst);
        try {
            adhocControl.preventAdHocCreation();
            commitTxn();
        }
        catch (Throwable t) {
            FaultSnapshot snapshot = new FaultSnapshot(t);
            snapshot.setRecordAction(FaultRecordAction.justThrowIfIn1stTxnCN);
            snapshot.setOutermostStepInst(adhocControl);
            FailureSummary failure = rollbackRecordFault(snapshot);
            throw new BpmOpFailedWithFaultException(failure, t);
        }
    }

    public static ProcInst createAdhoc(AdHocControl adhocControl,  String processName, String stepName, boolean makeAvail,
                                   String focusString, String iterationItem, boolean closeAdhoc)
            throws StepInstNotFoundException, BpmOpFailedException
    {
        ThreadFaultInfo.setCurrProcInstElem(adhocControl);
        ProcInst rootProcInst = adhocControl.getRootProcInst();
        lockRootProcInstStartTxn(rootProcInst);
        try {
            AdHocCreateInfo adHocCreateInfo = new AdHocCreateInfo();

            // Focus, iteration item and begin-step availability are optional settings on the
            // create info; null strings leave the defaults in place.
            if (null != focusString) {
                Focus focus = Focus.valueOf(focusString);
                adHocCreateInfo.setFocus(focus);
            }

            if (null != iterationItem) {
                adHocCreateInfo.setIterationItem(iterationItem);
            }

            adHocCreateInfo.setMakeBeginStepInstAvailable(makeAvail);

            // find bproc and maybe referenceStep

            Step referenceStep = null;

            // Three cases. A process name with a step name creates from that reference step; a
            // process name alone sets the process on the create info; no process name calls
            // createAdHoc with neither. Lookup failures go through the fault path like any other
            // Throwable.
            if (null != processName) {

                BusinessProcess bproc = BusProcManagerFactory.get().getBusProcByName(processName);

                if(null != stepName) {
                    referenceStep = bproc.getStepByName(stepName);
                }
                else {
                    adHocCreateInfo.setBusinessProcess(bproc);
                }
            }

            ProcInst procInst;
            if (null != referenceStep) {
                procInst = adhocControl.createAdHocReferenceStep(referenceStep,adHocCreateInfo);
            }
            else {
                procInst = adhocControl.createAdHoc(adHocCreateInfo);
            }

            // Closing right after creation happens in the same transaction, so the new instance
            // and the block on further creation commit or roll back together.
            if (closeAdhoc) {
                adhocControl.preventAdHocCreation();
            }
            commitTxn();
            return procInst;
        }
        catch (Throwable t) {
            FaultSnapshot snapshot = new FaultSnapshot(t);
            snapshot.setRecordAction(FaultRecordAction.justThrowIfIn1stTxnCN);
            snapshot.setOutermostStepInst(adhocControl);
            FailureSummary failure = rollbackRecordFault(snapshot);
            throw new BpmOpFailedWithFaultException(failure, t);
        }
    }

    public static ProcInstElem createVolatile(ProcInst procInst, Step step)
        throws BpmOpFailedException, StepNotFoundException
    {
      // Locks the root of the given process instance, not of the step. Exception logging is muted
      // for the whole attempt, including recovery, and restored in the finally block on every
      // exit.
      ThreadFaultInfo.setCurrProcInstElem(procInst);
      ProcInst rootProcInst = procInst.getRootProcInst();
      lockRootProcInstStartTxn(rootProcInst);
      LogManager logMgr = LogManagerFactory.get();
      boolean suppress = logMgr.setExceptionLoggingSuppressed(true);
      try {
        ProcInstElem elem = procInst.instantiateStep(step);
        commitTxn();
        return elem;
      }
      catch (Throwable t) {
        // A failure may mean the element for this step already exists, for instance if another
        // thread instantiated it. When the query finds one, this transaction is rolled back and
        // the existing element is returned instead of recording a fault.
        try {
        // maybe another thread did this step
        ProcInstElem elem = DbUtil.queryProcInstElementByProcInstAndStep(procInst.getId(), step);
        if (elem != null) {
          rollbackTxn();
          return elem;
        }
        }
        catch (DataManagerException e) {
          // A query failure is only logged; control then falls through to normal fault recording
          // for the original Throwable.
          if (ProcMgrImpl.log.canLogError()) {
              ProcMgrImpl.log.error(e.getLocalizedMessage(), e);
          }
      }
            // No outermost step instance is set, so the snapshot knows only the Throwable and the
            // record action.
            FaultSnapshot snapshot = new FaultSnapshot(t);
            snapshot.setRecordAction(FaultRecordAction.justThrowIfIn1stTxnCN);
            FailureSummary failure = rollbackRecordFault(snapshot);
            throw new BpmOpFailedWithFaultException(failure, t);
        }
        finally {
            logMgr.setExceptionLoggingSuppressed(suppress);
        }
    }

    public static Dependency createDependency(StepInst prereqStepInst, StepInst dependentStepInst, StepInstStatus dependentStatus)
        throws Exception
    {
      // Locks both roots in id order through lockRootProcInstsStartTxn, so the dependency is
      // created while neither tree can change.
      ThreadFaultInfo.setCurrProcInstElem(prereqStepInst);
      ProcInst prereqRootProcInst = prereqStepInst.getRootProcInst();
      ProcInst dependentRootProcInst = dependentStepInst.getRootProcInst();
      lockRootProcInstsStartTxn(new ProcInst[] {prereqRootProcInst, dependentRootProcInst});
      try {
          DependencyCreateInfo depInfo = new DependencyCreateInfo();
          // The prerequisite must reach finishedCN before the dependent can reach the caller's
          // status, and Dependency.create is asked to apply the dependencyLoopCN check.
          depInfo.prereqStatus = StepInstStatus.finishedCN;
          depInfo.dependentStatus = dependentStatus;
          depInfo.validation = DependencyCheck.dependencyLoopCN;
          Dependency dependency = Dependency.create(prereqStepInst, dependentStepInst, depInfo);
          commitTxn();
          return dependency;
      }
      catch (Throwable t) {
          FaultSnapshot snapshot = new FaultSnapshot(t);
          snapshot.setRecordAction(FaultRecordAction.justThrowIfIn1stTxnCN);
          FailureSummary failure = rollbackRecordFault(snapshot);
          throw new BpmOpFailedWithFaultException(failure, t);
      }
    }

}
