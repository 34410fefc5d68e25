package mellano.bpm;

import mellano.core.CoreSession;
import mellano.core.datapath.CoreDataPath;
import mellano.core.expr.CoreExpr;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.datamanager.DataManager;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.datamanager.Transaction;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Persistent;
import mellano.epi.reflect.UsesCacheDefaultCache;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.DateUtil;
import mellano.epi.util.ExceptionUtil;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.params.StringHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
  A step instance waiting for the satisfaction of preconditions
**/
public abstract class StepInstPending implements Persistent, UsesCacheDefaultCache {

    private static final Log log  = LogManagerCls.findLog( mellano.bpm.StepInstPending.class);

    public static final String atch$StepInstPending$PrimaryKey = "Id";

    public abstract String getId();
    public abstract void setId(String Id) throws ReadOnlyAttributeException;


    abstract String getCommitter();
    abstract void setCommitter(String committer);

    abstract String getFocusPathId();
    abstract void setFocusPathId(String focusPathId);

    abstract int getKind();
    abstract void setKind(int kind);

    abstract String getDataPath();
    abstract void setDataPath(String dataPath);

    abstract String getExpr();
    abstract void setExpr(String expr);

    abstract String getStepId();
    abstract void setStepId(String stepId);

    abstract String getRootProcId();
    abstract void setRootProcId(String rootProcId);

    abstract String getErrorText();
    abstract void setErrorText(String errorText);


    /**
     * Maximum length of the stack trace text kept by getErrorText.
     */
    private static final int errorSizeCN = 1000;
    private static String defaultContextName = "Focus";

    /**
     * Sentinel date for an empty date value: a Date or Calendar field counts as set only when it
     * is strictly after midnight on 1 January 1753, local time.
     */
    private static Date NULL_DATE = (new GregorianCalendar(1753, 0, 1, 0, 0, 0)).getTime();

    private static Log tracerLog = LogManagerFactory.get().find(mellano.bpm.StepInstPending.class.getName());


    /** Evaluate the data path and expression of an activation or dependent rule
        @param  kind  activation or dependent rule
        @param  stepInstId  The id of the step instance affected
        @param  dataPath  The data path of the field
        @param  dPathValH  receives the value of the data path, as a date string if possible
        @param  expr  the expression of a dependent rule, may be null
        @param  exprValH  receives the value of the expression, as a date string if possible
    **/
    public static void evaluatePendingField(
        PendingKind kind,
        String      stepInstId,
        String      dataPath,
        StringHolder         dPathValH,
        String      expr,
        StringHolder         exprValH)
        throws StepInstNotFoundException {
        // The data path and expression values are reported as date strings when conversion
        // succeeds; a null value leaves the holder null.
        Map     dSelector;
        Object  actDate = null;
        String  valreturn = null;

        // ASSERT stepInstId != NULL
        if (stepInstId == null)
            throw new EpiIllegalStateException(Msg.def.get(541, "stepInstId"));

        // ASSERT fieldName != NULL
        if (dataPath == null)
            throw new EpiIllegalStateException(Msg.def.get(541, "fieldName"));

        // Loading the step instance can throw StepInstNotFoundException for an unknown id, before
        // any holder is touched.
        StepInst    stepInst   = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId);

        // Both holders are cleared first, so a null data value or an absent expression leaves null
        // in the holders rather than an earlier value.
        dPathValH.value = null;
        exprValH.value = null;

        EpiSessionContext esess = EpiSessionContext.getCurrentSession();
        CoreSession coreSession = esess.getCoreSession();
        dSelector = makeContextMap( coreSession, stepInst);
        // Only the dependent kind evaluates the expression; for the activation kind, expr and
        // exprValH are never used.
        if (kind == PendingKind.activationCN) {

            // get the value of the referenced field and set it in dPathValH
            // if the data field is NULL then that is ok

            actDate = CoreDataPath.readItem(coreSession, dSelector, defaultContextName, dataPath, 0);
            if (actDate != null)
                 valreturn = DateUtil.getDateStringFromCalendarIfPossible(actDate, null);
            if( valreturn != null)
            	dPathValH.value = valreturn;

        } else if (kind == PendingKind.dependentCN) {

            // get the value of the referenced field and set it in dPathValH
            Object dPathval = CoreDataPath.readItem(coreSession, dSelector, defaultContextName, dataPath, 0);

            // if the data field is NULL then that is ok
            if (dPathval != null)
                valreturn = DateUtil.getDateStringFromCalendarIfPossible(dPathval, null);
            if( valreturn != null)
            	dPathValH.value = valreturn;

            Object exprval = null;

            if (expr != null) {
                CoreExpr coreExpr = new CoreExpr();
                // get the value of the expression
                exprval = coreExpr.evaluate(coreSession, dSelector,
                                            defaultContextName, expr);
                if (exprval != null)
                    exprValH.value = DateUtil.getDateStringFromCalendarIfPossible(exprval, null);
            }
        }
    }


    /** Checks if all pending requests of a given StepInst are fulfilled,
        and if so resets preconditions status to FALSE

        @return  true if all pending requests were fulfilled;
                 false otherwise.
    **/
    static boolean checkPendingRequests(StepInst stepInst, FinishInfo finishInfo)
        throws DataManagerException {

        // if step si not in pending status there are no
        // pending dependencies to check and we just quit
        StepInstStatus sstat = stepInst.getStatusIntern();

        // Any status past pending (precondFalse and later) means the pending phase is already
        // over, so it is closed as satisfied.
        if (sstat.getValue() > StepInstStatus.pendingCN.getValue()) {
            stepInst.setStatusPrecondFalse();    // end this pending process
            return true;
        }

        // if there are no pending fields to the step just quit
        Step step = stepInst.getStep();

        // A step with no activation or dependent fields has nothing to wait for.
        int pendingCount = step.getPendingCount();
        if (pendingCount == 0) {
            stepInst.setStatusPrecondFalse();    // end this pending process
            return true;
        }

        // Zero means every field was satisfied on an earlier pass; a negative count means none has
        // been checked yet and is handled in updatePendingStepInst.
        int numPending = stepInst.getNumPending();

        // if there are no pending items to the step just quit
        if (numPending == 0) {
            stepInst.setStatusPrecondFalse();    // end this pending process
            return true;
        }

        // No stored record is passed, so a new StepInstPending is created if a field is still
        // unsatisfied.
        return updatePendingStepInst(stepInst, (StepInstPending)null, finishInfo);
    }



    /** updatePendingStepInst checks a specific condition for a specific step
        and either marks it as satisfied or updates the stored StepInstPending
    **/
    static boolean updatePendingStepInst(StepInst stepInst, StepInstPending stepInstPending, FinishInfo finishInfo)
        throws DataManagerException {

        // if tracing is enabled we want to trace how we get the next step
        if( Tracer.allowTracingCN && tracerLog.canLogVerbose() )
            Tracer.logBefore(tracerLog, mellano.bpm.StepInstPending.class.getName(), "updatePendingStepInst", null,
                             new Object[] { stepInst, stepInstPending, finishInfo });

        Step step = stepInst.getStep();
        ActivationField[] aFields = step.getActivationFields();
        DependentField[] dFields = step.getDependentFields();

        int aCount = 0;
        // Kind 1 is activation and kind 0 is dependent; the values of the last field checked are
        // what get stored in the record.
        int kind = 1;     // Activation by default
        String dPath = null;
        String expr = null;
        String focusPathId = null;
        String name;
        boolean isSatisfied = false;
        StringBuffer paramsStr = new StringBuffer();
        StringHolder paramsStrH = new StringHolder();

        int pendingCount = step.getPendingCount();
        int numPending = stepInst.getNumPending();  //  number of pending items left

        // A negative count marks a step instance never checked before, so all fields are still
        // pending.
        if (numPending < 0)
            numPending = pendingCount; // first time

        int newNumPending = numPending;

        // With no activation fields, aCount stays 0 and every index goes to the dependent array.
        if (aFields != null)
            aCount = aFields.length;

        // at this point we need to determine the focus Id
        if (stepInstPending != null)
            focusPathId = stepInstPending.getFocusPathId();
        else
            focusPathId = getFocusPathId(stepInst);


        // we start from the first yet unchecked field and count down

        for (int idx = numPending; idx > 0; idx--) {
            int realIdx = pendingCount - idx;
            isSatisfied = false;
            expr = null;

            // Indexes past the activation fields map into the dependent array: with aCount 3,
            // realIdx 4 becomes dependent index 1.
            if (realIdx > (aCount - 1)) {
                realIdx -= aCount;              // index in the depFields array
                DependentField dField = dFields[realIdx];
                kind = 0;
                dPath = dField.getDataPath();
                expr = dField.getExpr();

                name = dField.getName();
                // Unnamed fields are shown by their index in their own array, for example "<1>".
                if (name == null)
                    name = "<" + realIdx + ">";

                isSatisfied = isRequestSatisfiedFor(name, kind, dPath, expr, focusPathId,
                                                    stepInst, paramsStrH);
                paramsStr.append(paramsStrH.value);

            } else {
                ActivationField aField = aFields[realIdx];
                kind = 1;
                dPath = aField.getDataPath();

                name = aField.getName();
                if (name == null)
                    name = "<" + realIdx + ">";

                isSatisfied = isRequestSatisfiedFor(name, kind, dPath, expr, focusPathId,
                                                    stepInst, paramsStrH);
                paramsStr.append(paramsStrH.value);
            }

            // Checking stops at the first unsatisfied field, so later fields wait until it is
            // satisfied; each satisfied field lowers the remaining count by one.
            if (!isSatisfied)
                break;
            else
                newNumPending--;
        }

        // Show the parameters
        String params = paramsStr.toString();
        // Satisfied fields add their parameter text, and unsatisfied ones add an empty string, so
        // nothing is recorded when no field was satisfied.
        if (!params.equals(""))
            stepInst.addParamInfo(params);


        // -------------------------------------------------------------
        // Now we consider how to update the the StepInst or StepInstPending

        if (isSatisfied) {
            // request is satisfied now

            finishInfo.needTxn = true;

            // Remaining count 0 lets later calls to checkPendingRequests return at once.
            stepInst.setNumPending(0);
            stepInst.setStatusPrecondFalse();

            if (stepInstPending != null)
                remove(stepInstPending);

            if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
                Tracer.logAfter(tracerLog, mellano.bpm.StepInstPending.class.getName(), "updatePendingStepInst", null, true);
            return true;
        }


        boolean updated = false;                // true if we should update
                                                // StepInstPending object

        if (stepInstPending == null) {          // got to create new object

            // A new record takes its id from the object id sequence of the pending table and is
            // tied to this step instance and its root process.
            String id = DbUtil.getJdbcConnector().getNextObjid("TABLE_BPM_STEP_INST_PEND");
            stepInstPending = (StepInstPending)DataManagerFactory.get().create(StepInstPending.class, id);

            stepInstPending.setCommitter(Committer.get());
            stepInstPending.setFocusPathId(focusPathId);
            stepInstPending.setStepId(stepInst.getId());
            stepInstPending.setRootProcId(stepInst.getRootProcInst().getId());

            updated = true;

        } else if (newNumPending != numPending)     // item(s) more satisfied,
            updated = true;                         // need to update

        if (updated) {
            stepInstPending.setDataPath(dPath);
            stepInstPending.setExpr(expr);
            stepInstPending.setKind(kind);

            stepInst.setNumPending(newNumPending);
            // Only a blocking dependent field moves the step instance to pending status; a
            // blocking activation field leaves the status as it is.
            if (kind == 0)
                stepInst.setStatusPending();
            finishInfo.needTxn = true;
        }


        // False means the step still waits on at least one field.
        boolean ret = false;
        if( Tracer.allowTracingCN && tracerLog.canLogVerbose() )
            Tracer.logAfter(tracerLog, mellano.bpm.StepInstPending.class.getName(), "updatePendingStepInst", null, ret);
        return ret;
    }


    /** make a map with the context objects needed for resolving precondfields
        Focus = context provided for the focus
        StepInst = the step itself
        ProcInst = the parent procInst
    **/
    static Map makeContextMap(CoreSession coreSession, StepInst stepInst) {

        // Requires a parent process instance; a step instance without one fails here with a
        // NullPointerException.
        ProcInst parent = stepInst.getParentProcInst();
        Object obj;

        // The map holds at most the entries Focus, StepInst and ProcInst; null context objects are
        // left out.
        Map dSelector = new HashMap(4);
        FocusObjectHelper helper = ProcExecutor.getFocusObjectHelper(coreSession);
        // set the focus
        Focus focus = parent.getFocus();
        if (focus != null) {
            obj = focus.getPathContextObject();
            if (obj != null)
                dSelector.put(defaultContextName, obj);
        }

        obj = helper.newFocusObjectForStepInst(stepInst);

            // set the step instance
        if (obj != null)
            dSelector.put("StepInst", obj);

        obj = helper.newFocusObjectForProcInst(parent);

        // set the procInst
        if (obj != null)
            dSelector.put("ProcInst", obj);

        return dSelector;
    }

    /** Calculates a focus path id for a given step and its parent procInst
    **/
    static String getFocusPathId(StepInst stepInst) {

        ProcInst parent = stepInst.getParentProcInst();
        Focus focus = parent.getFocus();

        // The focus text identifies the context; without a focus the id is null.
        if (focus != null)
            return focus.toString();

        return null;
    }


    /** isRequestSatisfiedFor checks if a given request is satisfied
        returns in strH the appropriate parameters to show
    **/
    static boolean isRequestSatisfiedFor(String name, int kind, String dPath, String expr,
                                         String focusPathId, StepInst stepInst, StringHolder strH) {

        if( Tracer.allowTracingCN && tracerLog.canLogVerbose() )
            Tracer.logBefore(tracerLog, mellano.bpm.StepInstPending.class.getName(), "isRequestSatisfiedFor", null,
                             new Object[] { name, Integer.valueOf(kind), dPath, expr, focusPathId, stepInst, strH });

        Object item = null;
        boolean isSatisfied = false;
        Map dSelector = null;
        String paramValue = null;

        // Cleared first so an unsatisfied field contributes no parameter text to the caller's
        // buffer.
        strH.value = "";

        EpiSessionContext esess = EpiSessionContext.getCurrentSession();
        CoreSession coreSession = esess.getCoreSession();
        dSelector = makeContextMap(coreSession, stepInst);

        if (kind == 0) {

            item = CoreDataPath.readItem(coreSession, dSelector, defaultContextName, dPath, 0);

            // A null data value is never satisfied.
            if (item != null) {
                // Without an expression a dependent field is satisfied by any non-empty value: a
                // non-empty string, a date after NULL_DATE, or a non-zero number. A Number is
                // truncated with longValue, so 0.5 counts as unset. Values of any other type are
                // never satisfied.
                if (expr == null) {
                    Class cls  = item.getClass();
                    paramValue = item.toString();
                    if (item instanceof String)
                        isSatisfied = !item.equals("");

                    else if (Date.class.isAssignableFrom(cls))
                        isSatisfied = ((Date)item).after(NULL_DATE);

                    else if (Number.class.isAssignableFrom(cls))
                        isSatisfied = ((Number)item).longValue() != 0;

                    else if (Calendar.class.isAssignableFrom(cls))
                        isSatisfied = ((Calendar)item).getTime().after(NULL_DATE);

                } else {
                    Object      value = null;
                    CoreExpr    coreExpr = new CoreExpr();

                    value = coreExpr.evaluate(coreSession, dSelector, defaultContextName, expr);

                    if (value != null) {
                        // With an expression, the field is satisfied only when the string forms of
                        // the data value and the expression result are equal.
                        isSatisfied = item.toString().equals(value.toString());
                        paramValue = DateUtil.getDateStringFromCalendarIfPossible(value, null);
                    }
                }
            }

            if (isSatisfied) {
                Map params = new HashMap();
                params.put(name, paramValue);
                // "D" tags the parameters of dependent fields; activation fields use "V".
                strH.value = ProcExecutor.getParamsString(params, "D");
            }

        } else {
            // Activation field, satisfied once its date (after NULL_DATE) has been reached
            Date currDate = TimeManagerFactory.get().getCurrentDate();
            Object actDateObj = CoreDataPath.readItem(coreSession, dSelector, defaultContextName, dPath, 0);
            Date actDate = null;
            if (actDateObj instanceof Date) {
                actDate = (Date) actDateObj;
            } else if (actDateObj instanceof Calendar) {
                actDate = ((Calendar) actDateObj).getTime();
            }

            // An activation date must be a Date or Calendar after NULL_DATE; it is satisfied once
            // the current time from TimeManagerFactory is at or past it.
            if (actDate != null && actDate.after(NULL_DATE)) {
                isSatisfied = (currDate.compareTo(actDate) >= 0);
                paramValue = DateUtil.getDateStringFromCalendarIfPossible(actDateObj, null);

                if (isSatisfied) {
                    Map params = new HashMap();
                    params.put(name, paramValue);
                    strH.value = ProcExecutor.getParamsString(params, "V");
                }
            }
        }

        if (log.canLogDebug()) {
            if (isSatisfied) {
                if (kind == 0)
                    log.debug(Msg.def.get(698, PendingKind.valueOf(kind).toString(), name, dPath,
                                          String.valueOf(expr), String.valueOf(paramValue), stepInst.toString()));
                else
                    log.debug(Msg.def.get(714, PendingKind.valueOf(kind).toString(), name, dPath,
                                          String.valueOf(paramValue), stepInst.toString()));
            } else {

                if (kind == 0)
                    log.debug(Msg.def.get(697, PendingKind.valueOf(kind).toString(), name, dPath,
                                          String.valueOf(expr), stepInst.toString()));
                else
                    log.debug(Msg.def.get(713, PendingKind.valueOf(kind).toString(), name, dPath,
                                          stepInst.toString()));
            }
        }

        boolean ret = isSatisfied;
        if( Tracer.allowTracingCN && tracerLog.canLogVerbose() )
            Tracer.logAfter(tracerLog, mellano.bpm.StepInstPending.class.getName(), "isRequestSatisfiedFor", null, ret );
        return ret;
    }


    /** find the pending info for a given rootProcId
        returns an ArrayList of StepInstPending's
    **/
    static ArrayList getPendingForRootProcInst(String rootId) {
        // Returns an empty list, not null, when the query fails; the error is logged only.
        if( Tracer.allowTracingCN && tracerLog.canLogVerbose() )
            Tracer.logBefore(tracerLog, mellano.bpm.StepInstPending.class.getName(), "getPendingForRootProcInst", null,
                             new Object[] { rootId });

        DataManager dm = DataManagerFactory.get();
        ArrayList objs = new ArrayList();
        java.lang.Class cls = mellano.bpm.StepInstPending.class;

        try {
            // Query by example: a temporary object with only the root process id set matches every
            // pending record of that root.
            StepInstPending tmpObj = (StepInstPending)dm.createTemporary(cls);
            tmpObj.setRootProcId(rootId);

            dm.queryByExample(tmpObj, objs);
        }
        catch (Exception e) {
            if (log.canLogError())
                log.error(Msg.def.get(196, rootId), e);
        }

        ArrayList list = objs;
        if( Tracer.allowTracingCN && tracerLog.canLogVerbose() )
            Tracer.logAfter(tracerLog, StepInstPending.class.getName(), "getPendingForRootProcInst", null, list);
        return list;
    }



    private static void setAllCommitters(ProcInst rootProcInst, String committer) {
        // Transient process instances are never stored, so they have no pending records to query.
        if (rootProcInst.isTransient())     // transient root procInst
            return;                         // can't have pending steps

        String rootId = rootProcInst.getId();

        try {
            ArrayList objs = getPendingForRootProcInst(rootId);

            if (objs.size() > 0) {
                EpiSessionContext sess = EpiSessionContext.getCurrentSession();
                Transaction txn = sess.getTransaction();

                Iterator itr = objs.iterator();
                while (itr.hasNext()) {
                    StepInstPending pend = (StepInstPending)itr.next();
                    // Sanity checks are switched off for each record before it is changed in the
                    // current transaction.
                    txn.ignoreSanityChecksFor(pend);
                    pend.setCommitter(committer);
                }
            }
        }
        catch (Exception e) {
            if (log.canLogError())
                log.error(Msg.def.get(252, rootId), e);
        }
    }


    static void handleSuspend(ProcInst rootProcInst) {
        // This committer value marks the records of a suspended process; on resume they take the
        // current committer again.
        setAllCommitters(rootProcInst, "__Suspended__");
    }


    static void handleResume(ProcInst rootProcInst) {
        setAllCommitters(rootProcInst, Committer.get());
    }


    /** Delete the pending info for a given rootProcId
    **/
    static void deletePendingForRootProcInst(ProcInst rootProcInst) {

        if (rootProcInst.isTransient())     // transient root procInst
            return;                         // can't have pending steps

        String rootId = rootProcInst.getId();

        try {
            ArrayList objs = getPendingForRootProcInst(rootId);

            if (!objs.isEmpty()) {
                int numI = objs.size();
                for (int i = 0; i < numI; i++) {
                    StepInstPending stepInstPending = (StepInstPending) objs.get(i);
                    remove(stepInstPending);
                }
            }

        }
        catch (Exception e) {
            if (log.canLogError())
                log.error(Msg.def.get(137, rootId), e);
        }
    }


    /** Delete the pending info
    **/
    static void remove(StepInstPending stepInstPending) {

        // An object without a primary key was never stored, so there is nothing to delete.
        if (stepInstPending.getPrimaryKey() == null)
            return;

        EpiSessionContext sess = EpiSessionContext.getCurrentSession();
        Transaction txn = sess.getTransaction();

        txn.ignoreSanityChecksFor(stepInstPending);
        stepInstPending.remove();
    }


    static String getErrorText(Throwable t) {
        String txt = ExceptionUtil.getStackTrace(t);
        // Stack trace is cut to errorSizeCN characters; shorter traces are kept whole.
        return txt.substring(0, Math.min(txt.length(), errorSizeCN));
    }


    static Date getRetryDate(StepInst stepInst, Date refDate) {

        BizCalendar calendar = null;
        // Business time steps use the parent process calendar; otherwise a null calendar is
        // passed.
        if (stepInst.getStep().getTimeType() == TimeType.businessCN)
            calendar = stepInst.getParentProcInst().getNonNullCalendar();

        TimeCalculator timeCalc = TimeCalculatorFactory.get();

        return timeCalc.getStepInstRetryDate(stepInst, refDate, calendar);
    }

}
