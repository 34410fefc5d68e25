/*
 * Evaluates the expressions and data mappings of business process steps and proc insts, and runs
 * the step types it can carry out itself. Each public method wraps a protected abstract *Intern
 * hook that a subclass supplies, adds verbose tracing, rethrows runtime exceptions unchanged and
 * wraps checked ones in BusProcExprException. Service, remote process, java body and no-op steps
 * run here between lockIfNeeded and unlockIfNeeded, which hold a pessimistic lock on the root proc
 * inst and a transaction for persistent step insts. The static *CoreExpr helpers build a context
 * map through fillCoreExprContextMap, keyed by names such as ProcInst, StepInst, Focus, Fault, Var
 * and Cdo. They then evaluate with CoreExpr, or read or write with CoreDataPath, and check the
 * result type in validateCoreReturnValue; transient instances enter that map as plain attribute
 * maps rather than focus objects.
 */
package mellano.bpm;

import mellano.bpm.ejb.ExecMode;
import mellano.bpm.ejb.RemoteCreateRootProcInstMsg;
import mellano.bpm.ejb.RemoteRootCreateInput;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.RootCreateOutput;
import mellano.core.CoreRuntimeException;
import mellano.core.CoreSession;
import mellano.core.datapath.CoreDataPath;
import mellano.core.expr.CoreExpr;
import mellano.epi.datamanager.DataMap;
import mellano.epi.datamanager.DataMapException;
import mellano.epi.datamanager.Direction;
import mellano.epi.datamanager.Intermediate;
import mellano.epi.datamanager.Side;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.lock.LockException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.mapping.DataMapper;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.AttributeAccessor;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionId;
import mellano.epi.util.AccessType;
import mellano.epi.util.DateUtil;
import mellano.epi.util.MapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Subclasses supply every *Intern hook plus createVariables and initVariables. Each
 * BusinessProcess hands out its own executor through getProcExecutor, so the subprocess pre and
 * post walks below can call into a different subclass than the one that started them.
 */
public abstract class ProcExecutor extends CoreExprHelper
{
    //- Constants and static fields.
    private static final Log s_log = LogManagerFactory.get().find( ProcExecutor.class );

    /**
     * Names of the roots an expression can address in the context map. Each is also prefixed with
     * "$" below to form the pattern passed to getExprWithPattern, which yields a matching
     * expression or null and so decides whether an entry is needed or forbidden.
     */
    public static final String PATH_TYPE_CDO = "Cdo";
    public static final String PATH_TYPE_SUB_CDO = "SubCdo";
    public static final String PATH_TYPE_PROC_INST = "ProcInst";
    public static final String PATH_TYPE_SUB_PROC_INST = "SubProcInst";
    public static final String PATH_TYPE_SESSION = "Session";  // not used
    public static final String PATH_TYPE_STEP_INST = "StepInst";
    public static final String PATH_TYPE_ALARM_INST = "AlarmInst";
    public static final String PATH_TYPE_FAULT = "Fault";
    public static final String PATH_TYPE_DB = "Db";

    /**
     * Keys read from a service call's outputs map in runServiceStepInst. SVC_SUCCESS must hold an
     * Integer status, and SVC_ERRMSG and SVC_ERRCODE are copied into the exception thrown when
     * that status asks for a retry or for no retry.
     */
    public static final String SVC_SUCCESS = "SVC_SUCCESS";
    public static final String SVC_ERRCODE = "SVC_ERRCODE";
    public static final String SVC_ERRMSG = "SVC_ERRMSG";

    /**
     * Terminates every entry written by getParamsString and setDataAssignmentParams, so one
     * param-info string can hold several name:type:value entries back to back.
     */
    public static final String paramsDelimiterCN = "~@@#$:\n";
    /**
     * The same text as paramsDelimiterCN, written as a regular expression; the dollar sign is
     * escaped because unescaped it would be an end-of-input anchor and the pattern would not match
     * the literal delimiter.
     */
    public static final String paramsDelimiterRegexCN = "~@@#\\$:\n";

    public static final String inputParamTypeCN = "I";
    public static final String outputParamTypeCN = "O";
    public static final String asyncOutputParamTypeCN = "A";
    public static final String assignmentParamTypeCN = "T";
    public static final String activationParamTypeCN = "V";
    public static final String dependentParamTypeCN = "D";

    public static final String colonCN = ":";

    public static final String procInstPathPatternCN = "$" + PATH_TYPE_PROC_INST;
    public static final String subprocInstPathPatternCN = "$" + PATH_TYPE_SUB_PROC_INST;
    public static final String stepInstPathPatternCN = "$" + PATH_TYPE_STEP_INST;
    public static final String alarmInstPathPatternCN = "$" + PATH_TYPE_ALARM_INST;
    private static final String cdoPathPatternCN = "$" + PATH_TYPE_CDO;
    private static final String subCdoPathPatternCN = "$" + PATH_TYPE_SUB_CDO;
    private static final String faultPathPatternCN = "$" + PATH_TYPE_FAULT;
    private static final String dbPathPatternCN = "$" + PATH_TYPE_DB;
    private static final String focusPathPatternCN = "$Focus";

    /**
     * When true, the add*Context methods do not create a focus object for a new, not yet stored
     * proc, subproc, step or alarm inst or root focus, and they fail if an expression names that
     * root. No code in this class assigns it, so it is false unless set elsewhere in the package.
     */
    static boolean validateDataPathsContext;

    /**
     * Used by JUnits.
     */
    private static TimeZone testingTimeZone = null;

    /**
     * Looked up by its class-name string; every Tracer call in this class first checks
     * Tracer.allowTracingCN and this log's verbose level, so the argument arrays for the trace are
     * built only when tracing is on.
     */
    private static Log autoLogTracerLog = LogManagerFactory.get().find("mellano.bpm.ProcExecutor");

    /**
     * Set by junit tests.
     */
    public static void setTestingTimeZone(TimeZone tz)
    {
        // Only getParamsString reads this zone, handing it to DateUtil when it formats values;
        // setDataAssignmentParams passes null instead, so assignment values are not affected.
        testingTimeZone = tz;
    }

    //-------------------------------------------------------------------------
    public void applyAsyncReturnMap(StepInst stepInst, Map asyncOutputs) throws BusProcExprException
    {
        // Applies outputs that arrive later for a service step that returned asynchronously. The
        // hook gets forAsync true so it can tell this path from the synchronous mapping in
        // runServiceStepInst; steps of any other type are ignored without error.
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyAsyncReturnMap", this,
                    new Object[] { stepInst, asyncOutputs });
        }
        try {
            StepType stepType = stepInst.getStep().getType();
            if (stepType == StepType.serviceCN) {
                // For async return
                applyServiceCallOutputMapIntern(stepInst, asyncOutputs, true);
            }
        } catch (Exception e) {
            // Runtime exceptions pass through unchanged and only checked ones are wrapped, so a
            // caller sees either the original unchecked type or BusProcExprException; the other
            // public wrappers repeat this pattern.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new BusProcExprException(e);
            }
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(
                        autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyAsyncReturnMap", new Object[] { stepInst, asyncOutputs });
        }
    }


    /**
     * Applies the return value from a method invocation.
     * @throws BusProcExprException if the mapping can not be applied
     */
    public void applyStepImplFuncReturnMap(StepInst stepInst, Object returnValue) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyStepImplFuncReturnMap", this,
                    new Object[]{stepInst, returnValue});
        }
        try {
            StepType stepType = stepInst.getStep().getType();
            // Only java steps apply a method return value; for every other step type the call does
            // nothing and nothing is traced as an error.
            if (stepType == StepType.javaCN) {
                applyStepImplFuncReturnMapIntern(stepInst,returnValue);
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyStepImplFuncReturnMap", null);
        }
    }
    /**
     * Called only for java steps, with the raw return value of the invoked method.
     */
    protected abstract void applyStepImplFuncReturnMapIntern(StepInst stepInst, Object returnValue) throws Exception;

    //--------------------------------Service Call-----------------------------
    public void applyOutputReturnMap(StepInst stepInst, Map outputs) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyOutputReturnMap", this,
                    new Object[]{stepInst, outputs});
        }
        try {
            StepType stepType = stepInst.getStep().getType();

            // An empty outputs map skips both the param-info record and the mapping. The outputs
            // are recorded before the hook runs, so the record is already added even if the
            // mapping then throws.
            if (stepType == StepType.serviceCN && outputs.size() > 0){
                // for normal service call
                String paramsStr = getParamsString(outputs, outputParamTypeCN);
                stepInst.addParamInfo(paramsStr);
                applyServiceCallOutputMapIntern(stepInst, outputs, false);
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid( autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "applyOutputReturnMap", new Object[] {stepInst, outputs});
        }
    }

    /**
     * Fills inParams for a remote process call; runRemoteProcessStepInst passes it a fresh empty
     * map and then sends whatever the hook put there.
     */
    protected abstract void applyRemoteCallInputMapIntern(StepInst stepInst, Map inParams) throws Exception;

    //--------------------------RemoteProcess----------------------------------
    public void applyRemoteCallOutputMap(StepInst stepInst, Map remoteOutputs) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyRemoteCallOutputMap", this,
                    new Object[]{stepInst, remoteOutputs});
        }
        try {
            StepType stepType = stepInst.getStep().getType();
            // Only remote process steps apply the outputs of the remote root proc inst;
            // runRemoteProcessStepInst calls this wrapper after a foreground call completes.
            if (stepType == StepType.remoteProcessCN) {
                applyRemoteCallOutputMapIntern(stepInst, remoteOutputs);
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyRemoteCallOutputMap", new Object[]{stepInst, remoteOutputs});
        }
    }

    protected abstract void applyRemoteCallOutputMapIntern(StepInst stepInst, Map remoteOutputs) throws Exception;

    //--------------------------Showpage----------------------------------
    public void applyShowContextMap(StepInst stepInst, Map outParams) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyShowContextMap", this,
                    new Object[]{stepInst, outParams});
        }
        try {
            StepType stepType = stepInst.getStep().getType();
            // For showpage steps the page parameters come from the show-context hook on the
            // caller's map. Attributes and fill contexts are gathered into fresh maps and nested
            // under the two reserved keys only when non-empty, so a page with neither gets no such
            // keys at all.
            if (stepType == StepType.showpageCN) {
                applyShowContextMapIntern(stepInst, outParams);
                Map showAttrs = new HashMap();
                applyAttrContextMapIntern(stepInst, showAttrs);
                if (!showAttrs.isEmpty()) {
                    outParams.put("<%SHOWPAGE_ATTRIBUTES%>", showAttrs);
                }
                Map fillCtxs = new HashMap();
                applyFillContextMapIntern(stepInst, fillCtxs);
                if (!fillCtxs.isEmpty()) {
                    outParams.put("<%SHOWPAGE_FILL%>", fillCtxs);
                }
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyShowContextMap", new Object[]{stepInst, outParams});
        }
    }

    /**
     * The three showpage hooks run in this order: show context on the caller's map, then
     * attributes, then fill contexts, each of the last two on its own new map.
     */
    protected abstract void applyShowContextMapIntern(StepInst stepInst, Map outParams) throws Exception;
    protected abstract void applyFillContextMapIntern(StepInst stepInst, Map ctxs) throws Exception;
    protected abstract void applyAttrContextMapIntern(StepInst stepInst, Map attrs) throws Exception;

    //----------------SubProcess-------------------------------------
        /**
         * Vars not defined in the called procs are IGNORED.
         * @param parentProcInst the calling procInst
         * @param childProcInst the called procInst
         * @throws EpiIllegalStateException if the called proc
         *         has a var (name, type or additional info mismatch) that is not defined in the parent proc
         */
        public static void validateUseParentProcVars(ProcInst parentProcInst, ProcInst childProcInst)
        {
            // A child with no process variables also passes; otherwise each child var needs a
            // match in the parent, and a null parent array means the first child var already
            // fails.
            if (childProcInst.getSubprocessStep().getProcessBindingType() == ProcessBindingType.boundCN) {
                return; // bound subprocesses are not checked
            }
            BusinessProcess parentProc = parentProcInst.getBusProc();
            BusinessProcess childProc = childProcInst.getBusProc();

            ContextObject[] parentCtxObjs = parentProc.getProcessVariables();
            ContextObject[] childCtxObjs = childProc.getProcessVariables();

            if (childCtxObjs == null) {
                return;
            }
            for (int i=0; i<childCtxObjs.length; i++) {
                boolean found = false;
                String childName= childCtxObjs[i].getName();

                // check the current child var
                if (parentCtxObjs != null) {
                    for (int j=0; j<parentCtxObjs.length; j++) {
                        // A match needs equal name, equal type and equal additional info.
                        // String.valueOf turns a null info into the text "null", so two null infos
                        // compare equal without a NullPointerException; for example a child var
                        // with info null matches a parent var of the same name and type with info
                        // null, but not one whose info is set.
                        if (   childName.equals(parentCtxObjs[j].getName())
                            && childCtxObjs[i].getType().equals(parentCtxObjs[j].getType())
                            && String.valueOf(childCtxObjs[i].getAdditionalInfo()).equals(
                                    String.valueOf(parentCtxObjs[j].getAdditionalInfo())) )
                        {
                            // success for the current child var
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    // The first unmatched child var ends the check with an
                    // EpiIllegalStateException naming that var and both processes; later vars are
                    // not examined.
                    throw new EpiIllegalStateException(Msg.def.get(648, childName, childProc.getName(), parentProc.getName()));
                }
            }
        }

    /**
     * Called when a user process for a showpage step is processed.
     */
    public void applyProceedContextMap(StepInst stepInst, Map inParams) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyProceedContextMap", this,
                    new Object[]{stepInst, inParams});
        }
        try {
            StepType stepType = stepInst.getStep().getType();
            if (stepType == StepType.showpageCN) {
                // Only showpage steps map the submitted page values back into the process; for
                // other step types the call does nothing.
                applyProceedContextMapIntern(stepInst, inParams);
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyProceedContextMap", new Object[]{stepInst, inParams});
        }
    }
    /**
     * Called only for showpage steps, with the values the user submitted.
     */
    protected abstract void applyProceedContextMapIntern(StepInst stepInst, Map inParams) throws Exception;

    //---------------------------common-------------------------
    public void applyEntryContextMap(StepInst stepInst, Map inParams) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyEntryContextMap", this,
                    new Object[]{stepInst, inParams});
        }
        try {
            // Unlike the service, remote and showpage wrappers, this one applies to every step
            // type; the hook alone decides what to map.
            applyEntryContextMapIntern(stepInst,inParams);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyEntryContextMap", new Object[]{stepInst, inParams});
        }
    }
    /**
     * Receives the step inst and its input map for any step type; the public wrapper applies no
     * type filter.
     */
    protected abstract void applyEntryContextMapIntern(StepInst stepInst, Map inParams) throws Exception;

    /**
     * Does an entry mapping for a proc inst.
     * @param inParams modified in place
     * @throws BusProcExprException if the mapping can not be evaluated
     */
    public void applyEntryContextMap(ProcInst procInst, Map inParams) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyEntryContextMap", this,
                    new Object[]{procInst, inParams});
        }
        try {
            // No filter on the proc inst either; any filtering and all changes to inParams happen
            // in the hook.
            applyEntryContextMapIntern(procInst, inParams);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyEntryContextMap", new Object[]{procInst, inParams});
        }
    }
    protected abstract void applyEntryContextMapIntern(ProcInst procInst, Map inParams) throws Exception;

    /**
     * Does an exit mapping for a proc inst.
     */
    public void applyExitContextMap(ProcInst procInst, Map outParams) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyExitContextMap", this,
                    new Object[]{procInst, outParams});
        }
        // The thread's current fault element is set to this proc inst before the hook runs and is
        // not reset afterwards, so it stays set for whatever runs next on this thread.
        ThreadFaultInfo.setCurrProcInstElem(procInst);

        try {
            applyExitContextMapIntern(procInst, outParams);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyExitContextMap", new Object[]{procInst, outParams});
        }
    }
    /**
     * Fills outParams with the values a finishing proc inst hands back to its caller.
     */
    protected abstract void applyExitContextMapIntern(ProcInst procInst, Map outParams) throws Exception;

    //-------------------------------

    /**
     * Evaluates a pre condition on a step.
     */
    public boolean evalPreCondExpr(StepInst stepInst) throws BusProcExprException
    {
        boolean retval = false;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalPreCondExpr", this,
                    new Object[] {stepInst});
        }
        try {
            // The result is whatever the hook returns; a failure is wrapped or rethrown before the
            // trace is written, so no after-trace record exists for it.
            retval = evalPreCondExprIntern(stepInst);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter( autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "evalPreCondExpr", null, retval);
        }
        return retval;
    }
    /**
     * Returns whether the step may start; the public wrapper adds only tracing and exception
     * wrapping.
     */
    protected abstract boolean evalPreCondExprIntern(StepInst stepInst) throws Exception;

    //-------------------------------
    /**
     * Runs the implementation of a step.
     */
    public void runStepImplExpr(StepInst stepInst) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "runStepImplExpr", this,
                    new Object[] { stepInst } );
        }
        try {
            StepType stepType = stepInst.getStep().getType();
            // The step types listed here are run by this class, including locking and finishing
            // where needed; only the default branch hands the step to the subclass hook.
            switch (stepType.value) {
                case StepType.serviceEnumValCN: {
                    runServiceStepInst(stepInst);
                    break;
                }
                case StepType.throwFaultEnumValCN: {
                    // A throwFault step runs nothing: it always ends in ThrowFaultException naming
                    // the step inst, which the catch below passes on unchanged or wraps.
                    throw new ThrowFaultException(Msg.def.get(637, stepInst.toString()));
                }
                // Cancel, suspend, finish-failed and rerun-failed steps are carried out by
                // FaultInfo and never reach runStepImplExprIntern.
                case StepType.cancelEnumValCN: {
                    FaultInfo.cancelImpl(stepInst);
                    break;
                }
                case StepType.noopEnumValCN: {
                    runNoOpStepInst(stepInst);
                    break;
                }
                case StepType.suspendEnumValCN: {
                    FaultInfo.suspendImpl(stepInst);
                    break;
                }
                case StepType.finishFailedStepEnumValCN: {
                    FaultInfo.finishFailedStepImpl(stepInst);
                    break;
                }
                case StepType.rerunFailedStepEnumValCN: {
                    FaultInfo.rerunFailedStepImpl(stepInst);
                    break;
                }
                case StepType.remoteProcessEnumValCN: {
                    runRemoteProcessStepInst(stepInst);
                    break;
                }
                case StepType.javaBodyEnumValCN:
                    // The java body runs under its own lock and may finish the step itself; the
                    // generic hook in the default branch still runs afterwards for the same step
                    // inst.
                    runJavaBodyStepInst(stepInst);
                    // falls through to the generic implementation
                default: {
                    EpiSessionContext epiContext = EpiSessionContext.getCurrentSession();
                    // The transaction's active flag is sampled before the hook and passed to
                    // LockPolicy afterwards. If the hook throws, the LockPolicy call is skipped
                    // and the exception propagates with the transaction in whatever state the hook
                    // left.
                    boolean wasTxnStarted = epiContext.getTransaction().isActive();
                    runStepImplExprIntern(stepInst);
                    LockPolicy.sgl.startTransactionToMatchOriginalState(wasTxnStarted);
                    break;
                }
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "runStepImplExpr", null);
        }
    }
    /**
     * Called only from the default branch of runStepImplExpr, which includes java body steps after
     * runJavaBodyStepInst has run.
     */
    protected abstract void runStepImplExprIntern(StepInst stepInst) throws Exception;

    /**
     * Called inside runJavaBodyStepInst after lockIfNeeded, so for persistent pessimistically
     * locked roots it runs holding the root lock and an open transaction.
     */
    protected abstract void runJavaBodyStepIntern(StepInst stepInst)
            throws Exception;

    /**
     * evalPreExpr and evalPostExpr call the step variants on this executor; the subproc variants
     * are called on the parent process's executor with the subprocess inst as argument.
     */
    protected abstract void evalStepPreExprIntern(StepInst stepInst) throws Exception;

    protected abstract void evalStepPostExprIntern(StepInst stepInst) throws Exception;

    protected abstract void evalSubprocPreExprIntern(ProcInst procInst) throws Exception;

    protected abstract void evalSubprocPostExprIntern(ProcInst procInst) throws Exception;

    //-------------------------------
    /**
     * Evaluates the step's post expressions, then those of the enclosing
     * non-iterated subprocesses that the step begins.
     */
    public void evalPostExpr(StepInst stepInst) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalPostExpr", this,
                    new Object[] { stepInst } );
        }
        try {
            evalStepPostExprIntern(stepInst);

            Step step = stepInst.getStep();
            ProcInst procInst = stepInst.getParentProcInst();
            // Walks outward while the current step is a begin step and the enclosing subprocess
            // step is not iterated. Example: a begin step in subproc B, where B's subprocess step
            // is the begin step of subproc A in root R, evaluates its own post exprs, then B's
            // through A's executor, then A's through R's executor; the walk stops at a root or an
            // iterated subprocess.
            while (step.isBeginStep()) {
                SubprocessStep subStep = procInst.getSubprocessStep();
                if (subStep == null) {
                    break;
                }
                // Iterated subprocesses stop the walk, so their post exprs are not evaluated from
                // here.
                if (subStep.getIterType() != IterationType.noneCN) {
                    break;
                }
                step = subStep;

                // non-iterated subproc requires explicit handling
                ProcInst subprocInst = procInst;
                procInst = procInst.getParentProcInst();
                BusinessProcess parentProc = procInst.getBusProc();
                ProcExecutor parentExecutor = parentProc.getProcExecutor();
                // The parent's executor evaluates the subprocess's post exprs, since the
                // subprocess step belongs to the parent process definition.
                parentExecutor.evalSubprocPostExprIntern(subprocInst);
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalPostExpr", null);
        }
    }

    /**
     * Evaluates the pre expressions of the enclosing non-iterated subprocesses
     * that the step begins (outermost first), then the step's own.
     */
    public void evalPreExpr(StepInst stepInst) throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalPreExpr", this,
                    new Object[] { stepInst });
        }
        try {
            // Collects the subprocess insts the step begins, innermost first, and finally the
            // process that encloses the outermost one.
            ArrayList parentProcs = new ArrayList(3);
            Step step = stepInst.getStep();
            ProcInst procInst = stepInst.getParentProcInst();
            while (step.isBeginStep()) {
                SubprocessStep subStep = procInst.getSubprocessStep();
                if (subStep == null) {
                    break;
                }
                if (subStep.getIterType() != IterationType.noneCN) {
                    break;
                }
                step = subStep;
                parentProcs.add(procInst);
                procInst = procInst.getParentProcInst();
            }
            // The last element only supplies an executor; it gets no pre exprs evaluated itself.
            if (procInst != null) {
                parentProcs.add(procInst);
            }
            // Runs from the outermost pair inward. Example: with the list [B, A, R], R's executor
            // evaluates A's subproc pre exprs, then A's executor evaluates B's, and only then are
            // the step's own pre exprs evaluated; a step that begins nothing yields [B] and the
            // loop body never runs.
            for (int i=parentProcs.size()-1; i>0; i--) {
                ProcInst subprocInst = (ProcInst) parentProcs.get(i);
                BusinessProcess parentProc = subprocInst.getBusProc();
                ProcExecutor parentExecutor = parentProc.getProcExecutor();
                parentExecutor.evalSubprocPreExprIntern((ProcInst) parentProcs.get(i-1));
            }
            evalStepPreExprIntern(stepInst);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalPreExpr", null);
        }
    }

    //--------------------Decision------------------------------
    /**
     * Evaluates a decision step to select one of its outgoing flows.
     *
     * @return an index position in flow list
     */
    public int evalDecision(StepInst stepInst, Flow flow) throws BusProcExprException
    {
        int retval = -1;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalDecision",
                    this, new Object[] { stepInst, flow });
        }
        try {
            // The index comes straight from the hook; no range check against the flow list is made
            // here.
            retval = evalDecisionIntern(stepInst, flow);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter( autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "evalDecision", null, retval);
        }
        return retval;
    }
    /**
     * Returns the position of the chosen outgoing flow in the flow list.
     */
    protected abstract int evalDecisionIntern(StepInst stepInst, Flow flow)
            throws Exception;

    /**
     * Evaluates the condition of a flow.
     */
    public boolean evalFlowCondExpr(StepInst stepInst, Flow flow) throws BusProcExprException
    {
        boolean retval = false;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalFlowCondExpr", this,
                    new Object[] { stepInst, flow });
        }
        try {
            retval = evalFlowCondExprIntern(stepInst, flow);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                        "evalFlowCondExpr", null, retval);
        }
        return retval;
    }

    /**
     * Returns whether the given flow may be taken after the step inst.
     */
    protected abstract boolean evalFlowCondExprIntern(StepInst stepInst, Flow flow)
            throws Exception;
    //---------------------------------------------
    /**
     * Must copy mapped vals into context object.
     */
    public void doParent2ChildRootContextMapping(SubprocessStep subproc, RootContext myRoot, RootContext childRoot)
            throws BusProcExprException
    {
        // Checked only when assertions are enabled; in normal runs mapping a root onto itself is
        // not rejected here.
        assert myRoot != childRoot : Msg.def.get(494);
        try {
            String rootCtxMap = subproc.getRootContextParent2ChildMap();
            // A named data map takes precedence; with no name the subclass hook maps the roots. A
            // name for which DataMap.find returns null maps nothing at all.
            if (rootCtxMap != null && rootCtxMap.length() > 0) {
                DataMap map = DataMap.find(rootCtxMap);
                if (map != null) { // defensive
                    Side side = Side.bizCN;
                    Direction direction = Direction.bizToIntermediateCN;
                    // If the parent root is an instance of the map's biz-side class, direction
                    // stays biz-to-intermediate with side bizCN; otherwise both flip to the
                    // intermediate variants. The chosen side is what the child root's defaults and
                    // validations use.
                    if (!map.getClass(Side.bizCN).isInstance(myRoot)) {
                        direction = Direction.intermediateToBizCN;
                        side = Side.intermediateCN;
                    }
                    // Defaults are applied first so mapped values then overwrite them, and
                    // validation runs last on the fully mapped child.
                    map.applyDefaultValues(childRoot, side);
                    map.mapAll(myRoot, childRoot, direction);
                    map.validateAttributes(childRoot, side);
                    map.validateObject(childRoot, side);
                }
            }
            else {
                doRootContextMappingIntern(subproc, myRoot, childRoot);
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
    }

    /**
     * Must copy mapped vals into context object.
     */
    public void doChild2ParentRootContextMapping(SubprocessStep subproc, RootContext myRoot, RootContext parentRoot)
            throws BusProcExprException
    {
        assert myRoot != parentRoot : Msg.def.get(494);
        try {
            String rootCtxMap = subproc.getRootContextChild2ParentMap();
            // Unlike the parent-to-child direction, no map name means nothing is mapped and no
            // hook is called. The found map only serves as an existence check; the mapping itself
            // goes through DataMapper.map with the session's CoreSession.
            if (rootCtxMap != null && rootCtxMap.length() > 0) {
                DataMap map = DataMap.find(rootCtxMap);
                if (map != null) { // defensive
                    EpiSessionContext epiContext = EpiSessionContext.getCurrentSession();
                    CoreSession coreSession = epiContext.getCoreSession();
                    DataMapper.map(coreSession, rootCtxMap, myRoot, parentRoot);
                }
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
    }

    /**
     * Maps the parent's root context to the child's when the subprocess step
     * has no parent-to-child data map.
     */
    protected abstract void doRootContextMappingIntern(SubprocessStep subproc, RootContext myRoot, RootContext childRoot)
            throws Exception;

    /**
     * Returns the input mapping for a subprocess.
     */
    public Map getSubprocessInputMapping(SubprocessStep subproc, ProcInst parentProcInst, Object myIter)
            throws BusProcExprException
    {
        try {
            // No tracing; the hook's checked exceptions are wrapped like the other wrappers.
            return getSubprocessInputMappingIntern(subproc, parentProcInst, myIter);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
    }
    /**
     * myIter is the current iteration value for an iterated subprocess; the hook builds the
     * child's input map from the parent proc inst.
     */
    protected abstract Map getSubprocessInputMappingIntern(SubprocessStep subproc, ProcInst parentProcInst, Object myIter)
            throws Exception;

    /**
     * Applies the output of a subprocess to its parent.
     */
    public void applySubprocessOutputMapping(SubprocessStep subproc, ProcInst parentProcInst, Map childOutputMap)
            throws BusProcExprException
    {
        try {
            applySubprocessOutputMappingIntern(subproc, parentProcInst, childOutputMap);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
    }
    /**
     * Maps the child's output values into the parent proc inst.
     */
    protected abstract void applySubprocessOutputMappingIntern(SubprocessStep subproc, ProcInst parentProcInst, Map outParams)
            throws Exception;

    //--------------------------------------------------
    public boolean evalJunc(Step step, long bits) throws BusProcExprException
    {
        boolean retval = false;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            // The bits are boxed only for the trace record; the hook receives the raw long as its
            // mask.
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalJunc", this,
                    new Object[] { step, new Long(bits) } );
        }
        try {
            retval = evalJuncIntern(step, bits);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalJunc", null, retval);
        }
        return retval;
    }
    /**
     * Decides from the mask whether the junction may proceed.
     */
    protected abstract boolean evalJuncIntern(Step junc, long mask) throws Exception;

    //--------------------------------------------
    /**
     * Evaluates the iteration source of a subprocess step.
     */
    public Iterator evalIterSource(SubprocessStepInst subStepInst) throws BusProcExprException
    {
        Iterator iterator = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalIterSource", this,
                    new Object[] { subStepInst } );
        }
        try {
            // The iterator is returned as the hook built it; this method does not copy or wrap it.
            iterator = evalIterSourceIntern(subStepInst);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalIterSource", null, iterator);
        }
        return iterator;
    }
    protected abstract Iterator evalIterSourceIntern(SubprocessStepInst subStepInst) throws Exception;

    /**
     * Check if the iter cond expr is true.
     */
    public boolean evalIterCond(SubprocessStepInst subStepInst) throws BusProcExprException
    {
        boolean retval = false;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalIterCond", this,
                    new Object[] { subStepInst } );
        }
        try {
            retval = evalIterCondIntern(subStepInst);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter( autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalIterCond", null, retval);
        }
        return retval;
    }

    /**
     * Returns whether another iteration of the subprocess should run.
     */
    protected abstract boolean evalIterCondIntern(SubprocessStepInst subStepInst) throws Exception;

    /**
     * Stores the current iteration value into the new proc inst.
     */
    public void evalIterTarget(SubprocessStepInst subStepInst, ProcInst newProcInst, Object myIter)
            throws BusProcExprException
    {
        // The thread's current fault element becomes the new proc inst before the target is
        // written and is not reset afterwards.
        ThreadFaultInfo.setCurrProcInstElem(newProcInst);
        try {
            evalIterTargetIntern( subStepInst, newProcInst, myIter );
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
    }

    /**
     * Stores myIter into the new proc inst, for example through evalIterTargetCoreExpr.
     */
    protected abstract void evalIterTargetIntern(SubprocessStepInst subStepInst, ProcInst newProcInst, Object myIter)
            throws Exception;
    //--------------------------------------------
    /**
     * Evaluates the process binding of a subprocess step.
     *
     * @param parentProcInst the calling proc inst
     * @param subproc defines the field that has the name expr
     */
    public String evalProcBind(ProcInst parentProcInst, SubprocessStep subproc) throws BusProcExprException
    {
        String busProcName = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalProcBind",
                    this, new Object[] { parentProcInst, subproc });
        }
        // Set to the calling proc inst before the binding expression is evaluated; not reset
        // afterwards.
        ThreadFaultInfo.setCurrProcInstElem(parentProcInst);

        try {
            busProcName = evalProcBindIntern(parentProcInst, subproc);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                        "evalProcBind", null, busProcName);
        }
        return busProcName;
    }
    /**
     * Returns the name of the business process to start for the subprocess step.
     */
    protected abstract String evalProcBindIntern(ProcInst parentProcInst,
            SubprocessStep subproc) throws Exception;

    //--------------------------------------------
    /**
     * Create the context instance for this subprocess
     */
    public RootContext evalRootContext(ProcInst subprocInst, Object myIter)
            throws BusProcExprException
    {
        RootContext retval = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalRootContext",
                    this, new Object[] { subprocInst, myIter });
        }
        try {
            retval = evalRootContextIntern(subprocInst, myIter);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                        "evalRootContext", null, retval);
        }
        return retval;
    }
    /**
     * Creates the root context for a new subprocess inst, possibly from the iteration value.
     */
    protected abstract RootContext evalRootContextIntern(ProcInst subprocInst,
            Object myIter) throws Exception;

    //------------------------Assignee-----------------------------
    /**
     * Returns the overridden assignee of the process, or evaluates its assignee expr.
     * @param procInst not null
     */
    public String evalAssigneeExpr(ProcInst procInst) throws BusProcExprException
    {
        String retval = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAssigneeExpr", this,
                    new Object[] { procInst });
        }
        try {
            BusinessProcess bp = procInst.getBusProc();
            // An overridden assignee on the business process is returned as is; no expression is
            // evaluated then.
            if (bp.isAssigneeExprOverridden()) {
                retval = bp.getAssignee();
            }
            else {
                retval = evalAssigneeExprIntern(procInst);
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter( autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "evalAssigneeExpr", null, retval);
        }
        return retval;
    }
    /**
     * Not called when the business process overrides its assignee.
     */
    protected abstract String evalAssigneeExprIntern(ProcInst procInst)
            throws Exception;

    /**
     * Returns the overridden assignee of the step, or evaluates its assignee expr.
     */
    public String evalAssigneeExpr(StepInst stepInst) throws BusProcExprException
    {
        String retval = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAssigneeExpr",
                    this, new Object[] { stepInst });
        }
        try {
            Step step = stepInst.getStep();
            // An overridden assignee on the step is returned as is, skipping the hook.
            if (step.isAssigneeExprOverridden()) {
                retval = step.getAssignee();
            }
            else {
                retval = evalAssigneeExprIntern(stepInst);
            }
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter( autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "evalAssigneeExpr", null, retval);
        }
        return retval;
    }
    /**
     * Not called when the step overrides its assignee.
     */
    protected abstract String evalAssigneeExprIntern(StepInst stepInst)
            throws Exception;

    //----------------------start a proc inst----------------------
    /**
     * Evaluates the assignee of a proc inst started by a subprocess step.
     *
     * @param instantiatedProcInst an inst for the proc about to be started
     */
    public String evalAssigneeExpr(SubprocessStep subproc, ProcInst instantiatedProcInst)
        throws BusProcExprException
    {
        String retval = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAssigneeExpr",
                    this, new Object[] { subproc, instantiatedProcInst });
        }
        try {
            // The hook takes the arguments in the reverse order of this public method.
            retval = evalAssigneeExprIntern(instantiatedProcInst, subproc);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter( autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "evalAssigneeExpr", null, retval);
        }
        return retval;
    }
    /**
     * Gets the proc inst about to be started first and the subprocess step second.
     */
    protected abstract String evalAssigneeExprIntern(ProcInst instantiatedProcInst,
            SubprocessStep subproc) throws Exception;

    //-------------------------------------------
    public String evalCalendarExpr(ProcInst procInst) throws BusProcExprException
    {
        String retval = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalCalendarExpr",
                    this, new Object[] { procInst });
        }
        try {
            // The calendar result is not validated here; evalCalendarCoreExpr is where a String is
            // enforced.
            retval = evalCalendarExprIntern( procInst);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                "evalCalendarExpr", null, retval);
        }
        return retval;
    }

    /**
     * Returns the calendar name for the proc inst, or null.
     */
    protected abstract String evalCalendarExprIntern(ProcInst parentProcInst)
        throws Exception;

    //-------------------------Clf------------------------------------
    /**
     * Returns the objid of the owning CRM user, or null if the process defines no path to it.
     */
    public String evalOwningCrmUserExpr(ProcInst procInst)
    {
        // No exception wrapping here: failures from reading the path or validating the owner
        // escape as they are.
        String pathToUser = procInst.getBusProc().getOwningCrmUserPath();
        if (pathToUser != null) {
            Map contextMap = new HashMap();
            // The context is built from the proc inst alone, read-only, so no StepInst entry is
            // added.
            CoreSession coreSession = fillCoreExprContextMap(pathToUser, contextMap, null, procInst, AccessType.readOnlyCN);
            Object result = CoreDataPath.readItem(coreSession, contextMap,
                    "Focus", pathToUser, 0);
            // owner could be multivalue
            if (result instanceof Object[]) {
                Object[] arrResult = (Object[]) result;
                // Only the first element is used. Example: [u1, u2] yields u1, while an empty
                // array yields null and the method returns null.
                if (arrResult.length > 0) {
                    result = arrResult[0];
                }
                else {
                    // empty array is not an error
                    result = null;
                }
            }
            // The owner must be an instance of the helper's focus object class; it is then turned
            // into its objid by the same CBO helper.
            if (result != null) {
                CboHelper cboHelper = CboHelperFactory.get();
                Class samFocusObjClass = cboHelper.getSamFocusObjClass();
                validateCoreReturnValue( pathToUser, result, samFocusObjClass, true,
                        708, procInst, ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
                return cboHelper.samFocusObjToObjid(result);
            }
        }
        return null;
    }

    //---------------------------Service call----------------------------
    /**
     * Returns the name of the service.
     */
    public String evalServiceNameExpr(StepInst stepInst) throws BusProcExprException
    {
        String retval = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalServiceNameExpr",
                    this, new Object[] { stepInst } );
        }
        try {
            retval = evalServiceNameExprIntern(stepInst);
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalServiceNameExpr", null, retval);
        }
        return retval;
    }
    /**
     * Returns the service name for the step inst.
     */
    protected abstract String evalServiceNameExprIntern(StepInst stepInst)
            throws Exception;

    //-------------------------------------------
    /**
     * Finishes a step inst that has nothing to execute.
     */
    private void runNoOpStepInst(StepInst stepInst) throws Exception
    {
        // If finish throws, canDoCommit stays false, so the finally only unlocks and the
        // transaction is not committed here.
        lockIfNeeded(stepInst);
        boolean canDoCommit = false;
        try {
            stepInst.finish();
            canDoCommit = true;
        }
        finally {
            unlockIfNeeded(stepInst, canDoCommit);
        }
    }

    /**
     * Locks the root proc inst and begins a transaction
     * when the step inst is persistent and pessimistic locking is used.
     */
    static void lockIfNeeded(StepInst stepInst) throws LockException
    {
        // Transient step insts and roots without pessimistic locking take no lock and start no
        // transaction. unlockIfNeeded tests the same condition, so lock and unlock stay paired
        // when callers use both with the same step inst; the lock is taken before the transaction
        // begins.
        if (!stepInst.isTransient() && stepInst.getRootProcInst().isUsingPessimisticLocking()) {
            EpiSessionContext session = EpiSessionContext.getCurrentSession();
            LockerFactory.get().lockRootProcInst( stepInst.getRootProcInst(), LockReason.inServerExecCN);
            session.beginTransaction();
        }
    }

    /**
     * Commits if allowed and unlocks the root proc inst
     * when the step inst is persistent and pessimistic locking is used.
     *
     * @param canDoCommit true to commit the transaction before unlocking
     */
    static void unlockIfNeeded(StepInst stepInst, boolean canDoCommit)
    {
        // The unlock sits in finally so a failing commit still releases the root lock, while the
        // commit exception propagates to the caller.
        if (!stepInst.isTransient() && stepInst.getRootProcInst().isUsingPessimisticLocking()) {
            try {
                if (canDoCommit) {
                    EpiSessionContext session = EpiSessionContext.getCurrentSession();
                    session.commitTransaction();
                }
            }
            finally {
                LockerFactory.get().unlockRootProcInst( stepInst.getRootProcInst(), LockReason.inServerExecCN);
            }
        }
    }

    //-------------------------------------------------------------
    /**
     * Runs a service step inst through AIF and applies its outputs.
     */
    private void runServiceStepInst(StepInst stepInst) throws Exception
    {
        Step step = stepInst.getStep();

        EpiSessionContext epiContext = EpiSessionContext.getCurrentSession();
        CoreSession coreSession = epiContext.getCoreSession();
        ServiceCall serviceCall = step.getServiceCall();

        // Locking first puts everything from input mapping to finishing the step inside one
        // transaction when pessimistic locking applies.
        lockIfNeeded(stepInst);
        boolean canDoCommit = false;

        try
        {
            // The input hook fills this map; it is then logged, recorded as param info and passed
            // to AifHelper.invokeAifOperation, which fills outputs.
            Map inputs = new HashMap();
            applyServiceCallInputMapIntern(stepInst, inputs);

            Map outputs = new HashMap();

            Map instanceInfo = new HashMap();

            // With the CBO connector for BPM tables the ids are also passed under R_INST_OBJID and
            // PROC_INST_OBJID; StepInstId and RootProcInstId are added in every case.
            if (ConfigCls.isUsingCboConnectorForBpmTables()) {
                instanceInfo.put("R_INST_OBJID", stepInst.getId());
                instanceInfo.put("PROC_INST_OBJID", stepInst.getParentProcInst().getId());
            }

            instanceInfo.put("StepInstId", stepInst.getId());
            instanceInfo.put("RootProcInstId", stepInst.getRootProcInst().getId());
            // Always false in this path, so the operation is never forced into simulation from
            // here.
            boolean forceSimulation = false;

            if (s_log.canLogDebug())
            {
                s_log.debug(Msg.def.get(108, serviceCall.getOperationName(),
                        stepInst.toString(), MapUtil.toString(inputs, false)));
            }

            // Copied into a TreeMap so the input entries are recorded sorted by key; the outputs
            // recorded later keep the HashMap's iteration order.
            TreeMap inputParamMap = new TreeMap();
            inputParamMap.putAll(inputs);
            String paramsStr = getParamsString(inputParamMap, inputParamTypeCN);
            stepInst.addParamInfo(paramsStr);

            String serviceName = null;
            // Goes through the public wrapper, so a checked failure arrives as
            // BusProcExprException and still reaches the unlock in the catch below.
            serviceName = evalServiceNameExpr(stepInst);
            // Async return is tracked only when the step allows it and AsyncReturnUtil is
            // optimizing. The call is then registered before the invocation and unregistered after
            // it, and the map endServiceCall returns decides below how the step finishes.
            boolean allowSyncAsync = step.getAllowsAsyncReturn() && AsyncReturnUtil.isOptimizingAsyncReturn();
            Map asyncOutputs = null;
            try
            {
                if (allowSyncAsync) {
                    AsyncReturnUtil.startServiceCall(stepInst);
                }
                AifHelper.invokeAifOperation(coreSession, serviceCall.getOperationName(),
                        serviceName, inputs, outputs, instanceInfo, forceSimulation );
            }
            finally {
                // unregister the service call even if it failed
                if (allowSyncAsync) {
                    asyncOutputs = AsyncReturnUtil.endServiceCall();
                }
            }
            // Passed true whatever the state before the call, unlike the default branch of
            // runStepImplExpr, which passes the state it sampled.
            LockPolicy.sgl.startTransactionToMatchOriginalState(true);

            if (s_log.canLogDebug())
            {
                s_log.debug(Msg.def.get(109, serviceCall.getOperationName(),
                        stepInst.toString(), MapUtil.toString(outputs, false)));
            }

            // Outputs are recorded before the status check, so a failed call still leaves its
            // outputs in the param info.
            paramsStr = getParamsString(outputs, outputParamTypeCN);
            stepInst.addParamInfo(paramsStr);

            // The status must be an Integer or the cast fails. Example: a retry status throws
            // ServiceReturnRetryException carrying SVC_ERRMSG, the status and SVC_ERRCODE, and no
            // outputs are mapped; a status not listed falls to default and the step goes on.
            if (outputs.containsKey(SVC_SUCCESS)) {
                int status = ((Integer)outputs.get(SVC_SUCCESS)).intValue();
                switch (status) {
                case FaultInfo.SVC_SUCCESS_RETRY:
                    throw new ServiceReturnRetryException(
                        (String)outputs.get(SVC_ERRMSG),
                        status,
                        (String)outputs.get(SVC_ERRCODE));
                case FaultInfo.SVC_SUCCESS_NO_HANDLER:
                case FaultInfo.SVC_SUCCESS_NO_RETRY:
                    throw new ServiceReturnNoRetryException(
                        (String)outputs.get(SVC_ERRMSG),
                        status,
                        (String)outputs.get(SVC_ERRCODE));
                default:
                    break;
                }
            }

            // forAsync is false here because these are the outputs of the synchronous call.
            applyServiceCallOutputMapIntern(stepInst, outputs, false);

            if (asyncOutputs != null) {
                // we are signaling an async return
                stepInst.finishAsyncIntern( asyncOutputs, false, true);
            }
            else {
                // Without async outputs the step finishes on the main line right away.
                stepInst.mainLineFinish(null, null);
            }
        }
        catch (Throwable t) {
            // Any failure unlocks without committing and is rethrown. The throws Exception clause
            // still compiles because Java's precise rethrow lets the caught Throwable go out as
            // only the checked types the try body can throw.
            unlockIfNeeded( stepInst, canDoCommit);
            throw t;
        }
        // Reached only when the whole try succeeded, so the transaction is committed before the
        // root is unlocked.
        canDoCommit = true;
        unlockIfNeeded( stepInst, canDoCommit);
    }

    //-------------------------------------------------------------
    /**
     * Runs a Java body step instance and finishes it if it is still started or doubtful.
     */
    private void runJavaBodyStepInst(StepInst stepInst) throws Exception
    {
        lockIfNeeded(stepInst);
        boolean canDoCommit = false;

        try
        {
            runJavaBodyStepIntern(stepInst);

            // The body may finish the step itself. Started or doubtful steps are finished here, a
            // finished step is left as is, and any other status fails with an illegal-status error
            // that names started as the expected status.
            StepInstStatus stepInstStatus = stepInst.getStatusIntern();
            if (   stepInstStatus == StepInstStatus.startedCN
                    || stepInstStatus == StepInstStatus.doubtfulCN) {
                stepInst.mainLineFinish(null, null);
            }
            else if (stepInstStatus == StepInstStatus.finishedCN) {
                // OK; the body finished the step itself
            }
            else {
                throw ExceptionFactory.createIllegalStepInstStatus(stepInst, StepInstStatus.startedCN);
            }
        }
        catch (Throwable t) {
            // As in runServiceStepInst, a failure unlocks without committing and the Throwable is
            // rethrown unchanged.
            unlockIfNeeded( stepInst, canDoCommit);
            throw t;
        }
        canDoCommit = true;
        unlockIfNeeded( stepInst, canDoCommit);
    }

    //-------------------------RemoteProcess-------------------------------
    /**
     * Runs a remote process step instance, in the foreground or by sending
     * a message to create the remote root proc inst.
     */
    private void runRemoteProcessStepInst(StepInst stepInst)
        throws Exception
    {
        Step step = stepInst.getStep();
        EpiSessionContext.getCurrentSession();
        RemoteProcessCall remProcCall = step.getRemoteProcessCall();

        lockIfNeeded(stepInst);
        boolean canDoCommit = false;
        try
        {
            Map inputs = new HashMap();
            applyRemoteCallInputMapIntern(stepInst, inputs);

            if (s_log.canLogDebug())  {
                s_log.debug(Msg.def.get(106, remProcCall.getProcessName(),
                        stepInst.toString(), MapUtil.toString(inputs, false)));
            }

            ExecutionDomain ed = remProcCall.getExecutionDomain();
            // The remote process runs synchronously when the executor runs in the foreground, when
            // the step is a foreground step, or when the step inst is transient. Otherwise the
            // step is marked return-pending and a create message is sent instead.
            if ( ProcMgrUtil.isForeground() || step.isForeground() || stepInst.isTransient() ) {
                final String busProcName = remProcCall.getProcessName();
                final String busProcVers = remProcCall.getProcessVersion();
                // The request carries the inputs, the root's execution domain name and test tag,
                // and this step inst's id, plus an empty map for the outputs.
                RemoteRootCreateInput rrci = new RemoteRootCreateInput();
                rrci.setExecMode( ExecMode.foregroundCN);
                rrci.setInParams( inputs);
                ProcInst rootProcInst = stepInst.getRootProcInst();
                rrci.setRemoteExecutionDomainName( rootProcInst.getExecutionDomain().getName());

                rrci.setRemoteStepInstId( stepInst.getId());
                rrci.setTestTag( rootProcInst.getRootTestTagIntern());
                rrci.setOutParams( new HashMap());
                // Final copies let the anonymous CallBeanHelper capture them; the bean call runs
                // through the remote call's execution domain ed.
                final RootCreateInput finalRci = rrci;
                RootCreateOutput rco = null;
                rco = (RootCreateOutput) ed.callBean( new ExecutionDomain.CallBeanHelper() {
                    public Object runIntern() throws Exception {
                        return getProcMgrSessBean().createRootProcInst(
                                EpiSessionId.getPooledSessionId(),
                                busProcName,
                                busProcVers,
                                finalRci);
                    }
                });
                // A foreground call must complete the remote root in the same call. If it does
                // not, RemoteProcInstException names the step and the remote proc inst id, no
                // outputs are applied, and the catch below unlocks without committing.
                if ( !rco.isRootProcInstComplete()) {
                    throw new RemoteProcInstException(Msg.def.get( 591,
                            stepInst.toString(), rco.getProcInstId()), null);
                }
                // Goes through the public wrapper, which maps only when the step type is remote
                // process and wraps checked failures.
                applyRemoteCallOutputMap( stepInst, rco.getOutParams());
                stepInst.mainLineFinish(null, null);
            }
            else {
                // The status is set before the message is sent, so the step is already pending
                // when the message goes out.
                stepInst.setStatusReturnPending();
                RemoteCreateRootProcInstMsg.send( stepInst, inputs);
            }
        }
        catch (Throwable t) {
            unlockIfNeeded( stepInst, canDoCommit);
            throw t;
        }
        canDoCommit = true;
        unlockIfNeeded( stepInst, canDoCommit);
    }

    //-------------------------------------------------------------
    /**
     * Serialize an in/out parameters map and create a string.
     * @return null if the map is empty
     */
    static String getParamsString(Map map, String type)
    {
        // Each entry becomes key, colon, type, colon, value and then the delimiter, in the map's
        // iteration order. Example: {amount=5} with type O gives "amount:O:5" followed by
        // paramsDelimiterCN. Keys must be Strings or the cast fails.
        Set entries = map.entrySet();
        StringBuffer params = new StringBuffer();
        Iterator itr = entries.iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry)itr.next();
            params.append((String)entry.getKey());
            params.append(colonCN);
            params.append(type);
            params.append(colonCN);
            Object value = entry.getValue();
            // Values pass through DateUtil.getDateStringFromCalendarIfPossible with
            // testingTimeZone, which is null unless a test has set it.
            params.append(DateUtil.getDateStringFromCalendarIfPossible(value, testingTimeZone));
            params.append(paramsDelimiterCN);
        }
        // An empty map yields null rather than an empty string.
        return params.length() > 0 ? params.toString() : null;
    }

    /**
     * Records the data assignment values of a step inst as param info.
     */
    protected static void setDataAssignmentParams(StepInst myStepInst, List paramVals, List paramIdxs)
    {
        // A null paramVals records nothing. Otherwise entry i is named by paramIdxs.get(i), so
        // paramIdxs needs at least as many elements. Example: idxs [3] and vals ["x"] give "3:T:x"
        // followed by the delimiter; an empty list still adds an empty string.
        if (paramVals != null) {
            StringBuffer params = new StringBuffer();
            for (int i=0; i<paramVals.size(); i++) {
                params.append(String.valueOf(paramIdxs.get(i)));
                params.append(colonCN);
                params.append(assignmentParamTypeCN);
                params.append(colonCN);
                Object value = paramVals.get(i);
                params.append(DateUtil.getDateStringFromCalendarIfPossible(value, null));
                params.append(paramsDelimiterCN);
            }
            myStepInst.addParamInfo(params.toString());
        }
    }

    //-------------------------------------------------------------
    protected abstract void applyServiceCallInputMapIntern(StepInst stepInst, Map inParams)
            throws Exception;
    protected abstract void applyServiceCallOutputMapIntern(StepInst stepInst, Map outParams, boolean forAsync)
            throws Exception;

    //-------------------------------------------------------------
    /**
     * Compares attribute names case-insensitively.
     */
    private static class InsensMapComparator implements Comparator
    {
        /**
         * Compares upper-cased copies, so "Name" and "NAME" are one key in the TreeMap of
         * getBizAttrsInMap and a later put under either spelling replaces the earlier value. Keys
         * that are not Strings fail the cast.
         */
        public int compare(Object o1, Object o2)
        {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return (s1.toUpperCase()).compareTo(s2.toUpperCase());
        }

        public boolean equals(Object o)
        {
            return this.compare(this,o) == 0;
        }
    }
    /**
     * Returns the map of the biz attrs
     *
     * @return null if the mapping fails
     */
    private static Map getBizAttrsInMap(DataMap dataMap, Persistent persistent)
    {
        // Attribute names are matched without regard to case through InsensMapComparator.
        Map retVal = new TreeMap(new InsensMapComparator());
        Intermediate intObj;
        try
        {
            // The persistent object is first mapped from biz to intermediate; every attribute of
            // the intermediate's class is then read into the map under its name.
            intObj = (Intermediate) dataMap.getOrCreate(persistent);
            dataMap.mapAll(persistent, intObj, Direction.bizToIntermediateCN);
        }
        catch (DataMapException e)
        {
            // A mapping failure is printed and turned into a null result rather than thrown.
            e.printStackTrace();
            return null;
        }

        Attribute[] atrs = Attribute.getAttributes(intObj.getClass());
        for (int i=0; i<atrs.length; i++)
        {
            Attribute atr = atrs[i];
            String atrName = atr.getName();
            AttributeAccessor atrAcc = atr.getAccessor();
            retVal.put(atrName, atrAcc.get(intObj));
        }
        return retVal;
    }

    /**
     * Transient stepInsts need special
     * handling, we can't execute CoreExprs on them.
     * Instead, we need to build the context map ourselves.
     */
    private static Map getTransStepInstContextMap(StepInst stepInst)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "getTransStepInstContextMap",
                    null, new Object[] { stepInst });
        }

        DataMap map = null;
        // Subprocess step insts take their data map from a different query info than plain step
        // insts.
        if (stepInst instanceof SubprocessStepInst)
        {
            map = DbUtil.getSubprocessStepInstQueryInfo().getDataMap();
        }
        else
        {
            map = DbUtil.getStepInstQueryInfo().getDataMap();
        }

        Map retVal = getBizAttrsInMap(map, (Persistent)stepInst);

        assert retVal.containsKey("CURR_FAULT2FAULT_INFO") : "TABLE_BPM_STEP_INST.CURR_FAULT2FAULT_INFO column doesn't exist any more";

        // The current fault is nested as its own attribute map under CURR_FAULT2FAULT_INFO,
        // replacing whatever value the data map put there; without a current fault the mapped
        // value stays.
        FaultInfo err = stepInst.getCurrFaultInfo();
        if (err != null)
        {
            retVal.put("CURR_FAULT2FAULT_INFO", getTransFaultInfoContextMap(err));
        }

        Map map1 = retVal;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                        "getTransStepInstContextMap", null, map1);
        }
        return map1;
    }

    /**
     * Builds the context map of a fault info.
     */
    private static Map getTransFaultInfoContextMap(FaultInfo faultInfo)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "getTransFaultInfoContextMap", null, new Object[] { faultInfo });
        }

        DataMap faultMap = DbUtil.getFaultInfoQueryInfo().getDataMap();

        Map bizAttrsInMap = getBizAttrsInMap( faultMap, (Persistent) faultInfo);

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                        "getTransFaultInfoContextMap", null, bizAttrsInMap);
        }
        return bizAttrsInMap;
    }

    /**
     * Builds the context map of a transient focus.
     */
    private static Map getTransFocusContextMap(RootContextFocus focus)
    {
        RootContext rootContext = focus.getRootContext();
        // Only a persistent root context whose focus has a data map is mapped. Otherwise an
        // immutable empty map is returned rather than null, so addFocusContext still puts a Focus
        // entry.
        if (rootContext instanceof Persistent)
        {
            DataMap focusMap = focus.getDataMap();

            if (focusMap != null)
            {
                return getBizAttrsInMap( focusMap, (Persistent) rootContext);
            }
        }
        return Collections.EMPTY_MAP;
    }

    /**
     * Builds the context map of a transient proc inst.
     */
    private static Map getTransProcInstContextMap(ProcInst procInst)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "getTransProcInstContextMap", null, new Object[] { procInst });
        }

        DataMap map = DbUtil.getProcInstQueryInfo().getDataMap();
        // The same query-info data map serves proc insts and subprocess insts;
        // addSubprocInstContext calls this too.
        Map retval = getBizAttrsInMap(map, procInst);
        Map returned = retval;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                        "getTransProcInstContextMap", null, returned);
        }
        return returned;
    }

    /**
     * Fills the context map with all the necessary data structures
     * for core expr evaluation.
     *
     * @param stepInst can be null
     */
    protected static CoreSession fillCoreExprContextMap(
            String expr, Map contextMap, StepInst stepInst, ProcInst procInst, AccessType accessType)
    {
        // Wraps the single expression in an array so both overloads share one code path.
        return fillCoreExprContextMap( new String[] {expr}, contextMap, stepInst, procInst, accessType);
    }

    /**
     * Fills the context map with all the necessary data structures
     * for core expr evaluation.
     *
     * @param stepInst can be null; if set, its parent proc inst is used
     */
    protected static CoreSession fillCoreExprContextMap(
            String[] exprs, Map contextMap, StepInst stepInst, ProcInst procInst, AccessType accessType)
    {
        EpiSessionContext session = EpiSessionContext.getCurrentSession();
        CoreSession coreSession = session.getCoreSession();

        // A given step inst overrides the procInst argument with its own parent proc inst.
        if (stepInst != null)
        {
            procInst = stepInst.getParentProcInst();
        }

        // One helper built from the session's core session serves every context entry of this
        // call.
        FocusObjectHelper helper = getFocusObjectHelper(coreSession);

        if (stepInst != null)
        {
            addStepInstContext( contextMap, stepInst, exprs, helper);
        }
        // Example: a step inst S in proc P with focus F gives the entries StepInst, ProcInst,
        // Focus and Fault, plus Var and Cdo as the checks below allow.
        if (procInst != null)
        {
            addProcInstContext( contextMap, procInst, exprs, helper);
            // Process may not have a focus
            Focus focus = procInst.getFocus();
            if (focus != null) {
                addFocusContext( contextMap, focus, exprs);
            }
        }

        // Added even when procInst is null; the process variables and Cdo below are added
        // only when there is a proc inst.
        addFaultContext( contextMap, stepInst, procInst, exprs, helper);

        if (procInst != null)
        {
            addContextInstStuffToContextMap( contextMap, exprs, procInst, accessType);
        }

        return coreSession;
    }

    /**
     * Adds the process variables and, if referenced, the Cdo to the context map.
     */
    private static void addContextInstStuffToContextMap( Map contextMap, String[] exprs, ProcInst procInst, AccessType accessType)
    {
        BusinessProcess busProc = procInst.getBusProc();

        // Var is added only when isDollarVarSafe holds; a new proc inst without a determined
        // context inst quietly gets no Var, while a $Cdo reference in the same state fails in
        // checkTooEarlyCdo.
        if (isDollarVarSafe( procInst)) {
            Map varMap = LazyVar.create(procInst);
            Object maybeWrappedVar = varMap;

            // With strongly typed vars the lazy map is wrapped by the business process's own
            // executor, so the wrapper class follows the process definition.
            if ( busProc.isUseStronglyTypedVars() ) {
                ProcExecutor procEx = busProc.getProcExecutor();
                maybeWrappedVar = procEx.createVariables(varMap);
            }
            contextMap.put("Var", maybeWrappedVar);
        }

        // Cdo is added only when getExprWithPattern finds the $Cdo pattern in the expressions.
        // Read-only access gets getRoCdo and any other access getCdo; a null manager ends in
        // handleMissingCdo, which always throws.
        String cdoExpr = getExprWithPattern(exprs, cdoPathPatternCN);
        if (cdoExpr != null) {
            checkTooEarlyCdo( procInst);
            Object cdoManager = accessType == AccessType.readOnlyCN? procInst.getRoCdo(): procInst.getCdo();
            if ( cdoManager != null ) {
                contextMap.put( "Cdo", cdoManager);
            }
            else {
                handleMissingCdo( cdoExpr, "Cdo", busProc);
            }
        }
    }

    /**
     * Fills the context map for evaluating expressions of an alarm inst.
     *
     * @param exprs the expressions to be evaluated
     */
    protected static CoreSession fillCoreExprContextMap( String[] exprs, Map contextMap, AlarmInst alarmInst)
    {
        EpiSessionContext session = EpiSessionContext.getCurrentSession();
        CoreSession coreSession = session.getCoreSession();

        StepInst stepInst = alarmInst.getTriggerStepInst();
        Alarm alarm = alarmInst.getAlarm();
        ProcInst procInst = null;
        ProcInst subProcInst = null;

        // When the alarm's trigger step is a subprocess step, the trigger step inst's parent is
        // the subprocess inst and its parent is the proc inst used for ProcInst, Var and Cdo.
        // Otherwise the trigger step inst's parent is that proc inst and no SubProcInst entry is
        // added.
        if (alarm.getTriggerStep() instanceof SubprocessStep)
        {
            subProcInst = stepInst.getParentProcInst();
            procInst = subProcInst.getParentProcInst();
        }
        else
        {
            procInst = stepInst.getParentProcInst();
        }

        FocusObjectHelper helper = getFocusObjectHelper(coreSession);

        addAlarmInstContext( contextMap, alarmInst, exprs, helper);
        addStepInstContext( contextMap, stepInst, exprs, helper);
        addProcInstContext( contextMap, procInst, exprs, helper);

        // Process may not have a focus
        Focus focus = procInst.getFocus();
        if (focus != null) {
            addFocusContext( contextMap, focus, exprs);
        }

        if ( subProcInst != null ) {
            addSubprocInstContext( contextMap, subProcInst, exprs, helper);
        }

        addFaultContext( contextMap, stepInst, procInst, exprs, helper);
        // Alarm expressions always see Var and Cdo read-only.
        addContextInstStuffToContextMap( contextMap, exprs, procInst, AccessType.readOnlyCN);

        // The SubCdo entry is handled here instead of by fillCoreExprSubContextMap; the too-early
        // check is made on the outer proc inst and the manager is always the read-only one.
        if (subProcInst != null) {
            String subCdoExpr = getExprWithPattern(exprs, subCdoPathPatternCN);
            if (subCdoExpr != null) {
                checkTooEarlyCdo( procInst);
                Object cdoManager = subProcInst.getRoCdo();
                if ( cdoManager != null ) {
                    contextMap.put( "SubCdo", cdoManager);
                }
                else {
                    handleMissingCdo( subCdoExpr, "SubCdo", subProcInst.getBusProc());
                }
            }
        }

        return coreSession;
    }

    /**
     * A new proc inst whose context inst is not yet determined
     * can not be used for $Var or $Cdo.
     */
    private static boolean isDollarVarSafe(ProcInst procInst)
    {
        boolean retval = true;

        // Example: a new proc inst whose contextInstAtrCN is not yet determined gives false; a
        // stored proc inst, or a new one with that attribute determined, gives true.
        if ( procInst.isNew() && ! procInst.isDetermined( ProcInst.contextInstAtrCN) ) {
            retval = false;
        }
        return retval;
    }

    private static void checkTooEarlyCdo(ProcInst procInst)
    {
        // Throws an EpiIllegalStateException naming the proc inst; callers use it before fetching
        // any Cdo manager.
        if (!isDollarVarSafe(procInst)) {
            String m = Msg.def.get( 378, procInst.toString());
            throw new EpiIllegalStateException(m);
        }
    }

    /**
     * Adds the subprocess inst and, if referenced, the SubCdo to the context map.
     */
    protected static void fillCoreExprSubContextMap( String[] exprs, Map contextMap, ProcInst subProcInst, AccessType accessType)
    {
        if (subProcInst != null)
        {
            // Uses a helper from the current session, not one passed in by the caller.
            FocusObjectHelper helper = getFocusObjectHelper();
            addSubprocInstContext( contextMap, subProcInst, exprs, helper);
        }

        String subCdoExpr = getExprWithPattern(exprs, subCdoPathPatternCN);

        if (subCdoExpr != null)
        {
            checkTooEarlyCdo(subProcInst);
            // Read-only access gets getRoCdo and any other access getCdo, the same rule the outer
            // Cdo follows.
            Object cdoManager = accessType == AccessType.readOnlyCN? subProcInst.getRoCdo(): subProcInst.getCdo();
            if (cdoManager != null)
            {
                contextMap.put("SubCdo", cdoManager);
            }
            else
            {
                handleMissingCdo( subCdoExpr, "SubCdo", subProcInst.getBusProc());
            }
        }
    }

    ////////////////////////////////////////////////////////
    //////////////////  Start expr callers ////////////////////
    ///////////////////////////////////////////////////////

    /**
     * Fails if the returned value is NOT a boolean.
     * Returns false if the return value is null.
     *
     * @return a java boolean (never a null)
     */
    protected static boolean evalFlowCondCoreExpr(StepInst prevStepInst, String clfyFlowCondExpr)
    {
        boolean retval = false;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalFlowCondCoreExpr", null,
                    new Object[] { prevStepInst, clfyFlowCondExpr });
        }
        Map contextMap = new HashMap();

        // The context comes from the previous step inst, whose parent proc inst supplies ProcInst,
        // Var and Cdo; access is read-only.
        CoreSession coreSession = fillCoreExprContextMap(
                clfyFlowCondExpr, contextMap, prevStepInst, null, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyFlowCondExpr);

        // allowNull is false, yet a null result still returns false: validateCoreReturnValue lets
        // a null Boolean through only in compatibility mode and throws otherwise, so the null
        // branch below is reached only in that mode.
        validateCoreReturnValue(clfyFlowCondExpr, result, Boolean.class, false,
                                702, prevStepInst, ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
        if (result == null) {
            retval = Boolean.FALSE;
        }
        else {
            retval = ((Boolean) result).booleanValue();
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalFlowCondCoreExpr", null, retval);
        }
        return retval;
    }

    /**
     * Throws error if expr does not return a String.
     *
     * @return the evaluated calendar expr (can be null)
     */
    protected static String evalCalendarCoreExpr(ProcInst myProcInst, String clfyCalendarExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalCalendarCoreExpr", null,
                    new Object[] { myProcInst, clfyCalendarExpr });
        }
        Map contextMap = new HashMap();

        // Built from the proc inst alone, so the context has no StepInst entry.
        CoreSession coreSession =
            fillCoreExprContextMap(clfyCalendarExpr, contextMap, null, myProcInst, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyCalendarExpr);
        // A null result is allowed and returned; any value that is not a String fails.
        validateCoreReturnValue(clfyCalendarExpr, result, String.class, true,
                                693, myProcInst, ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
        String s = (String) result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalCalendarCoreExpr", null, s);
        }
        return s;
    }


    //-------------------------------------------
    /**
     * Throws an error if expr does not return a String.
     *
     * @return the proc assignee (can be null)
     */
    protected static String evalProcAssigneeCoreExpr(ProcInst myProcInst, String clfyAssigneeExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalProcAssigneeCoreExpr", null,
                    new Object[] { myProcInst, clfyAssigneeExpr });
        }
        Map contextMap = new HashMap();

        // Built from the proc inst alone, read-only; a null assignee is allowed and returned.
        CoreSession coreSession = fillCoreExprContextMap(clfyAssigneeExpr, contextMap, null, myProcInst, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyAssigneeExpr);
        validateCoreReturnValue(clfyAssigneeExpr, result, String.class, true,
                                692, myProcInst, ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
        String s = (String) result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalProcAssigneeCoreExpr", null, s);
        }
        return s;
    }


    //-------------------------------------------
    /**
     * Throws an error if expr does not return a String value.
     *
     * @return a step assignee, or null
     */
    protected static String evalStepAssigneeCoreExpr(StepInst myStepInst, ProcInst myProcInst, String clfyAssigneeExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalStepAssigneeCoreExpr", null,
                    new Object[] { myStepInst, myProcInst, clfyAssigneeExpr });
        }
        Map contextMap = new HashMap();
        // When myStepInst is set its parent replaces myProcInst for the context, and myProcInst
        // then serves no further purpose.
        CoreSession coreSession = fillCoreExprContextMap(clfyAssigneeExpr, contextMap, myStepInst, myProcInst, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyAssigneeExpr);
        // Error messages name the step inst when there is one, otherwise the proc inst.
        Object toBlame = myStepInst != null? (Object) myStepInst: (Object) myProcInst;
        validateCoreReturnValue(clfyAssigneeExpr, result, String.class, true,
                                725, toBlame, ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
        String s = (String) result;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalStepAssigneeCoreExpr", null, s);
        }
        return s;
    }

    //-------------------------------------------
    /**
     * Evaluates the service name expr of a step.
     *
     * @return the evaluated service name (never null)
     */
    protected static String evalServiceNameCoreExpr(StepInst myStepInst, String clfyServiceNameExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalServiceNameCoreExpr", null,
                    new Object[] { myStepInst, clfyServiceNameExpr });
        }
        Map contextMap = new HashMap();

        CoreSession coreSession =
            fillCoreExprContextMap(clfyServiceNameExpr, contextMap, myStepInst, null, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyServiceNameExpr);
        Object toBlame = myStepInst;
        // Null always fails here, because only a null Boolean is excused in compatibility mode;
        // that is why the returned name is never null.
        validateCoreReturnValue(clfyServiceNameExpr, result, String.class, false,
                                727, toBlame, ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
        String s = (String) result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalServiceNameCoreExpr", null, s);
        }
        return s;
    }

    /**
     * Returns false if the expr returns null.
     */
    protected static boolean evalPrecondCoreExpr(StepInst myStepInst, String clfyPrecondExpr)
    {
        boolean retval = false;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalPrecondCoreExpr", null,
                    new Object[] { myStepInst, clfyPrecondExpr });
        }
        Map contextMap = new HashMap();

        CoreSession coreSession =
            fillCoreExprContextMap(clfyPrecondExpr, contextMap, myStepInst, null, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyPrecondExpr);
        // As with flow conditions, the null branch below is reached only in compatibility mode;
        // otherwise validation has already thrown.
        validateCoreReturnValue(clfyPrecondExpr, result, Boolean.class, false,
                                715, myStepInst, ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
        if (result == null) {
            retval = Boolean.FALSE;
        }
        else {
            retval = ((Boolean) result).booleanValue();
        }

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalPrecondCoreExpr", null, retval);
        }
        return retval;
    }

    /**
     * Evaluates a root context mapping expr; the result is not validated.
     *
     * @return the value of the evaluated expr
     */
    protected static Object evalRootCtxMappingCoreExpr(String clfyMappingExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalRootCtxMappingCoreExpr", null,
                    new Object[] { clfyMappingExpr });
        }
        Map contextMap = new HashMap();

        // With neither step inst nor proc inst, the map gets at most the Fault entry, built with
        // both set to null.
        CoreSession coreSession =
            fillCoreExprContextMap(clfyMappingExpr, contextMap, null, null, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyMappingExpr);

        Object o = result;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalRootCtxMappingCoreExpr", null, o);
        }
        return o;
    }

    /**
     * Evaluates a decision gateway expr; the result is not validated.
     */
    protected static Object evalDecisionGatewayCoreExpr(StepInst myStepInst, String coreExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalDecisionGatewayCoreExpr", null,
                    new Object[] { myStepInst, coreExpr });
        }
        Map contextMap = new HashMap();

        // The raw result goes back unvalidated; the decision hook decides how to use it.
        CoreSession coreSession =
            fillCoreExprContextMap(coreExpr, contextMap, myStepInst, null, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", coreExpr);
        Object o = result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalDecisionGatewayCoreExpr", null, o);
        }
        return o;
    }

    /**
     * Evaluates a boolean decision gateway expr.
     *
     * @return false if the expr returns null
     */
    protected static boolean evalDecisionGatewayFullCoreExpr(StepInst myStepInst, String coreFullExpr)
    {
        boolean retval = false;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalDecisionGatewayFullCoreExpr", null,
                    new Object[] { myStepInst, coreFullExpr });
        }
        Map contextMap = new HashMap();

        CoreSession coreSession =
            fillCoreExprContextMap(coreFullExpr, contextMap, myStepInst, null, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", coreFullExpr);
        // As with flow conditions, a null result survives validation only in compatibility mode
        // and then reads as false.
        validateCoreReturnValue(coreFullExpr, result, Boolean.class, false,
                                543, myStepInst, ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());

        if (result == null) {
            retval = Boolean.FALSE;
        }
        else {
            retval = ((Boolean) result).booleanValue();
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalDecisionGatewayFullCoreExpr", null, retval);
        }
        return retval;
    }

    /**
     * Evaluates an expr against a left-hand-side value.
     *
     * @param lhsObj the value to compare
     * @param expr might comprise multiple values
     */
    protected static boolean evalDecisionGatewayFullCoreExpr(StepInst myStepInst, Object lhsObj, String expr)
    {
        boolean retval = false;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalDecisionGatewayFullCoreExpr", null,
                    new Object[] { myStepInst, lhsObj, expr });
        }
        Map contextMap = new HashMap();
        CoreSession coreSession =
            fillCoreExprContextMap(expr, contextMap, myStepInst, null, AccessType.readOnlyCN);
        // The list delimiter defaults to "~" and the calendar handler to null; with a CBO helper
        // set, both come from that helper.
        String delimiter = "~";
        CoreExprHelper.CalendarHandler calHandler = null;
        if (CboHelperFactory.isSet()) {
            delimiter = CboHelperFactory.get().getListDelimiter( coreSession);
            calHandler = CboHelperFactory.get().getCalendarHandler();
        }
        // The comparison of lhsObj with the expression, given the delimiter for expressions with
        // several values, is done entirely by CoreExprHelper.evaluate23CoreExpr; no return
        // validation happens here.
        retval = CoreExprHelper.evaluate23CoreExpr( coreSession,
                lhsObj,expr,contextMap, delimiter, calHandler );
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                        "evalDecisionGatewayFullCoreExpr", null, retval);
        }
        return retval;
    }
    //-------------------------------------------
    /**
     * Evaluates a process binding expr.
     *
     * @return a non-null bp name
     */
    protected static String evalProcBindCoreExpr(ProcInst myProcInst, String clfyProcBindExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalProcBindCoreExpr", null,
                    new Object[] { myProcInst, clfyProcBindExpr });
        }
        Map contextMap = new HashMap();

        CoreSession coreSession = fillCoreExprContextMap(
                clfyProcBindExpr, contextMap, null, myProcInst, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyProcBindExpr);
        // A null result always fails here, which is what makes the returned name non-null.
        validateCoreReturnValue(clfyProcBindExpr, result, String.class, false,
                                717, myProcInst, ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
        String s = (String) result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalProcBindCoreExpr", null, s);
        }
        return s;
    }

    //-------------------------------------------


    /**
     * Reads the iteration source path of a for-each subprocess step.
     *
     * @return may be null
     */
    protected static Object evalForEachIterCoreExpr(SubprocessStepInst subStepInst, String clfyIterSourcePath)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalForEachIterCoreExpr", null,
                    new Object[] { subStepInst, clfyIterSourcePath });
        }
        Object retval = null;

        Map contextMap = new HashMap();

        CoreSession coreSession = fillCoreExprContextMap(
                clfyIterSourcePath, contextMap, subStepInst, null, AccessType.readOnlyCN);

        // Reads the path with CoreDataPath instead of evaluating an expression and does not
        // validate the result; a null, a collection, an array or a single value can be turned into
        // an iterator by iterSource2Iterator below.
        retval = CoreDataPath.readItem(coreSession, contextMap, "Focus", clfyIterSourcePath,
                0);

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalForEachIterCoreExpr", null, retval);
        }
        return retval;
    }

    //-------------------------------------------


    /**
     * While an iteration should continue, return "true". Throws an exception if expr does not return a boolean value.
     *
     * @return a java boolean (never a null)
     */
    protected static boolean evalWhileIterCoreExpr(SubprocessStepInst subStepInst, String clfyIterWhileExpr)
    {
        boolean retval = false;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalWhileIterCoreExpr", null,
                    new Object[] { subStepInst, clfyIterWhileExpr });
        }
        Map contextMap = new HashMap();
        CoreSession coreSession =
            fillCoreExprContextMap(clfyIterWhileExpr, contextMap, subStepInst, null, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyIterWhileExpr);
        // A null result passes only in compatibility mode and then stops the iteration, since it
        // reads as false.
        validateCoreReturnValue(clfyIterWhileExpr, result, Boolean.class, false,
                                736, subStepInst, ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());

        if (result == null) {
            retval = Boolean.FALSE;
        }
        else {
            retval = ((Boolean) result).booleanValue();
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalWhileIterCoreExpr", null, retval);
        }
        return retval;
    }

    //-------------------------------------------
    /**
     * Writes the current iteration value to the iteration target path.
     */
    protected static void evalIterTargetCoreExpr(ProcInst myProcInst, Object myIter,
        String clfyIterTargetPath)
    {
        Map contextMap = new HashMap();

        // Write access is needed because the path is written; the context comes from the proc inst
        // alone.
        CoreSession coreSession =
            fillCoreExprContextMap(clfyIterTargetPath, contextMap, null, myProcInst, AccessType.modifyCN);

        SubprocessStep subproc = myProcInst.getSubprocessStep();
        assert (subproc != null) : "missing subprocess step for: "+myProcInst;
        RecordCreationType creationType = subproc.getIterTargetRecordCreationType();
        // The subprocess step's record creation type value is passed as the write flag, so it
        // controls how writeItem treats the target path.
        CoreDataPath.writeItem(coreSession, contextMap, "Focus", clfyIterTargetPath, myIter,
                creationType.value);
    }


    /**
     * Evaluates the source of a step data assignment.
     *
     * @return the unvalidated result
     */
    protected static Object evalStepDataAssignmentSourceCoreExpr(StepInst myStepInst, String clfyAssignmentSource)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore( autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalStepDataAssignmentSourceCoreExpr",
                    null, new Object[] { myStepInst, clfyAssignmentSource });
        }
        Map contextMap = new HashMap();

        CoreSession coreSession =
            fillCoreExprContextMap(clfyAssignmentSource, contextMap, myStepInst, null, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyAssignmentSource);

        Object o = result;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalStepDataAssignmentSourceCoreExpr", null, o);
        }
        return o;
    }

    /**
     * Writes the values of step data assignments to their target paths.
     */
    protected static void evalStepDataAssignmentTargetCoreExpr(StepInst myStepInst,
            List trgPaths, List srcValues, List createFlags, List truncFlags)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore( autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalStepDataAssignmentTargetCoreExpr",
                    null, new Object[] { myStepInst, trgPaths, srcValues, createFlags,
                    truncFlags });
        }

        // All target paths go to fillCoreExprContextMap together, so a root named in any of them,
        // such as $Cdo, gets its entry once.
        String[] assignPaths = (String[]) trgPaths.toArray(new String[trgPaths.size()]);
        Map contextMap = new HashMap();
        CoreSession coreSession =
            fillCoreExprContextMap(assignPaths, contextMap, myStepInst, null, AccessType.modifyCN);

        Object[] assignValues = srcValues.toArray(new Object[srcValues.size()]);
        CoreRuntimeException[] errors = new CoreRuntimeException[srcValues.size()];
        // Index i of trgPaths, srcValues, createFlags and truncFlags describes the same
        // assignment. Each flag is the creation type's value with bit 0x1000 added when truncation
        // is requested; for example a value of 2 with truncate true gives 0x1002.
        int[] writeFlags = new int[createFlags.size()];
        for (int i=0; i<createFlags.size(); i++) {
            writeFlags[i] = ((RecordCreationType) createFlags.get(i)).value;
            if (((Boolean) truncFlags.get(i)).booleanValue()) {
                // truncate to fit
                writeFlags[i] |= 0x1000;
            }
        }
        // Per-path errors are collected in errors, and the first one found is thrown afterwards.
        CoreDataPath.writeItems(coreSession, contextMap, "Focus", assignPaths, assignValues, writeFlags, errors);
        // After writeItems returns, the error with the lowest index is thrown; writes that
        // succeeded are not undone by this method.
        for (int i=0; i<errors.length; i++) {
            if (errors[i] != null) {
                throw errors[i];
            }
        }

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalStepDataAssignmentTargetCoreExpr", null);
        }
    }

    //-------------------------------
    /**
     * Evaluates the source of a subprocess data assignment.
     *
     * @return the unvalidated result
     */
    protected static Object evalSubprocDataAssignmentSourceCoreExpr(ProcInst mySubProcInst, String clfyAssignmentSource)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "evalSubprocDataAssignmentSourceCoreExpr", null,
                    new Object[] { mySubProcInst, clfyAssignmentSource });
        }
        Map contextMap = new HashMap();

        // The outer context comes from the subprocess's parent proc inst;
        // fillCoreExprSubContextMap then adds SubProcInst and SubCdo for the subprocess itself.
        CoreSession coreSession = fillCoreExprContextMap(clfyAssignmentSource, contextMap,
                null/*stepInst*/, mySubProcInst.getParentProcInst(),AccessType.readOnlyCN);
        fillCoreExprSubContextMap( new String[] {clfyAssignmentSource}, contextMap, mySubProcInst, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyAssignmentSource);

        Object o = result;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalSubprocDataAssignmentSourceCoreExpr", null, o);
        }
        return o;
    }

    /**
     * Writes the values of subprocess data assignments to their target paths.
     */
    protected static void evalSubprocDataAssignmentTargetCoreExpr(ProcInst mySubProcInst,
            List trgPaths, List srcValues, List createFlags, List truncFlags)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "evalSubprocDataAssignmentTargetCoreExpr", null,
                    new Object[] { mySubProcInst,
                    trgPaths, srcValues, createFlags, truncFlags });
        }

        String[] assignPaths = (String[]) trgPaths.toArray(new String[trgPaths.size()]);
        Map contextMap = new HashMap();

        // Write access for both the outer context and the subprocess context, so any Cdo or SubCdo
        // fetched here is the modifiable one.
        CoreSession coreSession = fillCoreExprContextMap(assignPaths, contextMap,
            null/*stepInst*/, mySubProcInst.getParentProcInst(), AccessType.modifyCN);
        fillCoreExprSubContextMap( assignPaths, contextMap, mySubProcInst, AccessType.modifyCN);

        Object[] assignValues = srcValues.toArray(new Object[srcValues.size()]);
        CoreRuntimeException[] errors = new CoreRuntimeException[srcValues.size()];
        // Flags are built exactly as for step assignments: the creation value, with bit 0x1000
        // added when truncation is requested.
        int[] writeFlags = new int[createFlags.size()];
        for (int i=0; i<createFlags.size(); i++) {
            writeFlags[i] = ((RecordCreationType) createFlags.get(i)).value;
            if (((Boolean) truncFlags.get(i)).booleanValue()) {
                // truncate to fit
                writeFlags[i] |= 0x1000;
            }
        }

        CoreDataPath.writeItems(coreSession, contextMap, "Focus", assignPaths, assignValues, writeFlags, errors);
        // The lowest-index error is thrown after all writes returned; earlier writes stay in
        // place.
        for (int i=0; i<errors.length; i++) {
            if (errors[i] != null) {
                throw errors[i];
            }
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalSubprocDataAssignmentTargetCoreExpr", null);
        }
    }

    //-------------------------------------------
    /**
     * Evaluates an arbitrary core expr.
     *
     * @param stepInst may be null
     * @param procInst may be null
     * @param rtnClass if null, the return value is not validated
     * @return the result, or false for a null boolean in compatibility mode
     */
    protected static Object evaluateCoreExpr(StepInst stepInst, ProcInst procInst, String strExpr, Class rtnClass)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evaluateCoreExpr", null,
                    new Object[] { stepInst, procInst, strExpr, rtnClass });
        }
        Map contextMap = new HashMap();
        CoreSession coreSession = fillCoreExprContextMap(
                strExpr, contextMap, stepInst, procInst, AccessType.readOnlyCN);
        // Delegates evaluation to the overload that takes the session and the filled map.
        Object result = evaluateCoreExpr(coreSession, contextMap, strExpr);

        // A null rtnClass skips validation. Otherwise null is always allowed, and a null Boolean
        // becomes Boolean.FALSE only in compatibility mode; for example rtnClass Boolean with a
        // null result and compatibility off returns null.
        if (rtnClass != null) {
            boolean isClfyProcMgrExprCompatibilityEnabled = ConfigCls.isClarifyProcMgrExprCompatibilityEnabled();
            Object toBlame = stepInst != null ? (Object) stepInst : (Object) procInst;
            validateCoreReturnValue(strExpr, result, rtnClass, true,
                    737, toBlame, isClfyProcMgrExprCompatibilityEnabled );
            if (result == null && rtnClass == Boolean.class && isClfyProcMgrExprCompatibilityEnabled) {
                    result = Boolean.FALSE;
            }
        }

        Object o = result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evaluateCoreExpr", null, o);
        }
        return o;
    }

    /**
     * Writes a value to a data path.
     */
    protected static void writeCoreDataPath(StepInst stepInst, ProcInst procInst, Object dataSource, String dataPath, RecordCreationType creationType)
    {
        Map contextMap = new HashMap();
        // Write access so any Cdo referenced in the path is the modifiable manager.
        CoreSession coreSession = fillCoreExprContextMap(
                dataPath, contextMap, stepInst, procInst, AccessType.modifyCN);
        CoreDataPath.writeItem(coreSession, contextMap, "Focus", dataPath, dataSource, creationType.value);
    }

    /**
     * Writes a value to a data path.
     * @param truncateToFit can be null
     */
    protected static void writeCoreDataPath(
            StepInst stepInst, ProcInst procInst, Object dataSource, String dataPath, RecordCreationType creationType, Boolean truncateToFit)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "writeCoreDataPath", null,
                    new Object[] { stepInst, procInst, dataSource, dataPath, creationType, truncateToFit });
        }

        Map contextMap = new HashMap();
        CoreSession coreSession = fillCoreExprContextMap(dataPath, contextMap, stepInst, procInst, AccessType.modifyCN);
        // Passes the filled context to the overload that takes the session and map, which handles
        // a null truncateToFit.
        writeCoreDataPath(coreSession, contextMap, dataSource, dataPath, creationType, truncateToFit);
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "writeCoreDataPath", null);
        }
    }

    //----------------------------------------------------

    static void handleMissingCdo(String coreExpr, String contextName, BusinessProcess busProc)
    {
        // Always throws; the message names the expression, the process and which context, Cdo or
        // SubCdo, is missing.
        String m = Msg.def.get(380, coreExpr, busProc.getName(),contextName);
        throw new EpiIllegalStateException(m);
    }

    //----------------------------------------------------
    private static void logServiceCallInputs(StepInst stepInst, Map inputs)
    {
        String msg = Msg.def.get( 108,
                stepInst.getStep().getServiceCall().getOperationName(),
                stepInst.toString(), inputs.toString());
        s_log.debug(msg);
    }

    /**
     * Fails if the value is null (unless allowed) or not of the expected type.
     */
    private static void validateCoreReturnValue(String clfyExpr, Object retval,
            Class expectedType, boolean allowNull, int explanationMsgIndex,
            Object contextObjToLog,
            boolean isClfyProcMgrExprCompatibilityEnabled )
    {
        // Checks run in order: an allowed null passes, a Boolean null passes in compatibility
        // mode, any other null fails with a boolean-specific or a general message, and a non-null
        // value must be assignable to expectedType. Example: expected String and result Integer 5
        // fails the last check.
        if (retval == null && allowNull) {
            return; // OK
        }
        if (retval == null) {
            // a null boolean is accepted in compatibility mode
            if ( isClfyProcMgrExprCompatibilityEnabled  && (expectedType == boolean.class || expectedType == Boolean.class)) {
                return; // OK
            }
            String explanation = Msg.def.get(explanationMsgIndex);
            int msgKey = 551;

            // A null where a boolean was expected gets its own message key; all other null
            // failures share one.
            if (expectedType == boolean.class || expectedType == Boolean.class) {
                msgKey = 542;
            }
            String m = Msg.def.get( msgKey,  explanation,
                    clfyExpr, contextObjToLog.toString(),
                    expectedType.getName());
            throw new EpiIllegalStateException(m);
        }

        // isAssignableFrom accepts subclasses, so a value of a subtype of expectedType passes.
        if (!(expectedType.isAssignableFrom(retval.getClass()))) {
            String explanation = Msg.def.get(explanationMsgIndex);
            String m = Msg.def.get(654, retval.toString(),
                    retval.getClass().getName(),
                    explanation, clfyExpr, contextObjToLog.toString(), expectedType.getName());
            throw new EpiIllegalStateException(m);
        }
    }

//-------------------------------------------------------------
    public void applyRootProcExportedEventMap(ProcInst procInst, Class eventClass, Map customProperties )
            throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyRootProcExportedEventMap",
                    this, new Object[] { procInst, eventClass, customProperties });
        }
        // The thread's current fault element is set before the event map is applied and not reset
        // afterwards.
        ThreadFaultInfo.setCurrProcInstElem(procInst);

        try
        {
            applyRootProcExportedEventMapIntern(procInst, eventClass, customProperties);
        }
        catch (Exception e)
        {
            if (e instanceof RuntimeException)
            {
                throw (RuntimeException) e;
            }
            else
            {
                throw new BusProcExprException(e);
            }
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyRootProcExportedEventMap",
                    new Object[] { procInst, eventClass, customProperties });
        }
    }
    /**
     * Fills customProperties of an event exported by a root proc inst.
     */
    protected abstract void applyRootProcExportedEventMapIntern(ProcInst procInst, Class eventClass, Map customProperties) throws Exception;

    //-------------------------------------------------------------
    public void applySubprocExportedEventMap(ProcInst procInst, Class eventClass, Map customProperties )
            throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applySubprocExportedEventMap",
                    this, new Object[] { procInst, eventClass, customProperties });
        }
        ThreadFaultInfo.setCurrProcInstElem(procInst);

        try
        {
            applySubprocExportedEventMapIntern(procInst, eventClass, customProperties);
        }
        catch (Exception e)
        {
            if (e instanceof RuntimeException)
            {
                throw (RuntimeException) e;
            }
            else
            {
                throw new BusProcExprException(e);
            }
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applySubprocExportedEventMap",
                    new Object[] { procInst, eventClass, customProperties });
        }
    }
    protected abstract void applySubprocExportedEventMapIntern(ProcInst procInst, Class eventClass, Map customProperties) throws Exception;

    //-------------------------------------------------------------
    public void applyStepExportedEventMap(StepInst stepInst, Class eventClass, Map customProperties )
            throws BusProcExprException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyStepExportedEventMap",
                    this, new Object[] { stepInst, eventClass, customProperties });
        }
        // Here the current fault element is the step inst rather than a proc inst.
        ThreadFaultInfo.setCurrProcInstElem(stepInst);

        try
        {
            applyStepExportedEventMapIntern(stepInst, eventClass, customProperties);
        }
        catch (Exception e)
        {
            if (e instanceof RuntimeException)
            {
                throw (RuntimeException) e;
            }
            else
            {
                throw new BusProcExprException(e);
            }
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.ProcExecutor", "applyStepExportedEventMap",
                    new Object[] { stepInst, eventClass, customProperties });
        }
    }
    protected abstract void applyStepExportedEventMapIntern(StepInst stepInst, Class eventClass, Map customProperties) throws Exception;

    //----------------------------------------------------
    public String evalWaitDurationExpr(StepInst stepInst) throws BusProcExprException
    {
        String retval = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalWaitDurationExpr", this, new Object[] { stepInst } );
        }
        try
        {
            // The returned duration text is not validated here; evalStepWaitDurationCoreExpr
            // enforces a String or null.
            retval = evalWaitDurationExprIntern(stepInst);
        }
        catch (Exception e)
        {
            if (e instanceof RuntimeException)
            {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalWaitDurationExpr", null, retval);
        }
        return retval;
    }
    protected abstract String evalWaitDurationExprIntern(StepInst stepInst) throws Exception;

    /**
     * The expr must return a string or null.
     */
    protected static String evalStepWaitDurationCoreExpr(StepInst myStepInst, String clfyStepWaitDurationExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalStepWaitDurationCoreExpr",
                    null, new Object[] {
                    myStepInst, clfyStepWaitDurationExpr });
        }
        Map contextMap = new HashMap();

        CoreSession coreSession = fillCoreExprContextMap(
                clfyStepWaitDurationExpr, contextMap, myStepInst, null, AccessType.readOnlyCN);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap,
                "Focus", clfyStepWaitDurationExpr);
        Object toBlame = myStepInst;
        // A null duration is allowed and returned; any other non-String value fails.
        validateCoreReturnValue(clfyStepWaitDurationExpr, result, String.class, true,
                                734, toBlame,
                                ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
        String s = (String) result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose()) {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor",
                    "evalStepWaitDurationCoreExpr", null, s);
        }
        return s;
    }

    //-----------------------------------------------------
    public String evalAlarmDurationExpr(AlarmInst alarmInst) throws BusProcExprException
    {
        String retval = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAlarmDurationExpr", this, new Object[] { alarmInst } );
        }
        try
        {
            retval = evalAlarmDurationExprIntern(alarmInst);
        }
        catch (Exception e)
        {
            if (e instanceof RuntimeException)
            {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAlarmDurationExpr", null, retval);
        }
        return retval;
    }

    protected abstract String evalAlarmDurationExprIntern(AlarmInst alarmInst) throws Exception;

    /**
     * The expr must return a string or null.
     */
    protected static String evalAlarmDurationCoreExpr(AlarmInst myAlarmInst, String clfyAlarmDurationExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAlarmDurationCoreExpr", null, new Object[] { myAlarmInst, clfyAlarmDurationExpr });
        }
        Map contextMap = new HashMap();

        // Uses the alarm overload, whose context also holds AlarmInst and, for subprocess
        // triggers, SubProcInst and SubCdo.
        CoreSession coreSession = fillCoreExprContextMap(new String[] {clfyAlarmDurationExpr}, contextMap, myAlarmInst);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyAlarmDurationExpr);
        Object toBlame = myAlarmInst;
        // A null duration is allowed; a non-String value fails.
        validateCoreReturnValue(clfyAlarmDurationExpr, result, String.class, true,
                687, toBlame,
                ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
        String s = (String) result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAlarmDurationCoreExpr", null, s);
        }
        return s;
    }

    //-----------------------------------------------------
    public String evalAlarmAdHocProcBindExpr(AlarmInst alarmInst) throws BusProcExprException
    {
        String retval = null;
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAlarmAdHocProcBindExpr", this, new Object[] { alarmInst } );
        }
        try
        {
            retval = evalAlarmAdHocProcBindExprIntern(alarmInst);
        }
        catch (Exception e)
        {
            if (e instanceof RuntimeException)
            {
                throw (RuntimeException) e;
            }
            throw new BusProcExprException(e);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAlarmAdHocProcBindExpr", null, retval);
        }
        return retval;
    }
    protected abstract String evalAlarmAdHocProcBindExprIntern(AlarmInst alarmInst) throws Exception;

    /**
     * The expr must return a non-null string.
     */
    protected static String evalAlarmAdHocProcBindCoreExpr(AlarmInst myAlarmInst, String clfyAlarmAdHocProcBindExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAlarmAdHocProcBindCoreExpr", null, new Object[] { myAlarmInst, clfyAlarmAdHocProcBindExpr });
        }
        Map contextMap = new HashMap();

        CoreSession coreSession = fillCoreExprContextMap(new String[] {clfyAlarmAdHocProcBindExpr}, contextMap, myAlarmInst);
        CoreExpr expr = new CoreExpr();
        Object result = expr.evaluate( coreSession, contextMap, "Focus", clfyAlarmAdHocProcBindExpr);
        Object toBlame = myAlarmInst;
        // Unlike the duration, a null binding fails, so the returned process name is never null.
        validateCoreReturnValue(clfyAlarmAdHocProcBindExpr, result, String.class, false,
                687, toBlame,
                ConfigCls.isClarifyProcMgrExprCompatibilityEnabled());
        String s = (String) result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.ProcExecutor", "evalAlarmAdHocProcBindCoreExpr", null, s);
        }
        return s;
    }

    //-----------------------------------------------------
    /**
     * Ignores the given helper and uses the current focus object helper.
     */
    public static void addProcInstContext( Map contextMap, ProcInst procInst, String[] exprs, CboHelper helper)
    {
        // Overload resolution picks the FocusObjectHelper version because getFocusObjectHelper()
        // returns that type, so this call does not recurse; the same holds for the four overloads
        // below.
        addProcInstContext( contextMap, procInst, exprs, getFocusObjectHelper());
    }

    /**
     * Ignores the given helper and uses the current focus object helper.
     */
    public static void addSubprocInstContext( Map contextMap, ProcInst subprocInst, String[] exprs, CboHelper helper)
    {
        addSubprocInstContext( contextMap, subprocInst, exprs, getFocusObjectHelper());
    }

    /**
     * Ignores the given helper and uses the current focus object helper.
     */
    public static void addStepInstContext( Map contextMap, StepInst stepInst, String[] exprs, CboHelper helper)
    {
        addStepInstContext( contextMap, stepInst, exprs, getFocusObjectHelper());
    }

    /**
     * Ignores the given helper and uses the current focus object helper.
     */
    public static void addAlarmInstContext( Map contextMap, AlarmInst alarmInst, String[] exprs, CboHelper helper)
    {
        addAlarmInstContext( contextMap, alarmInst, exprs, getFocusObjectHelper());
    }


    /**
     * Ignores the given helper and uses the current focus object helper.
     */
    public static void addFaultContext( Map contextMap, StepInst stepInst, ProcInst procInst, String[] exprs, CboHelper helper)
    {
        addFaultContext( contextMap, stepInst, procInst, exprs, getFocusObjectHelper());
    }

    public static void addProcInstContext( Map contextMap, ProcInst procInst, String[] exprs, FocusObjectHelper helper)
    {
        Object procInstVal = null;
        // Three cases: a transient proc inst gets an attribute map; a new one under
        // validateDataPathsContext fails only if an expression names $ProcInst and otherwise gets
        // no entry; any other proc inst gets a focus object from the helper.
        if (procInst.isTransient())
        {
            // transient instances are mapped explicitly
            procInstVal = getTransProcInstContextMap(procInst);
        }
        else if (validateDataPathsContext && procInst.isNew())
        {
            String procInstExpr = getExprWithPattern(exprs, procInstPathPatternCN);
            if (procInstExpr != null)
            {
                throw new EpiIllegalStateException(Msg.def.get(389, procInstExpr, procInst.toString()));
            }
        }
        else
        {
            procInstVal = helper.newFocusObjectForProcInst(procInst);
        }

        if (procInstVal != null)
        {
            contextMap.put("ProcInst", procInstVal);
        }
    }

    public static void addSubprocInstContext( Map contextMap, ProcInst subprocInst, String[] exprs, FocusObjectHelper helper)
    {
        Object subprocInstVal = null;

        // The same three cases as addProcInstContext, checked against the $SubProcInst pattern and
        // stored under SubProcInst.
        if (subprocInst.isTransient())
        {
            // transient instances are mapped explicitly
            subprocInstVal = getTransProcInstContextMap(subprocInst);
        }
        else if (validateDataPathsContext && subprocInst.isNew())
        {
            String subprocInstExpr = getExprWithPattern(exprs, subprocInstPathPatternCN);
            if (subprocInstExpr != null)
            {
                throw new EpiIllegalStateException(Msg.def.get(389, subprocInstExpr, subprocInst.toString()));
            }
        }
        else
        {
            subprocInstVal = helper.newFocusObjectForProcInst(subprocInst);
        }

        if (subprocInstVal != null)
        {
            contextMap.put("SubProcInst", subprocInstVal);
        }
    }

    public static void addStepInstContext( Map contextMap, StepInst stepInst, String[] exprs, FocusObjectHelper helper)
    {
        Object stepInstVal = null;

        if (stepInst.isTransient())
        {
            // transient instances are mapped explicitly
            stepInstVal = getTransStepInstContextMap(stepInst);
        }
        else if (validateDataPathsContext && stepInst.isNew())
        {
            String stepInstExpr = getExprWithPattern(exprs, stepInstPathPatternCN);
            if (stepInstExpr != null)
            {
                String msg = Msg.def.get(389, stepInstExpr, stepInst.toString());
                String tip = Msg.def.get(391);
                // The step variant appends an extra hint line to the message, separated by a
                // newline.
                throw new EpiIllegalStateException(msg + "\n" + tip);
            }
        }
        else
        {
            stepInstVal = helper.newFocusObjectForStepInst(stepInst);
        }

        if (stepInstVal != null)
        {
            contextMap.put("StepInst", stepInstVal);
        }
    }

    public static void addAlarmInstContext( Map contextMap, AlarmInst alarmInst, String[] exprs, FocusObjectHelper helper)
    {
        Object alarmInstVal = null;

        // Alarm insts have no transient branch; only the new-instance check applies before a focus
        // object is made.
        if (validateDataPathsContext && alarmInst.isNew())
        {
            String alarmInstExpr = getExprWithPattern(exprs, alarmInstPathPatternCN);
            if (alarmInstExpr != null)
            {
                throw new EpiIllegalStateException(Msg.def.get(389, alarmInstExpr, alarmInst.toString()));
            }
        }
        else
        {
            alarmInstVal = helper.newFocusObjectForAlarmInst(alarmInst);
        }

        if (alarmInstVal != null)
        {
            contextMap.put("AlarmInst", alarmInstVal);
        }
    }

    public static void addFaultContext(Map contextMap, StepInst stepInst, ProcInst procInst, String[] exprs, FocusObjectHelper helper)
    {
        Object faultVal = null;

        // For a transient proc inst the fault being resolved is looked up now, from the step inst
        // if given and otherwise from the proc inst, then turned into an attribute map; with no
        // such fault there is no Fault entry. A null procInst takes the lazy branch below.
        if (procInst != null && procInst.isTransient())
        {
            // transient instances are mapped explicitly
            FaultInfo fault = null;
            if (stepInst != null)
            {
                fault = stepInst.findFaultBeingResolved();
            }
            else
            {
                fault = procInst.findFaultBeingResolved();
            }
            if (fault != null)
            {
                faultVal = getTransFaultInfoContextMap(fault);
            }
        }
        else
        {
            // the fault objid is computed only when needed
            LazyFaultInfoObjidComputer fid = new LazyFaultInfoObjidComputer(stepInst, procInst, exprs);
            faultVal = helper.newFocusObjectForFaultInfo(fid);
        }

        if (faultVal != null)
        {
            contextMap.put("Fault", faultVal);
        }
    }

    /**
     * Adds the focus to the context map.
     */
    public static void addFocusContext( Map contextMap, Focus focus, String[] exprs)
    {
        Object focusVal = null;

        // Only a RootContextFocus gets the transient and new-instance handling; every other focus
        // kind always uses getPathContextObject.
        if (focus instanceof RootContextFocus)
        {
            RootContextFocus rootFocus = (RootContextFocus)focus;
            if (rootFocus.isTransient())
            {
                focusVal = getTransFocusContextMap(rootFocus);
            }
            else if (validateDataPathsContext && rootFocus.isNew())
            {
                String focusExpr = getExprWithPattern(exprs, focusPathPatternCN);
                if (focusExpr != null)
                {
                    throw new EpiIllegalStateException(Msg.def.get(389, focusExpr, rootFocus.toString()));
                }
            }
            else
            {
                focusVal = focus.getPathContextObject();
            }
        }
        else
        {
            focusVal = focus.getPathContextObject();
        }
        if (focusVal != null)
        {
            contextMap.put("Focus", focusVal);
        }
    }

    /**
     * Returns a CRM focus object helper if a CBO helper is set, else a JDBC one.
     *
     * @return can not be null
     */
    public static FocusObjectHelper getFocusObjectHelper(CoreSession coreSession)
    {
        // A new helper is made on each call; nothing is cached between calls.
        if (CboHelperFactory.isSet())
        {
            return new CrmFocusObjectHelper(coreSession, CboHelperFactory.get());
        }
        else
        {
            return new JdbcFocusObjectHelper(coreSession);
        }
    }

    /**
     * Method alleviates having to pass in the coreSession
     */
    public static FocusObjectHelper getFocusObjectHelper()
    {
        // Takes the core session of the current session context.
        return ProcExecutor.getFocusObjectHelper(EpiSessionContext.getCurrentSession().getCoreSession());
    }

    public static Iterator iterSource2Iterator( SubprocessStepInst subStepInst, Object iterSource)
    {
        // With a CBO helper set, conversion is done by CboProcExecutor; otherwise by the plain
        // rules of iterSource2IteratorIntern.
        if (CboHelperFactory.isSet()) {
            return CboProcExecutor.iterSource2Iterator( subStepInst, iterSource);

        }
        else {
            return iterSource2IteratorIntern( subStepInst, iterSource);
        }
    }

    public static Iterator iterSource2IteratorIntern( SubprocessStepInst subStepInst, Object iterSource)
    {
        // Example: null gives an empty iterator, an Iterator is returned as is and so is consumed
        // by the caller, a Collection or array gives its elements in order, and any other value
        // gives one element; a String therefore iterates once.
        if (iterSource == null) {
            return Collections.EMPTY_LIST.iterator();
        }
        else if (iterSource instanceof Iterator) {
            return (Iterator) iterSource;
        }
        else if (iterSource instanceof Collection) {
            return ((Collection) iterSource).iterator();
        }
        else if (iterSource instanceof Object[]) {
            return Arrays.asList((Object[]) iterSource).iterator();
        }
        else {
            return Collections.singletonList(iterSource).iterator();
        }
    }


    /**
     * Wraps the process variables of a proc using strongly typed vars.
     */
    public abstract StandardServerVariables createVariables( Map varMap);

    //-------------------------------------------------------------
    public abstract void initVariables( Map varMap);
}
