package mellano.bpm;

import mellano.bpm.crm.CrmFaultInfo;
import mellano.bpm.ejb.ProcMgrCore;
import mellano.bpm.ejb.RemoteProblemMsg;
import mellano.bpm.ejb.ServiceParamVo;
import mellano.bpm.event.AvailableReason;
import mellano.bpm.event.UnresolvedFaultEvent;
import mellano.core.CoreNonRetriable;
import mellano.core.CoreRetriable;
import mellano.epi.datamanager.DataManager;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.datamanager.Transaction;
import mellano.epi.datamanager.TransactionLogAnalysisType;
import mellano.epi.error.AssertionException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.EpiUnsupportedOperationException;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.lock.LockException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.CanBeTransient;
import mellano.epi.reflect.Persistent;
import mellano.epi.reflect.Transactional;
import mellano.epi.reflect.UsesCacheDefaultCache;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.TimeManagerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Information about a fault that occurred while running a process instance.
 * <br><br>
 * @see StepInst
 * @see ProcInst
 */

public abstract class FaultInfo
        implements Persistent,
        Transactional,
        HasId,
        CanBeTransient,
        UsesCacheDefaultCache
{
    static final int SVC_SUCCESS_OK = 0;

    static final int SVC_SUCCESS_RETRY = 1;

    static final int SVC_SUCCESS_NO_HANDLER = 2;

    static final int SVC_SUCCESS_NO_RETRY = 3;

    //  FaultInfo.faultMsg is limited to 255 characters by this string length.
    static final int maxErrMsgLenCN = 255;

    //  FaultInfo.faultCode is limited to 255 characters by this string length.
    static final int maxCodeLenCN = 255;

    /**
     * Log enabler
     */
    private static final mellano.epi.log.Log log = LogManagerCls.findLog(FaultInfo.class);

    /**
     * Name of primary key for this persistent object.
     */
    public static final String atch$FaultInfo$PrimaryKey = "Id";

    private static UnresolvedFaultPolicy unresolvedFaultResolver;

    private static boolean allowFaultResolvingInPessi = false;

    /**
     * The key under which the ids of proc insts with cancel handlers are stored in the root's
     * context variables, innermost first.
     */
    private static String specialKeyNameForCancelHandler = "#canHandList" + "$ApmInternal" + "@";

    public static final String atch__ErrorDate__Immutable = null;

    /**
     * Log used for method entry/exit tracing.
     */
    private static Log tracerLog = LogManagerFactory.get().find("mellano.bpm.FaultInfo");

    /**
     * Do not allow FaultInfo objects to be created/updated/deleted by direct access.
     */
    protected FaultInfo() {
    }

    /**
     * Find a FaultInfo object for a particular primary key.
     */
    static FaultInfo getFaultInfo(String faultInfoId) throws FaultInfoNotFoundException {
        // A missing row and a data manager failure both surface as FaultInfoNotFoundException.
        // Only the data manager failure carries a cause.
        FaultInfo retval;
        try {
            retval = (FaultInfo) DataManagerFactory.get().queryByPrimaryKey(FaultInfo.class, faultInfoId);
        } catch (DataManagerException e) {
            throw new FaultInfoNotFoundException(faultInfoId, e);
        }
        if (retval == null)
            throw new FaultInfoNotFoundException(faultInfoId, null);
        return retval;
    }

    /**
     * This permission policy is asked whether a suspended root proc inst may resume. It consults with
     * the installed <code>UnresolvedFaultPolicy</code> for the installation.
     * <br><br>
     * @param rootProcInst The root proc inst that may or may not be allowed to resume.
     */
    static boolean allowResume(ProcInst rootProcInst) {
        return unresolvedFaultResolver.allowResume(rootProcInst);
    }

    /**
     * Get the installed <code>UnresolvedFaultPolicy</code> for the installation.
     * <br><br>
     */
    static UnresolvedFaultPolicy getUnresolvedFaultPolicy() {
        return unresolvedFaultResolver;
    }

    /**
     * Return all FaultInfos for this root proc inst, or an empty list if none.
     */
    public static List getFaultInfosForRootProcInst(ProcInst rootProcInst)
            throws DataManagerException {
        List faultInfos = new ArrayList();
        // Faults are selected by their root proc inst, so faults from all nested proc insts of the
        // tree are returned.
        final String query = "from TABLE_BPM_FAULT_INFO f where f.root2proc_inst = ?";

        String[] bindAtrs = new String[]{rootProcInst.getId()};
        DbUtil.faultInfoQuery(query, bindAtrs, faultInfos);
        return faultInfos;
    }

    /**
     * Return the throwable that caused this fault, or null.
     */
    public Throwable getCausingThrowable() {
        return getExtraFaultInfo().getCausingThrowable();
    }

    /** Set the value of the Id attribute.*/
    public abstract void setId(String anId) throws ReadOnlyAttributeException;

    /**
     * we define getIdForLogging as the ID.
     */
    @Override
    public String getIdForLogging() {
        return getId();
    }

    /**
     * Gets a reference to the StepInst where the fault occured, or null if the fault is not
     * tied to a step inst.
     */
    public abstract StepInst getFaultStepInst();
    
    /** 	
     * This method sets the StepInst object that participate in the StepInst association.	
     * 	 	
     * This method is protected to discourage webBridge developers from changing associations outside of this class.	 	
     * Get accessors are public.	 	
     */
    protected abstract void setFaultStepInst(StepInst aStepInst);

    /**
     * Get the Id attribute as a String of the related StepInst object instance of the FaultStepInst association.
     */
    public abstract String getFaultStepInstKey();

 	/** Set the primaryKey attribute from a String of StepInst object instance of the FaultStepInst association.*/ 	
 	public abstract void setFaultStepInstKey(String faultStepInstKey) throws ReadOnlyAttributeException;
 	

    /**
     * This method gets the ProcInst object that participate in the FaultProcInst association.
     *
     * Gets a reference to the ProcInst where the fault occured.
     */
    public abstract ProcInst getFaultProcInst();

    /**
     * This method sets the ProcInst object that participate in the FaultProcInst association.
     * <p>
     * This method is protected to discourage editor developers from
     * changing associations outside of this class.
     * Get accessors are public.
     */
    protected abstract void setFaultProcInst(ProcInst aProcInst);

    /**
     * Get the Id attribute as a String of the related ProcInst object instance of the FaultProcInst association.
     */
    public abstract String getFaultProcInstKey();

 	/** Set the primaryKey attribute from a String of ProcInst object instance of the FaultProcInst association.*/ 	
 	public abstract void setFaultProcInstKey(String faultProcInstKey) throws ReadOnlyAttributeException;

    /**
     * Gets a reference to the ProcInst at the root of the process tree in which the fault occured.
     */
    public abstract ProcInst getRootProcInst();

    /** 	
     * This method sets the ProcInst object that participate in the RootProcInst association.	
     * 	 	
     * This method is protected to discourage webBridge developers from changing associations outside of this class.	 	
     * This method is protected to discourage editor developers from
     * changing associations outside of this class.
     * Get accessors are public.	 	
     */
    protected abstract void setRootProcInst(ProcInst aProcInst);

    /**
     * Get the Id attribute as a String of the related ProcInst object instance of the RootProcInst association.
     */
    public abstract String getRootProcInstKey();

 	/** Set the primaryKey attribute from a String of ProcInst object instance of the RootProcInst association.*/ 	
 	public abstract void setRootProcInstKey(String rootProcInstKey) throws ReadOnlyAttributeException;
 	

    /**
     * This method gets the ProcInst object that participate in the ResolverProcInst association.
     *
     * Gets a reference to the ProcInst that has been assigned to handle this error.
     */
    public abstract ProcInst getResolverProcInst();

    /**
     * This method sets the ProcInst object that participate in the ResolverProcInst association.
     * <p>
     * This method is protected to discourage editor developers from
     * changing associations outside of this class.
     * Get accessors are public.
     */
    protected abstract void setResolverProcInst(ProcInst aProcInst);

    /**
     * Get the Id attribute as a String of the related ProcInst object instance of the ResolverProcInst association.
     */
    public abstract String getResolverProcInstKey();

 	/** Set the primaryKey attribute from a String of ProcInst object instance of the ResolverProcInst association.*/ 	
 	public abstract void setResolverProcInstKey(String resolverProcInstKey) throws ReadOnlyAttributeException;

    /**
     * The faultCode is set to the Java class name of the Throwable that caused this occurance.
     * <br><br>
     */
    public abstract String getFaultCode();

    /**
     * The faultCode is set to the Java class name of the Throwable that caused this occurance.
     * <br><br>
     */
    protected abstract void setFaultCode(String faultCode);

    /**
     * The faultMsg attribute is set to the message of the Throwable that caused the fault.
     * <br><br>
     */
    public abstract String getFaultMsg();

    /**
     * The faultMsg attribute is set to the message of the Throwable that caused the fault.
     * <br><br>
     */
    protected abstract void setFaultMsg(String faultMessage);

    public abstract FaultStatus getFaultStatus();
    public abstract void setFaultStatus(FaultStatus status);

    public abstract FaultCause getFaultCause();
    protected abstract void setFaultCause(FaultCause faultCause);

    /**
     * The faultDate is the date at which the fault was recorded.
     */
    public abstract Date getFaultDate();

    /**
     * The faultDate is the date at which the fault was recorded.
     */
    protected abstract void setFaultDate(Date faultDate);

    /** 	
     * This method sets the ExtraFaultInfo object that participate in the ExtraFaultInfo association.	
     */
    public abstract void setExtraFaultInfo(ExtraFaultInfo aExtraFaultInfo);

    /**
     * Get the ExtraFaultInfo attribute of the related ExtraFaultInfo object instance of the ExtraFaultInfo association.
     */
    public abstract ExtraFaultInfo getExtraFaultInfo();

    public abstract void setTriggerStepInstId(String value);

    public abstract String getTriggerStepInstId();

    /**
     * This value may contain extra info about the fault that may be needed for debugging.
     * It may be set by a particular implementation of this class.
     */
    public String getFaultExtraInfo() {
        return null;
    }

    /**
     * Create a FaultInfo for a fault thrown by a proc inst element. If the element is a step inst
     * it becomes the fault step inst.
     * <br><br>
     *
     * @param faultProcInstElem The PIE that is throwing the fault
     * @param throwable The throwable that caused the fault
     */
    static FaultInfo create(ProcInstElem faultProcInstElem,
                            Throwable throwable)
            throws DataManagerException, BpmOpFailedException {
        StepInst faultStepInst = null;
        if (faultProcInstElem instanceof StepInst)
            faultStepInst = (StepInst) faultProcInstElem;
        ProcInst faultProcInst = faultProcInstElem.getProcInst();
        return create(faultStepInst, faultProcInst, faultProcInst.getRootProcInst(), null, throwable);
    }

    static FaultInfo create(StepInst faultStepInst,
                            ProcInst _faultProcInst,
                            ProcInst rootProcInst,
                            ExtraFaultInfo suppliedExtraFaultInfo, Throwable throwable)
            throws DataManagerException {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            java.lang.Object[] parms = new java.lang.Object[]{faultStepInst, _faultProcInst, rootProcInst, suppliedExtraFaultInfo, throwable};
            Tracer.logBefore(tracerLog, "mellano.bpm.FaultInfo", "create", null, parms);
        }

        ProcInst faultProcInst = _faultProcInst;
        // A fault raised while this proc inst is already resolving another fault is not recorded.
        // It is turned into a FaultInFaultResolverException before any id is allocated, which
        // stops a resolver from faulting into a new resolver again and again.
        if (faultProcInst != null) {
            FaultInfo fault = faultProcInst.findFaultBeingResolved();
            if (fault != null)
                throw new FaultInFaultResolverException(
                        Msg.def.get(445),
                        fault.getId(), throwable);
        }

        // The id is drawn from the sequence of TABLE_BPM_FAULT_INFO before the object exists. This
        // gives the same key whichever class is created below.
        java.lang.String id = DbUtil.getJdbcConnector().getNextObjid("TABLE_BPM_FAULT_INFO");
        DataManager dMgr = mellano.epi.datamanager.DataManagerFactory.get();
        
        Class fiClass = FaultInfo.class;
        // When the BPM tables are reached through the Cbo connector, the CRM subclass is created
        // in place of FaultInfo.
        if (ConfigCls.isUsingCboConnectorForBpmTables()) {
            fiClass = CrmFaultInfo.class;
        }
        FaultInfo retval = (FaultInfo) dMgr.create(fiClass, id);
        retval.setFaultStepInst(faultStepInst);
        // The fault is transient exactly when its root proc inst is. This must be decided before
        // the message and code are cut down below, since only persisted faults are limited to 255
        // characters.
        boolean isTransient = rootProcInst.isTransient();
        retval.makeTransient(isTransient);
        retval.setFaultProcInst(_faultProcInst);
        retval.setRootProcInst(rootProcInst);
        retval.setFaultDate(TimeManagerFactory.get().getCurrentDate());
        retval.setFaultCause(FaultCause.systemCN);
        ExtraFaultInfo extraFaultInfo;
        // A caller-supplied ExtraFaultInfo keeps its own recover kind and stack text. Only the
        // default one gets the rendered stack trace and finishCN.
        if (suppliedExtraFaultInfo == null) {
            extraFaultInfo = new ExtraFaultInfo();
            String stackTraceStr;
            // Rendering the stack trace can itself throw. In that case a fixed message naming the
            // throwable's class is stored, so creating the fault still goes on.
            try {
                stackTraceStr = throwableToString(throwable);
            } catch (Throwable t) {
                stackTraceStr = Msg.def.get(199,
                        throwable != null ? throwable.getClass().getName() : "*null*");
                if (log.canLogError())
                    log.error(stackTraceStr, t);
            }
            extraFaultInfo.setStackTraceStr(stackTraceStr);
            extraFaultInfo.setFaultRecoverKind(FaultRecoverKind.finishCN);
        } else
            extraFaultInfo = suppliedExtraFaultInfo;
        // no matter who created this ExtraFaultInfo give it the causing throwable
        extraFaultInfo.setCausingThrowable(throwable);
        // Recording the transaction description is only a debugging aid. Any failure there is
        // logged and does not stop the fault from being created.
        if (FaultSnapshot.getTxnLoggingForFaults() == TransactionLogAnalysisType.enableTransactionLogAnalysisCN) {
            try {
                recordFltTxnInfo(extraFaultInfo);
            } catch (Throwable t) {
                if (log.canLogError())
                    log.error(Msg.def.get(150), t);
            }
        }
        retval.setExtraFaultInfo(extraFaultInfo);
        // With a null throwable, the message and code stay unset.
        if (throwable != null) {
            String tMsg;
            try {
                // getMessage is overridable and may throw. Its failure is replaced by a fixed
                // message so the fault is still recorded.
                tMsg = throwable.getMessage();
            } catch (Throwable t) {
                tMsg = Msg.def.get(200,
                        throwable.getClass().getName());
                if (log.canLogError())
                    log.error(tMsg, t);

            }
            if (!isTransient && tMsg != null) {
                // A persisted message keeps its first 255 characters to fit the faultMsg column. A
                // transient fault keeps the whole message because it is never written to the
                // table.
                if (tMsg.length() > maxErrMsgLenCN)
                    tMsg = tMsg.substring(0, maxErrMsgLenCN);
            }
            retval.setFaultMsg(tMsg);
            String code = throwable.getClass().getName();
            if (code != null) {
                int len = code.length();
                // Class names longer than 255 characters keep their tail, so the simple class name
                // survives. For example, a 300-character name drops its first 45 characters.
                // Transient faults are never stored, so they keep the full name.
                if (!isTransient && len > maxCodeLenCN)
                    code = code.substring(len - maxCodeLenCN);
            }
            retval.setFaultCode(code);

        }
        // A fault raised by a throw-fault step is marked throwFaultCN rather than systemCN.
        // resolveRunFault relies on this, because it only upgrades systemCN to applicationCN.
        if (faultStepInst != null) {
            if (faultStepInst.getStep().getType() == StepType.throwFaultCN)
                retval.setFaultCause(FaultCause.throwFaultCN);
        }
        // in some cases like a failed alarm there will be no faultStepInst, so we need to check first
        // whether it is null or not.
        if (faultStepInst != null && faultStepInst.canRetry())
            retval.setFaultStatus(FaultStatus.willRetryStepInstCN);
        else
            retval.setFaultStatus(FaultStatus.doNothingCN);

        FaultInfo info = retval;
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
            Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "create", null,
                    info);

        return info;
    }

    /**
     * This method fetches information from the current transaction and attaches it to the
     * ExtraFaultInfo object to help analyzing the fault.
     * <br><br>
     * @param extraFaultInfo The ExtraFaultInfo object to receive the information
     */
    protected static void recordFltTxnInfo(ExtraFaultInfo extraFaultInfo) {
        EpiSessionContext sess = EpiSessionContext.getCurrentSession();
        Transaction trn = sess.getTransaction();
        extraFaultInfo.setStringRepresentingEpiTransaction(trn.buildStringRepresentingEpiTransaction());
    }

    /**
     * Record a fault for an alarm that became due and hand it to the generic fault resolver.
     */
    static void createAlarmFault(AlarmInst alarmInst) throws DataManagerException {
        // The due date is saved before it is cleared on the alarm, so the message below still
        // shows when the alarm was due.
        Date dueData = alarmInst.getDueDate();
        alarmInst.setDueDate(null);

        ProcInst parentProcInst = alarmInst.getParentProcInst();

        final ExtraFaultInfo efi = new ExtraFaultInfo();

        String msg = Msg.def.get(83,
                "Id = " + alarmInst.getId() + "\n" +
                "ParentProcInst = " + alarmInst.getParentProcInst() + "\n" +
                "DueDate = " + dueData + "\n" +
                "Alarm = " + alarmInst.getAlarm());
        efi.setStackTraceStr(msg);
        efi.setPathToFault(Collections.EMPTY_LIST);
        if (FaultSnapshot.getTxnLoggingForFaults() == TransactionLogAnalysisType.enableTransactionLogAnalysisCN)
            recordFltTxnInfo(efi);
        efi.setInParams(Collections.EMPTY_MAP);
        efi.setCommitter(Committer.get());
        efi.setCommitterThreadLabel("@Alarm@");

        // By default there is no fault step inst. This is also the case when there is no StepInst
        // associated with the AlarmInst.
        StepInst faultStepInst = null;
        FaultRecoverKind recoverKind = FaultRecoverKind.goOnFromLastTxnCN;
        StepInst targetStepInst = DbUtil.getTargetStepInst(alarmInst);
        // Only a plain service step that is still waiting for its async return becomes the fault
        // step. For that case the recovery finishes the async call. In every other case the fault
        // has no step, and recovery goes on from the last transaction.
        if (targetStepInst != null &&
            !(targetStepInst instanceof SubprocessStepInst) &&
            targetStepInst.getStatusIntern() == StepInstStatus.returnPendingCN &&
            targetStepInst.getStep().getType() == StepType.serviceCN) {
            faultStepInst = targetStepInst;
            recoverKind = FaultRecoverKind.finishAsyncCN;
        }

        efi.setFaultRecoverKind(recoverKind);

        final String shortMsg = Msg.def.get(84);

        AlarmExpiredFaultException throwable = new AlarmExpiredFaultException(shortMsg);

        // The supplied ExtraFaultInfo is passed in, so create keeps goOnFromLastTxnCN or
        // finishAsyncCN instead of its default finishCN.
        final FaultInfo fi = create(faultStepInst, parentProcInst, parentProcInst.getRootProcInst(), efi, throwable);
         // The step is linked to the fault only after create, because create needs the step to
         // exist first. The fault is then handed straight to the generic resolver without trying a
         // resolver process.
         if (faultStepInst != null) {
            fi.setTriggerStepInstId(faultStepInst.getId());
            faultStepInst.setCurrFaultInfo(fi);
        }
        fi.callGenericFaultResolver();
    }

    /**
     * Find an AdHoc control for a given AdHoc step in a proc inst.
     * @return An AdHoc control if a control was found, or null if not found.
     */
    private static AdHocControl getControlForAdHoc(SubprocessStep adHocStep, ProcInst procInst) throws DataManagerException {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            java.lang.Object[] parms = new java.lang.Object[]{adHocStep, procInst};
            Tracer.logBefore(tracerLog, "mellano.bpm.FaultInfo", "getControlForAdHoc", null, parms);

        }
        List onRampAdHocCtls = new ArrayList();

        procInst.getOnRampAdHocControls(onRampAdHocCtls);

        int i;
        int count = onRampAdHocCtls.size();
        // Controls are matched by step identity. The first control for the step wins, and null
        // means the proc inst has none.
        for (i = 0; i < count; i++) {
            AdHocControl ahc = (AdHocControl) onRampAdHocCtls.get(i);
            if (ahc.getStep() == adHocStep) {
                AdHocControl controlForAdHoc = ahc;
                if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
                    Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "getControlForAdHoc", null,
                            controlForAdHoc);

                return controlForAdHoc;
            }
        }
        {
            AdHocControl controlForAdHoc = null;
            if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
                Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "getControlForAdHoc", null,
                        controlForAdHoc);

            return null;
        }
    }

    boolean canRunWhenCancelling(boolean isSuspendRequested) {
        return canRunWhenCancelling(getFaultProcInst(), isSuspendRequested);
    }
    boolean canRunWhenCancelling() {
        return canRunWhenCancelling(getFaultProcInst(), false);
    }

    static boolean canRunWhenCancelling(ProcInstElem procInstElem) {
        return canRunWhenCancelling(procInstElem, false);
    }

    /**
     * Check whether procInstElem may run while its root proc inst is being cancelled.
     * This method goes up the parent pointer until it finds an ancestor that is a cancel handler,
     * or fails to find one. If it finds that a particular ancestor is a FaultResolver then the
     * search continues from the proc inst where the resolved fault occured.
     * <p>
     * If a suspend is requested, it only checks whether cancel handlers have been marked on the
     * root proc inst.</p>
     */
    static boolean canRunWhenCancelling(ProcInstElem procInstElem, boolean isSuspendRequested) {
        // During a suspend the ancestor walk is skipped. Only the cancel-handler list stored on
        // the root proc inst is consulted.
        if (isSuspendRequested) {
            return isDollarVarMarkedWithACancelHandler(procInstElem);
        }
        ProcInst nearestOuterProcInst = procInstElem.getProcInst();
        FaultInfo faultInfo = null;
        SubprocessStep subStep = nearestOuterProcInst.getSubprocessStep();
        // A cancel-handler subprocess step inst may run even when it sits in a proc inst with no
        // handler above it. The search therefore starts from its own step.
        if (procInstElem instanceof SubprocessStepInst) {
            // if it is a CancelHandler step then allow it to be launched
            SubprocessStep tempStep = ((SubprocessStepInst)procInstElem).getSubprocessStep();
            if (tempStep != null && tempStep.getCatcherInf() != null && 
                tempStep.getCatcherInf() instanceof CancelHandler) {
                subStep = tempStep;
            }
        }
        // Each pass moves either to the parent proc inst or to the proc inst of a resolved fault.
        // The loop ends at the root, where the parent is null or there is no subprocess step.
        while (true) { // loop protected below
            if (subStep == null) {
                return false; // top of tree
            }
            CatcherInfo catcherInfo = subStep.getCatcherInf();
            if (catcherInfo != null) {
                if ((catcherInfo instanceof CancelHandler)) {
                    if (!isSuspendRequested) {
                        return true;
                    }
                } else if ((catcherInfo instanceof FaultResolver)) {
                    // Inside a fault resolver, the search jumps to the proc inst where the
                    // resolved fault occurred. A resolver run on behalf of a cancelled branch may
                    // then run as well.
                    faultInfo = nearestOuterProcInst.findFaultBeingResolved();
                    // a running fault resolver always has a fault being resolved
                    assert faultInfo != null;
                    // faultProcInst of child becomes search scope
                    nearestOuterProcInst = faultInfo.getFaultProcInst();
                    subStep = nearestOuterProcInst.getSubprocessStep();
                    continue;
                } else {
                    // just ignore anything else
                }
            } else {
                // just keep going
            }
            nearestOuterProcInst = nearestOuterProcInst.getParentProcInst();
            if (nearestOuterProcInst == null) {
                break;
            }
            subStep = nearestOuterProcInst.getSubprocessStep();
        }
        return false;
    }

    protected static boolean isDollarVarMarkedWithACancelHandler(ProcInstElem procInstElem) {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            Tracer.logBefore(tracerLog, "mellano.bpm.FaultInfo",
                    "isDollarVarMarkedWithACancelHandler", null, new java.lang.Object[]{procInstElem});

        }
        ProcInst rootProcInst = procInstElem.getRootProcInst();
        // Only a root proc inst may be passed here, because the cancel-handler list lives on the
        // root's context.
        assert(procInstElem == procInstElem.getRootProcInst());
        ContextInst contextInst = rootProcInst.getContextInstIntern();
        if (contextInst == null) {
            boolean result = false;
            if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
                Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo",
                        "isDollarVarMarkedWithACancelHandler", null, result);

            return result;
        }
        Map rtVar = contextInst.getRtVar();
        {
            List procInstWithCanHdlerIds = (List) rtVar.get(specialKeyNameForCancelHandler);
            // An empty list counts the same as no list, meaning no cancel handler is marked.
            boolean result = (procInstWithCanHdlerIds != null && procInstWithCanHdlerIds.size() > 0);
            if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
                Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo",
                        "isDollarVarMarkedWithACancelHandler", null, result);

            return result;
        }
    }

    static AdHocControl findFaultResolverAdHocControl(ProcInst faultProcInst)
            throws DataManagerException {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            java.lang.Object[] parms = new java.lang.Object[]{faultProcInst};
            Tracer.logBefore(tracerLog, "mellano.bpm.FaultInfo",
                    "findFaultResolverAdHocControl", null, parms);

        }
        // Walk up from the proc inst where the fault occured to the nearest
        // business process that defines a fault resolver step.
        ProcInst procInst = faultProcInst;
        // The nearest business process that defines a fault resolver step decides the result. If
        // that proc inst has no control for the step, null is returned, and outer processes are
        // not tried.
        do {
            BusinessProcess busProc = procInst.getBusProc();
            SubprocessStep catcherInfoStep = busProc.getFaultRslvrStep();
            if (catcherInfoStep != null) {
                AdHocControl controlForAdHoc = getControlForAdHoc(catcherInfoStep, procInst);
                if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
                    Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo",
                            "findFaultResolverAdHocControl", null,
                            controlForAdHoc);

                return controlForAdHoc;
            }
            procInst = procInst.getParentProcInst();
            if (procInst == null) {
                break;
            }
        } while (true);
        {
            AdHocControl controlForAdHoc = null;
            if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
                Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo",
                        "findFaultResolverAdHocControl", null,
                        controlForAdHoc);

            return null;
        }
    }

    /**
     * This is a best-effort fill of the input parameters. Any exception is logged and swallowed,
     * and the ExtraFaultInfo keeps its earlier parameters.
     */
    private static void fillInParams(ExtraFaultInfo extra, StepInst stepInst) {
        try {
            Step step = stepInst.getStep();
            // fill in parameters iff the step is a service step
            if (step.getType() != StepType.serviceCN)
                return;
            ServiceParamVo[] srvParams = ProcMgrCore.getServiceStepInstParameters(stepInst);
            Map inParams = new HashMap();
            int num = srvParams.length;
            // Null entries and non-input parameters are skipped. When parameter names repeat, the
            // last value wins.
            for (int i = 0; i < num; i++)
                if ((srvParams[i] != null) && (srvParams[i].getType() == ServiceParameterType.inputCN))
                    inParams.put(srvParams[i].getName(), srvParams[i].getValue());
            extra.setInParams(inParams);
        } catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * Run the fault resolver after a service step exception.
     * @return
     */
    public static boolean resolveRunFault(StepInst stepInst,
                                          Throwable throwable, boolean isFailAsync)
            throws BpmOpFailedException,
                   PreconditionFailedException,
                   BusProcNotFoundException {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            java.lang.Object[] parms = new java.lang.Object[]{stepInst, throwable, Boolean.valueOf(isFailAsync)};
            Tracer.logBefore(tracerLog, "mellano.bpm.FaultInfo", "resolveRunFault", null, parms);

        }
        // attempt to run the error resolvers
        if (!allowFaultResolvingInPessi && !LockPolicy.sgl.isOptimistic() && !stepInst.isTransient()) {
            {
                boolean result = true;
                if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
                    Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "resolveRunFault", null,
                            result);

                return result;
            }
        }
        try {
            EpiSessionContext esc = EpiSessionContext.getCurrentSession();
            Transaction trn = esc.getTransaction();

            {

                Step step = stepInst.getStep();
                StepType stepType = step.getType();

                // An expression exception that wraps a cause is reported as its cause. This means
                // the fault code and the retry checks below see the real error.
                if (throwable instanceof mellano.bpm.BusProcExprException &&
                    throwable.getCause() != null)
                    throwable = throwable.getCause();

                List faultProcInstElems = null;
                // The snapshot of the fault path must be taken before the rollback, which discards
                // the step's changes. A fresh transaction is then opened so the fault can be
                // written. Async failures never roll back.
                if (!isFailAsync && step.isDoRollbackOnStepImplFault()) {
                    faultProcInstElems = FaultSnapshot.makeFaultProcInstsElems();
                    if (trn.isActive()) {
                        esc.rollbackTransaction();
                        esc.beginTransaction();
                    }
                } else {
                }
                // startedTxn records whether this method opened the transaction. Only then does it
                // commit it after the resolvers run.
                boolean startedTxn = false;
                if (!trn.isActive()) {
                    startedTxn = true;
                    esc.beginTransaction();
                }
                FaultInfo err = create(stepInst, throwable);
                {
                    ExtraFaultInfo extra = err.getExtraFaultInfo();
                    extra.setPathToFault(faultProcInstElems);
                }
                err.setTriggerStepInstId(stepInst.getId());
                // An implementation fault counts as applicationCN, unless the step set
                // throwFaultCN.
                if (err.getFaultCause() == FaultCause.systemCN)
                    err.setFaultCause(FaultCause.applicationCN);

                // The step is retried unless the throwable is marked non-retriable and not also
                // retriable, so a throwable marked with both is retried. Returning false tells the
                // caller that the fault was left to the retry.
                if ((stepInst.canRetry()) &&
                    ((throwable instanceof CoreRetriable) ||
                    !(throwable instanceof CoreNonRetriable))) {
                    stepInst.setStatusRetrying();
                    esc.commitTransaction();
                    {
                        boolean result = false;
                        if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
                            Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "resolveRunFault", null,
                                    result);

                        return result;
                    }
                }
                // error resolvers must be run in the same transaction as the
                // exception occurrence, or the resolvers will not see the changes.
                boolean retval =
                        err.runResovers(esc, stepInst, throwable);
                if (trn.isActive() && startedTxn) {
                    esc.commitTransaction();
                    esc.beginTransaction();
                }
                {
                    boolean result = retval;
                    if (Tracer.allowTracingCN &&
                        tracerLog.canLogVerbose())
                        Tracer.logAfter(tracerLog,
                                "mellano.bpm.FaultInfo",
                                "resolveRunFault",
                                null,
                                result);
                    return result;
                }
            }
        } catch (DataManagerException e1) {
            log.error(Msg.def.get(402,
                    throwableToString(throwable),
                    e1.getLocalizedMessage()), e1);
            throw new BpmOpFailedException(Msg.def.get(372),
                    e1);
        } catch (FaultInFaultResolverException f1) {
            throw f1;
        } catch (RuntimeException e1) {
            log.error(Msg.def.get(402, 
                    throwableToString(throwable),
                    e1.getLocalizedMessage()), e1);
            {
                boolean result = true;
                if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
                    Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "resolveRunFault", null,
                            result);

                return result;
            }
        }
    }

    /**
     * A null throwable renders as "*null*". Every trace ends with the "*EndStack*" marker line.
     */
    public static String throwableToString(Throwable t) {
        if (t == null) {
            return "*null*";
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.println("\n*EndStack*");
            return sw.toString();
        }
    }

    boolean runResovers(EpiSessionContext esc, StepInst stepInst, Throwable throwable)
            throws BpmOpFailedException,
                   PreconditionFailedException,
                   DataManagerException,
                   BusProcNotFoundException {
        try {
            // A no-retry service return with action 2 skips the resolver process and goes straight
            // to the installed policy.
            if (throwable instanceof ServiceReturnNoRetryException&&
                ((ServiceReturnNoRetryException)throwable).getAction() == SVC_SUCCESS_NO_HANDLER)
                callGenericFaultResolver();
            else{
                runResoverProcess(); 
                // if no fault resolver could be started, fall back to the generic fault resolver
                if (getFaultStatus() == FaultStatus.doNothingCN)
                    callGenericFaultResolver(); 
            }
            return true;
        } catch (Throwable t) {
            // On any failure, the step's link to this fault is dropped so the step is not left
            // pointing at a fault whose resolution never started. The failure is then always
            // reported as FaultInFaultResolverException.
            stepInst.clearCurrFaultInfo();
            if (t instanceof FaultInFaultResolverException)
                throw (FaultInFaultResolverException) t;
            throw new FaultInFaultResolverException(
                    Msg.def.get(445), 
                    getId(), t);
        }
    }

    private void runResoverProcess()
            throws BpmOpFailedException,
                   PreconditionFailedException,
                   DataManagerException,
                   BusProcNotFoundException {

        StepInst faultStepInst = getFaultStepInst();
        // The step is linked before the resolver search. runResovers clears the link again if
        // anything below throws.
        if (faultStepInst != null)
            faultStepInst.setCurrFaultInfo(this);

        AdHocControl ahc = findFaultResolverAdHocControl(getFaultProcInst());
        // doNothingCN here is the signal that runResovers reads, so that it falls back to the
        // generic fault resolver.
        if (ahc == null) {
            setFaultStatus(FaultStatus.doNothingCN);
            return;
        }

        // mark the fault as being resolved
        setFaultStatus(FaultStatus.resolverRunningCN);

        // The slot is cleared so the executor does not run a previously queued step inst instead
        // of the resolver.
        InServerExecControllerCls.fillNextStepInstToRunSlot(null);

        AdHocCreateInfo ahci = new AdHocCreateInfo();
        // The ad hoc resolver is created only while the root proc inst is workable.
        LockPolicy.sgl.requireRootStatus(ahc,RootProcInstStatus.workableCN,this);
        ahc.createAdHocInternal(null, ahci, this);

        EpiSessionContext esc = EpiSessionContext.getCurrentSession();
        // The resolver creation is committed at once for persisted faults. A new transaction is
        // then opened on the fault step for the caller to go on in. Transient faults share one
        // transaction, so no commit is made.
        if (!isTransient())
            esc.commitTransaction();
        LockPolicy.sgl.beginTransaction(faultStepInst);

        return;
    }

    /**
     * Handle a fault that no fault resolver process took care of, using the installed
     * <code>UnresolvedFaultPolicy</code>.
     * <br><br>
     */
    void callGenericFaultResolver() {

        EpiSessionContext esc = EpiSessionContext.getCurrentSession();
        ProcInst rootProcInst = getRootProcInst();
        Transaction trn = esc.getTransaction(); 
        // If no transaction is active, a pessimistic one is begun on the root. Its count is kept
        // so pessimisticCommit can close exactly what was opened here.
        int numTrns = trn.getRefCount();
        boolean doPessiCommit = false;
        if (! trn.isActive()) {
            numTrns = LockPolicy.sgl.pessimisticBegin(rootProcInst, CommitReason.unhErrStatChangeCN);
            doPessiCommit = true;
        }

        // RemoteProblemMsg only work for remote steps
        if (!ProcMgrUtil.isForeground()
            && (rootProcInst.getRemoteStepInstId() != null)) {
            RemoteProblemMsg.send(rootProcInst, getFaultMsg(), null, null);
        }
        // report a java event
        EventManager evtMgr = EventManagerFactory.get();
        if (evtMgr.hasConsumers(UnresolvedFaultEvent.type)) {
            UnresolvedFaultEvent bpmEvent = new UnresolvedFaultEvent(this);
            evtMgr.report(bpmEvent);
        }
        // Now ask the installed policy what to do with the fault.
        UnresolvedFaultAction eha = unresolvedFaultResolver.resolveFault(this);
        try {
            // Only actions 0 (do nothing) and 1 (suspend the root) are handled. Any other value
            // ends in an EpiIllegalStateException that wraps the assertion.
            switch (eha.getValue()) {
            case UnresolvedFaultAction.doNothingEnumValCN:
                setFaultStatus(FaultStatus.doNothingCN);
                LockPolicy.sgl.commitBegin(rootProcInst, CommitReason.unhErrStatChangeCN);
                break;
            case UnresolvedFaultAction.suspendRootProcInstEnumValCN:
                setFaultStatus(FaultStatus.suspendRootProcInstCN);
                rootProcInst.suspendRootProcInst(RendDepSuspAffects.keepCN);
                break;
            default:
                throw new AssertionException(
                    "unresolved FaultStatus=" + eha);
            }
            if (doPessiCommit)
                LockPolicy.sgl.pessimisticCommit(rootProcInst, CommitReason.unhErrStatChangeCN,numTrns);
        } catch (SimulateCrashError x) {
            throw x;
        } catch (Throwable t) {
            throw new EpiIllegalStateException(
                Msg.def.get(644), t);
        }
    }

    /**
     * Finish the step inst that failed, once the fault resolver step inst reached its finish.
     * <br><br>
     */
    static void finishFailedStepImpl(StepInst resumeStepInst)
            throws LockException, BpmOpFailedException {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            java.lang.Object[] parms = new java.lang.Object[]{resumeStepInst};
            Tracer.logBefore(tracerLog, "mellano.bpm.FaultInfo", "finishFailedStepImpl", null, parms);

        }
        // The lock is released in the finally block below. Work is committed only when canDoCommit
        // was reached.
        ProcExecutor.lockIfNeeded(resumeStepInst);

        boolean canDoCommit = false;
        try {
            FaultInfo err = resumeStepInst.findFaultBeingResolved();
            // These calls must come from inside a running fault resolver. Without a fault being
            // resolved, they fail.
            if (err == null)
                throw new EpiIllegalStateException(
                        Msg.def.get(603, resumeStepInst.toString()));

            StepInst faultStepInst = err.getFaultStepInst();
            // record the way the fault was recovered
            err.setFaultStatus(FaultStatus.finishStepInstCN);
            faultStepInst.setCurrFaultInfo(null);

            InServerExecControllerCls.fillNextStepInstToRunSlot(null);
            resumeStepInst.finish();

            faultStepInst.setControlCountForFinishAndMarkAsyncParams();
            faultStepInst.mainLineFinish(null, null);
            canDoCommit = true;
            
        } finally {
            ProcExecutor.unlockIfNeeded(resumeStepInst, canDoCommit);
        }
        Object noResult = null;
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            if (1 != 0)
                Tracer.logAfterVoid(tracerLog, "mellano.bpm.FaultInfo", "finishFailedStepImpl", null);
            else
                Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "finishFailedStepImpl", null, noResult);
        }
        return;
    }

    /**
     * Make the failed step inst available to run again.
     * @param retryStepInst The step inst of the fault resolver asking for the rerun
     */
    static void rerunFailedStepImpl(StepInst retryStepInst)
            throws LockException, BpmOpFailedException {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            java.lang.Object[] parms = new java.lang.Object[]{retryStepInst};
            Tracer.logBefore(tracerLog, "mellano.bpm.FaultInfo", "rerunFailedStepImpl", null, parms);

        }
        ProcExecutor.lockIfNeeded(retryStepInst);

        boolean canDoCommit = false;
        try {
            FaultInfo err = retryStepInst.findFaultBeingResolved();
            if (err == null)
                throw new EpiIllegalStateException(Msg.def.get(606, retryStepInst.toString()));

            StepInst faultStepInst = err.getFaultStepInst();
            // The failed step is reset to available and cleaned first. Only then is it queued to
            // run again through the executor, and after that the resolver step finishes.
            faultStepInst.setStatusIntern(StepInstStatus.availableCN);
             faultStepInst.cleanForRerun();

            err.setFaultStatus(FaultStatus.rerunStepInstCN);
            faultStepInst.setCurrFaultInfo(null);
            InServerExecControllerCls.fillNextStepInstToRunSlot(null);
            List avails = new ArrayList(1);
            avails.add(faultStepInst);
            InServerExecControllerFactory.get().processAvailableStepInsts(avails,
                    AvailableReason.prevFinishedCN);
            retryStepInst.finish();

            canDoCommit = true;
        } finally {
            ProcExecutor.unlockIfNeeded(retryStepInst, canDoCommit);
        }
        Object noResult = null;
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            if (1 != 0)
                Tracer.logAfterVoid(tracerLog, "mellano.bpm.FaultInfo", "rerunFailedStepImpl", null);
            else
                Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "rerunFailedStepImpl", null, noResult);
        }
        return;
    }

    static void suspendImpl (StepInst suspendStepInst)
            throws LockException, BpmOpFailedException {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            java.lang.Object[] parms = new java.lang.Object[]{suspendStepInst};
            Tracer.logBefore(tracerLog, "mellano.bpm.FaultInfo", "suspendImpl", null, parms);

        }

        boolean canDoCommit = false;
        try {
            // Unlike the other handlers, this one takes the lock inside the try, so the finally
            // block runs even if locking fails.
            ProcExecutor.lockIfNeeded(suspendStepInst);
            FaultInfo err = suspendStepInst.findFaultBeingResolved();
            // The suspend also works without a fault being resolved. In that case only the root is
            // suspended.
            if (err != null)
                 err.setFaultStatus(FaultStatus.suspendRootProcInstCN);
            ProcInst rootProcInst = suspendStepInst.getRootProcInst();
            // Only a workable root is suspended. A root that is already suspended or finishing is
            // left alone.
            if (rootProcInst.getRootStatus() == RootProcInstStatus.workableCN)
                rootProcInst.suspendRootProcInst(RendDepSuspAffects.keepCN);
            suspendStepInst.finish();
            canDoCommit = true;
        } finally {
            ProcExecutor.unlockIfNeeded(suspendStepInst, canDoCommit);
        }
        Object noResult = null;
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            if (1 != 0)
                Tracer.logAfterVoid(tracerLog, "mellano.bpm.FaultInfo", "suspendImpl", null);
            else
                Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "suspendImpl", null, noResult);
        }
        return;
    }

    static void cancelImpl (StepInst cancelStepInst)
            throws LockException, BpmOpFailedException {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            java.lang.Object[] parms = new java.lang.Object[]{cancelStepInst};
            Tracer.logBefore(tracerLog, "mellano.bpm.FaultInfo", "cancelImpl", null, parms);

        }

        ProcExecutor.lockIfNeeded(cancelStepInst);

        boolean canDoCommit = false;
        try {
            ProcInst rootProcInst = cancelStepInst.getRootProcInst();
            // The cancel step is left return-pending instead of finished, because cancelling the
            // root ends it.
            cancelStepInst.returnPending();
            if (rootProcInst.getRootStatus().value <= RootProcInstStatus.suspendedEnumValCN)
                rootProcInst.cancelRootProcInst(RendDepSuspAffects.removeCN);
            canDoCommit = true;
        } finally {
            ProcExecutor.unlockIfNeeded(cancelStepInst, canDoCommit);
        }
        Object noResult = null;
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            if (1 != 0)
                Tracer.logAfterVoid(tracerLog, "mellano.bpm.FaultInfo", "cancelImpl", null);
            else
                Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "cancelImpl", null, noResult);
        }
        return;
    }

    /**
     * Set the allowFaultResolvingInPessimisticMode flag. If this flag is true,
     * then the fault resolver will run whenever any step has an implementation
     * fault. If this flag is false, then the fault resolver will not run when
     * the engine is running in pessimistic concurrency control mode.
     * <br>
     * <br>This flag is initialized by default to false.
     * <br><br>
     * @param doAllow If true, then allow resolving in pessimistic mode. If false
     * then allow only the resolving to run in optimistic mode.
     * @return the previous setting for this option.
     */
    public static boolean setAllowFaultResolvingInPessimisticMode(boolean doAllow) {
        // The previous setting is returned so callers can restore it.
        boolean retval = allowFaultResolvingInPessi;
        allowFaultResolvingInPessi = doAllow;
        return retval;
    }

    /**
     * Get the allowFaultResolvingInPessimisticMode flag setting.
     * <br>
     * <br>This flag is initialized by default to false.
     */
    public static boolean getAllowFaultResolvingInPessimisticMode() {
        return allowFaultResolvingInPessi;
    }

    /**
     * Install the UnresolvedFaultPolicy class. A new instance is created unless an instance
     * of that class is already installed.
     * See resolveFault in UnresolvedFaultPolicy.
     */
    public static void setUnresolvedFaultResolverClass(Class faultResolverClass) {
        try {
            // An existing instance of the same class, or of a subclass, is kept. Calling this
            // again with that class is a no-op.
            if (unresolvedFaultResolver == null || !faultResolverClass.isInstance(unresolvedFaultResolver))
                unresolvedFaultResolver = (UnresolvedFaultPolicy) faultResolverClass.newInstance();
        } catch (SimulateCrashError x) {
            throw x;
        } catch (Throwable e) {
            log.error(Msg.def.get(353, faultResolverClass.toString()), e);
            // A policy class that cannot be instantiated is fatal, since every unresolved fault
            // needs it.
            throw new AssertionException(Msg.def.get(353, faultResolverClass.toString()), e);
        }
    }

    /**
     * This method gets called on any SubprocessStepInst that gets deleted that is of an AdHoc type.
     * If the AdHoc was a fault resolver whose fault is still marked as being resolved, the fault
     * is handed to the generic fault resolver.
     */
    static void copeWithUnfinishedFaultResolver(SubprocessStepInst subStepInst, ProcInst procInst) {
        if (subStepInst instanceof AdHocControl) {
            SubprocessStep subStep = subStepInst.getSubprocessStep();
            BusinessProcess busProc = subStep.getParentProcess();
            if (busProc.getFaultRslvrStep() == subStep) {
                FaultInfo err = procInst.getFaultInfoResolvedByMe();
                // Only a fault still marked resolverRunningCN is passed on. A fault that its
                // resolver already finished, reran or suspended is left alone.
                if (err != null && err.getFaultStatus() == FaultStatus.resolverRunningCN) {
                    EpiSessionContext esc = EpiSessionContext.getCurrentSession();
                    err.callGenericFaultResolver();
                }
            }
        }
    }


    @Override
    public String toString() {
        try {
            StringBuffer buf = new StringBuffer();
            buf.append("(");
            buf.append(getClass().getName());
            buf.append("  Id: ");
            buf.append(getId() + "");
            buf.append("  FaultMsg: [");
            buf.append(getFaultMsg() + "");
            buf.append("]");
            buf.append("  FaultStatus: [");
            buf.append(getFaultStatus() + "");
            buf.append("]");
            buf.append("  FaultStepInst: [");
            buf.append(getFaultStepInst() + "");
            buf.append("]");
            buf.append(")");
            return buf.toString();
        } catch (Exception e) {
            return getClass().getName() + "[" + getId() + "]";
        }
    }


    /**
     * This is a really simple comparator for proc insts to help figure
     * out which is the most inner proc inst.
     */
    private static class CancelHandlerComparator implements Comparator {

        private int getDepth(ProcInst procInst) {
            int depth = 0;
            // root proc inst have no parent, so the level will always be 0 for it.
            do {
                ProcInst parent = procInst.getParentProcInst();
                if (parent == null)
                    break;
                depth++;
                procInst = parent;
            } while (true);
            return depth;
        }

        /**
         * Orders deeper proc insts first; proc insts at the same depth are ordered by id.
         * <br><br>
         * @param obj1 a procinst
         * @param obj2 a procinst
         */
        @Override
        public int compare(Object obj1, Object obj2) {
            // Deeper proc insts sort first. For example, depth 2 against depth 1 gives -1. Equal
            // depths are ordered by id, so the cancel-handler order stays stable across calls.
            if (obj1==obj2)
                return 0;
            ProcInst p1 = (ProcInst) obj1;
            ProcInst p2 = (ProcInst) obj2;
            int depth1 = getDepth(p1);
            int depth2 = getDepth(p2);
            if (depth1 < depth2)
                return 1;
            if (depth1 > depth2)
                return -1;
              return p1.getId().compareTo(p2.getId());
        }

        @Override
        public boolean equals(Object obj1) {
            // This comparator is never to be compared for equality, and equals throws.
            throw new EpiUnsupportedOperationException("Not implemented");
        }
    }

    /**
     * Run cancel handlers for the given root proc inst if it has some.
     * <br><br>
     * @param rootProcInst The root proc inst being cancelled.
     * @param allProcInsts All of the proc insts in the tree of the root proc inst.
     */
    static void runCancelHandlers(ProcInst rootProcInst, ProcInst parentOfLastHandlerThatFinished, Collection allProcInsts)
            throws DataManagerException, BpmOpFailedException {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            java.lang.Object[] parms = new java.lang.Object[]{rootProcInst, parentOfLastHandlerThatFinished, allProcInsts};
            Tracer.logBefore(tracerLog, "mellano.bpm.FaultInfo", "runCancelHandlers", null, parms);

        }

        ContextInst context = rootProcInst.getContextInstIntern();
        if (context == null) {
            context = rootProcInst.initRootProcInstContextInst(rootProcInst.getBusProc(), true);
        }
        Map rtVar = context.getRtVar();
        AdHocControl nextAhc = null;
        List procInstWithCanHdlerIds =
                (List) rtVar.get(specialKeyNameForCancelHandler);
        // A missing list means this is the first call for this cancellation. The order is fixed
        // once and reused by later calls.
        if (procInstWithCanHdlerIds == null) {
            // first call: build the list of active proc insts that have a cancel handler
            List canHndlrProcInsts = new ArrayList(allProcInsts.size());
            Iterator itr = allProcInsts.iterator();
            while (itr.hasNext()) {
                ProcInst procInst = (ProcInst) itr.next();
                BusinessProcess busProc = procInst.getBusProc();
                // Only active proc insts whose business process defines a cancel handler step take
                // part.
                if (busProc.getCancelHdlrStep() != null && procInst.getStatus() == ProcInstStatus.activeCN)
                    canHndlrProcInsts.add(procInst);
            }
            // now sort them in order of most inner first
            Collections.sort(canHndlrProcInsts, new CancelHandlerComparator());

            if (canHndlrProcInsts.size() > 0) {
                // at least one cancel handler found, run the most inner one
                ProcInst procInst = (ProcInst) canHndlrProcInsts.get(0);
                BusinessProcess busProc = procInst.getBusProc();
                SubprocessStep catcherInfoStep = busProc.getCancelHdlrStep();
                nextAhc = getControlForAdHoc(catcherInfoStep, procInst);

                procInstWithCanHdlerIds = new ArrayList(canHndlrProcInsts.size());
                // Remember the order in which the cancel handlers must be run,
                // by proc inst id, in the context variables.
                int numP = canHndlrProcInsts.size();
                for (int p = 0; p < numP; p++) {
                    ProcInst prcInst = (ProcInst) canHndlrProcInsts.get(p);
                    procInstWithCanHdlerIds.add(prcInst.getId());
                }
                // The list is stored under the special key so that later calls and
                // isDollarVarMarkedWithACancelHandler find it.
                rtVar = context.getVar();
                rtVar.put(specialKeyNameForCancelHandler, procInstWithCanHdlerIds);
            } else {
                // no cancel handlers found anywhere
            }
        } else {
            // not the first call: continue after the cancel handler that finished last
            if (parentOfLastHandlerThatFinished != null) {
                // first go until we get to our last procinst in the list of priority to run.
                Iterator itr = procInstWithCanHdlerIds.iterator();
                // The iterator is moved past the proc inst whose handler just finished. The scan
                // below then starts with the next one in order.
                if (parentOfLastHandlerThatFinished != null) {
                    while (itr.hasNext()) {
                        String procInstId = (String) itr.next();
                        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(procInstId);
                        if (procInst == parentOfLastHandlerThatFinished)
                            break;
                    }
                }

                // now skip cancel handler controls whose control count is already at least one.
                while (itr.hasNext()) {
                    String procInstId = (String) itr.next();
                    ProcInst procInst = ProcInstManagerFactory.get().getProcInst(procInstId);
                    BusinessProcess busProc = procInst.getBusProc();
                    SubprocessStep catcherInfoStep = busProc.getCancelHdlrStep();
                    nextAhc = getControlForAdHoc(catcherInfoStep, procInst);
                    // A control count of 1 or more means that handler was already started, so it
                    // is skipped.
                    if (nextAhc.getControlCount() < 1) {
                        break;
                    }
                }
            }
        }

        // The root becomes cancelled when no handler list was ever built, or when a handler
        // finished and none is left to start. A first call that found a list but no control leaves
        // the status unchanged.
        if (nextAhc == null) {
            if (procInstWithCanHdlerIds == null || parentOfLastHandlerThatFinished != null)
                // no cancel handler is left to run, so the root proc inst is now cancelled
                rootProcInst.setRootStatusAndReportEvents(RootProcInstStatus.cancelledCN);
        } else {
            // run the next cancel handler that was found
            nextAhc.createAdHocInternal(null, new AdHocCreateInfo());
        }

        Object noResult = null;
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            if (1 != 0)
                Tracer.logAfterVoid(tracerLog, "mellano.bpm.FaultInfo", "runCancelHandlers", null);
            else
                Tracer.logAfter(tracerLog, "mellano.bpm.FaultInfo", "runCancelHandlers", null, noResult);
        }

        return;
    }
}
