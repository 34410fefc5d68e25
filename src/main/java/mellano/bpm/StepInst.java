package mellano.bpm;

import mellano.bpm.event.AvailableReason;
import mellano.bpm.event.CaseBeginEvent;
import mellano.bpm.event.ForecastRunEvent;
import mellano.bpm.event.ProcInstIsActiveEvent;
import mellano.bpm.event.StepInstCreatedEvent;
import mellano.bpm.event.StepInstIsAvailableEvent;
import mellano.bpm.event.StepInstIsFinishedEvent;
import mellano.bpm.event.StepInstIsStartedEvent;
import mellano.bpm.event.StepInstIsUnavailableEvent;
import mellano.bpm.event.StepInstIsWaitingEvent;
import mellano.bpm.event.StepInstsAvailableEvent;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.datamanager.DataStoreException;
import mellano.epi.datamanager.Transaction;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.LongBits;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.TwoKeyMap;
import mellano.epi.util.params.BooleanHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instance of a {@link Step} within a {@link ProcInst}.
 * <p>
 * A step instance goes through the statuses of {@link StepInstStatus} in increasing order: it is
 * created unavailable (flowExprFalse), and is made available once its in-flow junction is
 * satisfied, its dependencies are met, its wait duration is over, its pending fields are set, its
 * precondition holds and its rendezvous are ready. It is then started, run, and finished, either
 * at once or, while it still controls something (children of an iterated subprocess, async
 * returns, finish dependencies), after waiting in returnPending. Finishing it follows its out
 * flows to the next step instances and concludes the process instances it ends.
 *
 * @see ProcInst
 * @see StepInstStatus
 * @blgen.epi.code
 */
public abstract class StepInst extends ProcInstElem implements Persistent, HoldStepInst
{
    public static final String atch$StepInst$PrimaryKey = "Id";

    /**
     * Compared by identity in setList and setLoaded, and named as the attribute in database
     * updates.
     */
    static final Attribute statusAtrCN = Attribute.requireAttribute(StepInst.class, "StatusIntern");
    static final Attribute statusChangeDateAtrCN = Attribute.requireAttribute(StepInst.class, "StatusChangeDate");
    static final Attribute controlCountAtrCN = Attribute.requireAttribute(StepInst.class, "ControlCount");
    static final Attribute prevsAtrCN = Attribute.requireAttribute(StepInst.class, "Prevs");
    static final Attribute nextSimpleAtrCN = Attribute.requireAttribute(StepInst.class, "NextStepInstsSimple");
    static final Attribute dependentsAtrCN = Attribute.requireAttribute(StepInst.class, "Dependents");
    static final Attribute hasDependentsAtrCN = Attribute.requireAttribute(StepInst.class, "HasDependents");
    static final Attribute prereqsAtrCN = Attribute.requireAttribute(StepInst.class, "Prereqs");
    static final Attribute alarmInstsTargetingMeAtrCN = Attribute.requireAttribute(StepInst.class, "AlarmInstsTargetingMe");
    static final Attribute alarmInstsTriggeredByMeAtrCN = Attribute.requireAttribute(StepInst.class, "AlarmInstsTriggeredByMe");
    private static final Attribute asyncReturnedParamsAtrCN = Attribute.requireAttribute(StepInst.class, "AsyncReturnedParamsIntern");

    /**
     * When true, the reasons why step instances are not made available are logged at debug level.
     */
    static boolean logAvailFail = false;

    private static final Log log = LogManagerCls.findLog(StepInst.class);
    private static Log tracerLog = LogManagerFactory.get().find("mellano.bpm.StepInst");

    protected StepInst() {}

    // =======================================================================
    // Persistent attributes
    // =======================================================================

    /**
     * Sets the step of which this is an instance.
     */
    public abstract void setStep(Step step);

    /**
     * @return the status; use the status setters to change it with its side effects
     */
    public abstract StepInstStatus getStatusIntern();
    public abstract void setStatusIntern(StepInstStatus status);

    /**
     * @return when the status last changed
     */
    public abstract Date getStatusChangeDate();
    public abstract void setStatusChangeDate(Date statusChangeDate);

    /**
     * @return when this step instance was started, or null if it never was
     */
    public abstract Date getStartDate();
    protected abstract void setStartDate(Date startDate);

    /**
     * @return the user or server node working on this step instance
     */
    public abstract String getWorker();
    public abstract void setWorker(String worker);

    /**
     * @return the date until which this step instance waits (waiting status), or at which it is
     *         retried next (retrying status); null if none
     */
    public abstract Date getWaitDate();
    public abstract void setWaitDate(Date waitDate);

    /**
     * The number of pending (activation and dependent) fields still unsatisfied, negative before
     * they were first checked; while retrying, the number of retries left.
     */
    public abstract int getNumPending();
    public abstract void setNumPending(int numPending);

    /**
     * @return the parameters recorded for this step instance: records of
     *         <code>name:type:value</code>, each ending with
     *         {@link ProcExecutor#paramsDelimiterCN}
     */
    public abstract String getParamInfo();
    public abstract void setParamInfo(String paramInfo);

    /**
     * The ranks of the async outputs returned so far, one character each.
     */
    protected abstract String getAsyncReturnedParamsIntern();
    protected abstract void setAsyncReturnedParamsIntern(String asyncReturnedParams);

    /**
     * @return the fault this step instance is in, or null
     */
    public abstract FaultInfo getCurrFaultInfo();
    public abstract void setCurrFaultInfo(FaultInfo faultInfo);
    public abstract String getCurrFaultInfoKey();
    public abstract void setCurrFaultInfoKey(String faultInfoKey);

    /**
     * @return one bit per in flow of the in-flow step (by in-flow rank) that was followed
     */
    public abstract long getInFlowBitVec();
    public abstract void setInFlowBitVec(long inFlowBitVec);

    /**
     * @return one bit per out flow of the out-flow step (by out-flow rank) that was followed
     */
    public abstract long getOutFlowBitVec();
    public abstract void setOutFlowBitVec(long outFlowBitVec);

    /**
     * @return the number of prerequisite dependencies that still hold the availability of this
     *         step instance
     */
    public abstract int getNumPendingPrereqs();
    public abstract void setNumPendingPrereqs(int numPendingPrereqs);

    /**
     * @return the number of prerequisites of an "or" dependency logic
     */
    public abstract int getNumOrPrereqs();
    public abstract void setNumOrPrereqs(int numOrPrereqs);

    public abstract boolean getHasDependents();
    public abstract void setHasDependents(boolean hasDependents);

    public abstract boolean getHasRendezvous();
    public abstract void setHasRendezvous(boolean hasRendezvous);

    public abstract boolean getHasMarchingRend();
    public abstract void setHasMarchingRend(boolean hasMarchingRend);

    public abstract boolean getTriggersAlarms();
    public abstract void setTriggersAlarms(boolean triggersAlarms);

    public abstract boolean getTargetedByAlarms();
    public abstract void setTargetedByAlarms(boolean targetedByAlarms);

    /**
     * @return true if this step instance is to be finished when its suspended root resumes
     */
    public abstract boolean getDoFinishOnResume();
    public abstract void setDoFinishOnResume(boolean doFinishOnResume);

    /**
     * @return true if this step instance is to be made available when its suspended root resumes
     */
    public abstract boolean getDoMakeAvailOnResume();
    public abstract void setDoMakeAvailOnResume(boolean doMakeAvailOnResume);

    public abstract boolean getHasReturnPendingBeenCalled();
    public abstract void setHasReturnPendingBeenCalled(boolean hasReturnPendingBeenCalled);

    /**
     * @return the dependencies of which this step instance is the prerequisite
     */
    public abstract List getDependents();
    public abstract void setDependents(List dependents);

    /**
     * @return the dependencies of which this step instance is the dependent
     */
    public abstract List getPrereqs();
    public abstract void setPrereqs(List prereqs);

    /**
     * @return the rendezvous this step instance belongs to
     */
    public abstract List getRendezvousAtr();
    public abstract void setRendezvousAtr(List rendezvous);

    public abstract List getAlarmInstsTriggeredByMe();
    public abstract void setAlarmInstsTriggeredByMe(List alarmInsts);

    public abstract List getAlarmInstsTargetingMe();
    public abstract void setAlarmInstsTargetingMe(List alarmInsts);

    /**
     * The previous step instances, as known; see {@link #getPrevStepInsts()}.
     */
    public abstract List getPrevs();
    public abstract void setPrevs(List prevs);

    /**
     * The next step instances, as known; see {@link #getSimpleNexts()}.
     */
    public abstract List getNextStepInstsSimple();
    public abstract void setNextStepInstsSimple(List nexts);

    // =======================================================================
    // Creation and lookup
    // =======================================================================

    /**
     * Creates a step instance of a step, without its alarms and nexts; see
     * {@link Step#instantiate}.
     */
    static StepInst create(Step step, ProcInst parentProcInst, CreateInfo createInfo)
        throws DataManagerException, BpmOpFailedException
    {
        trcBef("create", null, step, parentProcInst, createInfo);
        BusinessProcess busProc = step.getParentProcess();
        SubclassingPolicy subclsPol = busProc.getSubclassingPolicy();
        Class cls = subclsPol.getStepInstClass(step);

        IdGenerator idGen = IdGeneratorFactory.get();
        String id = idGen.getStepInstId(step, parentProcInst);
        ProcInstElem.checkClassAndId(StepInst.class, id, cls, subclsPol, idGen);

        StepInst retval = (StepInst) DataManagerFactory.get().create(cls, id);
        retval.initIntern(step, parentProcInst, createInfo);
        trcAft("create", retval);
        return retval;
    }

    /**
     * Instantiates a step in a process instance: a non-iterated subprocess step gives the begin
     * step instance of the new child process instance (see {@link CreateInfo#outermostProcInst}),
     * any other step a step instance of it, with the alarms it triggers.
     */
    static StepInst createStepInst(Step step, ProcInst parentProcInst, CreateInfo createInfo)
        throws DataManagerException, BpmOpFailedException, BusProcNotFoundException
    {
        trcBef("createStepInst", null, step, parentProcInst, createInfo);
        StepInst retval = step.instantiate(parentProcInst, createInfo);
        trcAft("createStepInst", retval);
        return retval;
    }

    /**
     * Sets the values of a new step instance.
     */
    @Override
    void initIntern(BusProcElem busProcElem, ProcInst parentProcInst, CreateInfo createInfo)
        throws DataManagerException
    {
        Step step = (Step) busProcElem;
        setStep(step);
        // The step is set first because getBusProcElem returns getStep(), which super.initIntern
        // can then read.
        super.initIntern(busProcElem, parentProcInst, createInfo);

        Date now = TimeManagerFactory.get().getCurrentDate();
        // Every instance starts unavailable at flowExprFalse, with no in flows followed.
        setStatusIntern(StepInstStatus.flowExprFalseCN);
        setStatusChangeDate(now);
        setCommitter(Committer.get());
        setStartDate(null);
        setWaitDate(null);
        setInFlowBitVec(0);
        setOutFlowBitVec(0);
        // Negative means the pending fields were never checked. canRetry and setStatusRetrying
        // also read a negative value as "not failed yet".
        setNumPending(-1);
        setNumPendingPrereqs(0);
        // Integer.MIN_VALUE is the marker for "and" dependency logic (see getDependencyLogicType);
        // any other value means "or". Adding a delta to the marker through incrNumOrPrereqs
        // therefore turns the logic into "or".
        setNumOrPrereqs(Integer.MIN_VALUE);
        setAsyncReturnedParams("");
        setHasDependents(false);
        setHasRendezvous(false);
        setHasMarchingRend(false);
        setTriggersAlarms(false);
        setTargetedByAlarms(false);
        setDoFinishOnResume(false);
        setDoMakeAvailOnResume(false);
        setHasReturnPendingBeenCalled(false);
        setPrevs(new ArrayList(2));
        setNextStepInstsSimple(new ArrayList(2));
        initControlCount(step);

        // Static instantiation hooks the alarms up to their trigger and target step instances
        // once the whole process instance is created.
        if (!createInfo.dynamicInstantiation) {
            registerBeginAndEnd(createInfo, step, parentProcInst);
        }

        // The assignee and init() come before the created event, so listeners see the instance
        // fully set.
        initAssignee(busProcElem, parentProcInst, createInfo);
        init();

        EventManager evtMgr = EventManagerFactory.get();
        if (evtMgr.hasConsumers(StepInstCreatedEvent.type)) {
            evtMgr.report(new StepInstCreatedEvent(this));
        }
    }

    /**
     * Records this step instance as the begin and end step instance of its step, and of the
     * non-iterated subprocess steps whose begin or end step it is, for the alarms of the
     * create info.
     */
    private void registerBeginAndEnd(CreateInfo createInfo, Step step, ProcInst parentProcInst) {
        registerIn(createInfo.procInstStepToBeginStepIMap, step, parentProcInst, true);
        registerIn(createInfo.procInstStepToEndStepIMap, step, parentProcInst, false);
    }

    private void registerIn(TwoKeyMap map, Step step, ProcInst procInst, boolean isBegin) {
        // With no map, nothing is registered.
        if (map == null) {
            return;
        }
        map.put(step, procInst, this);
        // Climbing registers this instance also for each enclosing non-iterated subprocess step it
        // begins or ends. An iterated subprocess stops the climb, since each of its iterations has
        // its own instances.
        while (procInst != null && (isBegin ? step.isBeginStep() : step.isEndStep())) {
            SubprocessStep subStep = procInst.getSubprocessStep();
            if (subStep == null || subStep.getIterType() != IterationType.noneCN) {
                break;
            }
            step = subStep;
            procInst = procInst.getParentProcInst();
            map.put(step, procInst, this);
        }
    }

    /**
     * @return the step instance of the id
     * @throws StepInstNotFoundException if there is none
     */
    public static StepInst getStepInst(String stepInstId) throws StepInstNotFoundException {
        StepInst retval;
        try {
            retval = (StepInst) DataManagerFactory.get().queryByPrimaryKey(StepInst.class, stepInstId);
        }
        catch (DataManagerException e) {
            throw new StepInstNotFoundException(stepInstId, e);
        }
        if (retval == null) {
            throw new StepInstNotFoundException(stepInstId, null);
        }
        return retval;
    }

    /**
     * @return the step instance of the id, as held by the session, or else loaded together with
     *         its root process instance
     * @throws StepInstNotFoundException if there is none
     */
    public static StepInst getStepInstAndMaybeRootProcInst(String stepInstId) throws StepInstNotFoundException {
        StepInst retval = (StepInst) DataManagerFactory.get().findByPrimaryKey(StepInst.class, stepInstId);
        if (retval == null) {
            try {
                retval = DbUtil.loadStepInstAndRootProcInst(stepInstId);
            }
            catch (DataStoreException e) {
                throw new StepInstNotFoundException(stepInstId, e);
            }
            catch (DataManagerException e) {
                throw new StepInstNotFoundException(stepInstId, e);
            }
        }
        if (retval == null) {
            throw new StepInstNotFoundException(stepInstId, null);
        }
        return retval;
    }

    /**
     * @return the step instance of the id, as held by the session, or else loaded together with
     *         its parent and root process instances
     * @throws StepInstNotFoundException if there is none
     */
    public static StepInst getStepInstAndMaybeParentAndRootProcInst(String stepInstId)
        throws StepInstNotFoundException
    {
        return getStepInstAndMaybeParentAndRootProcInst(stepInstId, false);
    }

    /**
     * @param isNullIfNotFound true to return null, instead of throwing, when there is no step
     *        instance of the id
     */
    public static StepInst getStepInstAndMaybeParentAndRootProcInst(String stepInstId, boolean isNullIfNotFound)
        throws StepInstNotFoundException
    {
        StepInst retval = (StepInst) DataManagerFactory.get().findByPrimaryKey(StepInst.class, stepInstId);
        if (retval == null) {
            try {
                retval = DbUtil.loadStepInstAndParentAndRootProcInst(stepInstId);
            }
            catch (DataStoreException e) {
                throw new StepInstNotFoundException(stepInstId, e);
            }
            catch (DataManagerException e) {
                throw new StepInstNotFoundException(stepInstId, e);
            }
        }
        if (retval == null && !isNullIfNotFound) {
            throw new StepInstNotFoundException(stepInstId, null);
        }
        return retval;
    }

    /**
     * Finds the instances of steps in a process instance: for a non-iterated subprocess step the
     * child process instance itself ("UseOuterProcInst"), or its end step instance ("end"), or its
     * begin step instance (any other value); for any other step its step instances. Both stored
     * instances and those created in the current transaction are found.
     */
    static List getNeighbors(ProcInst parentProcInst, Step[] steps, String beginOrOuterStr)
        throws DataManagerException
    {
        List elems = findProcInstElems(parentProcInst, steps);
        List retval = new ArrayList(elems.size());
        int num = elems.size();
        for (int e = 0; e < num; e++) {
            Object elem = elems.get(e);
            if (elem instanceof ProcInst) {
                ProcInst procInst = (ProcInst) elem;
                // The child process instance itself is returned, not one of its step instances.
                if ("UseOuterProcInst".equals(beginOrOuterStr)) {
                    retval.add(procInst);
                    continue;
                }
                elem = "end".equals(beginOrOuterStr) ? procInst.getEndStepInst() : procInst.getBeginStepInst();
            }
            // Missing begin or end step instances are skipped, and each element is kept once.
            if (elem != null && !retval.contains(elem)) {
                retval.add(elem);
            }
        }
        return retval;
    }

    /**
     * The instances of the steps in a process instance: step instances, and child process
     * instances for non-iterated subprocess steps.
     */
    private static List findProcInstElems(ProcInst parentProcInst, Step[] steps) throws DataManagerException {
        List stepList = new ArrayList(steps.length);
        List subprocList = new ArrayList(steps.length);
        for (int s = 0; s < steps.length; s++) {
            // A non-iterated subprocess step is instantiated as a child process instance, found in
            // the process instance table. An iterated one has a step instance, its iteration
            // control.
            if (steps[s] instanceof SubprocessStep && steps[s].getIterType() == IterationType.noneCN) {
                subprocList.add(steps[s]);
            }
            else {
                stepList.add(steps[s]);
            }
        }
        List retval = new ArrayList();
        // A transient or new parent has no stored rows, so no query is run.
        if (!parentProcInst.isTransient() && !parentProcInst.isNew()) {
            // Queries run only for non-empty lists, since placeHolders(0) gives "" and "in ()" is
            // not valid SQL.
            if (stepList.size() > 0) {
                DbUtil.stepInstQuery("from TABLE_BPM_STEP_INST s where s.parent2proc_inst = ? and s.step2step in ("
                                     + placeHolders(stepList.size()) + ")",
                                     keyBinds(parentProcInst, stepList), retval);
            }
            if (subprocList.size() > 0) {
                List procInsts = new ArrayList();
                // Children created by an iteration control are left out; the check at the
                // candidates below matches this.
                DbUtil.procInstQuery("from TABLE_BPM_PROC_INST p where p.parent2proc_inst = ? and p.subprocess2step in ("
                                     + placeHolders(subprocList.size()) + ") and p.iter_ctl2step_inst is null",
                                     keyBinds(parentProcInst, subprocList), procInsts);
                retval.addAll(procInsts);
            }
        }
        // Instances not stored yet: those of this transaction, or a transient process instance's.
        Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
        // Instances created in this transaction are candidates only while the transaction is
        // active.
        List candidates = txn.isActive() ? new ArrayList(txn.getCreated()) : new ArrayList();
        if (parentProcInst.isTransient()) {
            collectTransientElems(parentProcInst, candidates);
        }
        int numC = candidates.size();
        for (int c = 0; c < numC; c++) {
            Object obj = candidates.get(c);
            // Query results and created objects can overlap, so found objects are skipped.
            if (retval.contains(obj)) {
                continue;
            }
            if (obj instanceof StepInst) {
                StepInst si = (StepInst) obj;
                if (si.getParentProcInst() == parentProcInst && stepList.contains(si.getStep())) {
                    retval.add(si);
                }
            }
            else if (obj instanceof ProcInst) {
                ProcInst pi = (ProcInst) obj;
                if (pi.getParentProcInst() == parentProcInst && subprocList.contains(pi.getSubprocessStep())
                    && pi.getSubprocessStepInst() == null) {
                    retval.add(pi);
                }
            }
        }
        return retval;
    }

    /**
     * A transient process instance lives in memory only: its elements are found by following the
     * known next step instances from its begin step instance and its ad hoc controls.
     */
    private static void collectTransientElems(ProcInst procInst, List outList) throws DataManagerException {
        List toVisit = new ArrayList();
        if (procInst.getBeginStepInst() != null) {
            toVisit.add(procInst.getBeginStepInst());
        }
        toVisit.addAll(procInst.getAdHocControls());
        Set seen = new HashSet();
        while (!toVisit.isEmpty()) {
            // The walk is depth first. The seen set stops it on loops through nexts, and null
            // entries are skipped.
            StepInst si = (StepInst) toVisit.remove(toVisit.size() - 1);
            if (si == null || !seen.add(si)) {
                continue;
            }
            outList.add(si);
            // A step instance of a child process instance names that child.
            ProcInst parent = si.getParentProcInst();
            if (parent != null && parent != procInst && !outList.contains(parent)) {
                outList.add(parent);
            }
            List nexts = si.getNextStepInstsSimple();
            if (nexts != null) {
                toVisit.addAll(nexts);
            }
        }
    }

    /**
     * Example: 3 gives "?, ?, ?" and 0 gives "".
     */
    private static String placeHolders(int num) {
        StringBuffer sb = new StringBuffer(num * 3);
        for (int i = 0; i < num; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    /**
     * The binds follow the placeholders: index 0 is the parent id, then the step objids in list
     * order, size + 1 in all.
     */
    private static Object[] keyBinds(ProcInst procInst, List steps) {
        Object[] binds = new Object[steps.size() + 1];
        binds[0] = procInst.getId();
        for (int i = 0; i < steps.size(); i++) {
            binds[i + 1] = ((Step) steps.get(i)).getObjid();
        }
        return binds;
    }

    /**
     * @return the root process instances of the step instances, each once, in order
     */
    static List getRootProcInsts(List stepInsts) {
        // Roots come in order of first appearance.
        List retval = new ArrayList(stepInsts.size());
        int num = stepInsts.size();
        for (int s = 0; s < num; s++) {
            ProcInst rootProcInst = ((StepInst) stepInsts.get(s)).getRootProcInst();
            if (!retval.contains(rootProcInst)) {
                retval.add(rootProcInst);
            }
        }
        return retval;
    }

    /**
     * @return the first step instance of the list that is an instance of the step, or whose
     *         in-flow or out-flow step it is; null if none
     */
    static StepInst getStepInstForStepFromList(Step step, List stepInsts) {
        // An instance of the step itself is preferred over any flow-step match, wherever that
        // match is in the list.
        int num = stepInsts.size();
        for (int s = 0; s < num; s++) {
            StepInst si = (StepInst) stepInsts.get(s);
            if (si != null && si.getStep() == step) {
                return si;
            }
        }
        for (int s = 0; s < num; s++) {
            StepInst si = (StepInst) stepInsts.get(s);
            if (si != null && (si.getInFlowStep() == step || si.getOutFlowStep() == step)) {
                return si;
            }
        }
        return null;
    }

    /**
     * @return the next step instance whose in-flow step is toStep; null if none
     */
    static StepInst getStepInstFromSimpleNexts(List nexts, Step toStep) {
        int num = nexts.size();
        for (int n = 0; n < num; n++) {
            StepInst si = (StepInst) nexts.get(n);
            if (si != null && si.getInFlowStep() == toStep) {
                return si;
            }
        }
        return null;
    }

    /**
     * Maps a status to the statuses known to the BPA interface: the statuses before availability
     * fold into unavailable, waiting and waitIsOver, retrying and doubtful into started.
     */
    public static StepInstStatus status2bpaStatus(StepInstStatus status) {
        if (status == null) {
            return null;
        }
        switch (status.value) {
            case StepInstStatus.flowExprFalseEnumValCN:
            case StepInstStatus.dependencyUnsatisfiedEnumValCN:
                return StepInstStatus.unavailableCN;
            case StepInstStatus.waitingEnumValCN:
                return StepInstStatus.waitingCN;
            case StepInstStatus.pendingEnumValCN:
            case StepInstStatus.precondFalseEnumValCN:
            case StepInstStatus.prerendezvousEnumValCN:
                return StepInstStatus.waitIsOverCN;
            case StepInstStatus.doubtfulEnumValCN:
            case StepInstStatus.retryingEnumValCN:
                return StepInstStatus.startedCN;
            default:
                return status;
        }
    }

    // =======================================================================
    // ProcInstElem
    // =======================================================================

    /**
     * @return this; a step instance is its own begin step instance
     */
    @Override
    public StepInst getBeginStepInst() {
        return this;
    }

    /**
     * @return this; a step instance is its own end step instance
     */
    @Override
    public StepInst getEndStepInst() {
        return this;
    }

    @Override
    public BusProcElem getBusProcElem() {
        return getStep();
    }

    @Override
    ProcInst getProcInst() {
        return getParentProcInst();
    }

    public StepInst getTheStepInst() {
        return this;
    }

    @Override
    String evalAssigneeExpr() throws BusProcExprException {
        ProcExecutor pe = getStep().getParentProcess().getProcExecutor();
        return pe.evalAssigneeExpr(this);
    }

    @Override
    protected void committerWasMaybeSet(ThreadFaultInfo threadFaultInfo) {
        threadFaultInfo.stepInstCommitterWasMaybeSet(this);
    }

    @Override
    protected void incrControlCount(int deltaCount) {
        setControlCount(getControlCount() + deltaCount);
    }

    /**
     * Removes this step instance.
     */
    @Override
    protected void doRemove() {
        remove();
    }

    /**
     * Links this step instance to one that follows it.
     */
    @Override
    void connectToStepInst(StepInst toStepInst) {
        toStepInst.addPrevs(this);
        addNextStepInstsSimple(toStepInst);
    }

    /**
     * Finishes this step instance if it no longer controls anything.
     */
    @Override
    void concludeIfControlCountOk(List maybeAvails, Set alreadySeenRends, List offRampAdHocs,
                                  List completedProcInsts)
        throws BpmOpFailedException, DataManagerException
    {
        // The list arguments other than completedProcInsts are not used; a null completedProcInsts
        // is replaced by a fresh list.
        finishIfControlCountOk(Collections.singletonList(this), new FinishInfo(),
                               completedProcInsts != null ? completedProcInsts : new ArrayList());
    }

    /**
     * Sets the control count: the number of finish dependencies of which this step instance is
     * the dependent and that are not ready yet.
     */
    public void initControlCount(Step step) {
        int count = 0;
        // A new instance has no stored prerequisites, so its count is 0. Only finish dependencies
        // that are not ready count: with two finish prerequisites, one of them ready, the count is
        // 1.
        if (!isNew()) {
            List prereqs = getPrereqs();
            int num = prereqs == null ? 0 : prereqs.size();
            for (int d = 0; d < num; d++) {
                Dependency dep = (Dependency) prereqs.get(d);
                if (dep.getDependentStatus() == StepInstStatus.finishedCN && !dep.isReadyAtr()) {
                    count++;
                }
            }
        }
        setControlCount(count);
    }

    // =======================================================================
    // Flows
    // =======================================================================

    /**
     * @return the step whose in flows lead to this step instance: its step, or for the begin step
     *         of a non-iterated subprocess, the subprocess step (repeated upwards)
     */
    public Step getInFlowStep() {
        return (Step) flowStepAndParent(true)[0];
    }

    /**
     * @return the process instance in which the in flows of this step instance come: that of
     *         {@link #getInFlowStep()}
     */
    public ProcInst getInFlowProcInstParent() {
        return (ProcInst) flowStepAndParent(true)[1];
    }

    /**
     * @return the process instance in which the out flows of this step instance lead: that of
     *         {@link #getOutFlowStep()}
     */
    public ProcInst getOutFlowProcInstParent() {
        return (ProcInst) flowStepAndParent(false)[1];
    }

    /**
     * Climbs from a begin (in) or end (out) step to the enclosing non-iterated subprocess steps.
     *
     * @return {the in- or out-flow step, the process instance it is in}
     */
    private Object[] flowStepAndParent(boolean in) {
        Step step = getStep();
        ProcInst parentProcInst = getParentProcInst();
        // The climb stops at an iterated subprocess, whose control has flows of its own, and at
        // the root.
        while (parentProcInst != null && (in ? step.isBeginStep() : step.isEndStep())) {
            SubprocessStep subprocessStep = parentProcInst.getSubprocessStep();
            if (subprocessStep == null || subprocessStep.getIterType() != IterationType.noneCN) {
                break;
            }
            step = subprocessStep;
            parentProcInst = parentProcInst.getParentProcInst();
        }
        return new Object[] {step, parentProcInst};
    }

    /**
     * Sets the bit of an in flow of the in-flow step.
     */
    public void setInFlowBitTrue(Flow flow) {
        setInFlowBitVec(LongBits.setNthTrue(getInFlowBitVec(), flow.getInFlowRank()));
    }

    /**
     * Sets the bit of an out flow of the out-flow step.
     */
    public void setOutFlowBitTrue(Flow flow) {
        setOutFlowBitVec(LongBits.setNthTrue(getOutFlowBitVec(), flow.getOutFlowRank()));
    }

    /**
     * This adds rather than ORs. A delta whose bit is already set carries into the next bit (0b01
     * + 1 = 0b10), so callers must pass only bits not set yet.
     */
    public void incrInFlowBitVec(long delta) {
        setInFlowBitVec(getInFlowBitVec() + delta);
    }

    public void incrNumPendingPrereqs(int delta) {
        setNumPendingPrereqs(getNumPendingPrereqs() + delta);
    }

    public void incrNumOrPrereqs(int delta) {
        setNumOrPrereqs(getNumOrPrereqs() + delta);
    }

    /**
     * @return whether the flow is followed when this step instance finishes: for a flow of an
     *         if/else group, whether the decision of the group chose it; else its condition
     */
    public boolean evalFlowCond(Flow flow) throws BusProcExprException {
        ProcExecutor pe = flow.getFromStep().getParentProcess().getProcExecutor();
        if (flow.getIfElseGroupNumber() >= 0) {
            return pe.evalDecision(this, flow) == flow.getIfElseGroupRank();
        }
        return pe.evalFlowCondExpr(this, flow);
    }

    /**
     * @return whether the in-flow junction of the in-flow step holds for the in flows followed
     */
    private boolean isInFlowSatisfied() throws BusProcExprException {
        Step inFlowStep = getInFlowStep();
        // A step without in flows, such as a begin step, is satisfied at once.
        if (inFlowStep.getInFlows().length == 0) {
            return true;
        }
        long bits = getInFlowBitVec();
        // When no followed bit belongs to the in flows, the junction expression is not evaluated.
        if ((bits & inFlowStep.getInFlowMask()) == 0) {
            return false;
        }
        ProcExecutor pe = inFlowStep.getParentProcess().getProcExecutor();
        return pe.evalJunc(inFlowStep, bits);
    }

    /**
     * @return true if the step splits into parallel flows
     */
    public boolean isDiverge() {
        return getStep().isDiverge();
    }

    /**
     * @return true if this is the begin step instance of a child of a parallel for-each
     *         subprocess
     */
    public boolean isBeginStepOfParallForEach() {
        return getStep().isBeginStep() && isChildOfParallForEach();
    }

    /**
     * @return true if this is the end step instance of a child of a parallel for-each subprocess
     */
    public boolean isEndStepOfParallForEach() {
        return getStep().isEndStep() && isChildOfParallForEach();
    }

    private boolean isChildOfParallForEach() {
        ProcInst parentProcInst = getParentProcInst();
        SubprocessStep subStep = parentProcInst == null ? null : parentProcInst.getSubprocessStep();
        return subStep != null && subStep.getIterType() == IterationType.forEachParallelCN;
    }

    // =======================================================================
    // Previous and next step instances
    // =======================================================================

    public boolean addPrevs(StepInst prev) {
        List prevs = new ArrayList(getPrevStepInsts());
        if (prevs.contains(prev)) {
            return false;
        }
        prevs.add(prev);
        setPrevs(prevs);
        return true;
    }

    public boolean addNextStepInstsSimple(StepInst next) {
        List nexts = new ArrayList(getSimpleNexts());
        if (nexts.contains(next)) {
            return false;
        }
        nexts.add(next);
        setNextStepInstsSimple(nexts);
        return true;
    }

    /**
     * @return the step instances that precede this one: for each in flow of the in-flow step, the
     *         last step instance of its from step in the in-flow process instance (if any)
     */
    public List getPrevStepInsts() throws DataManagerException {
        // An attribute not yet determined is derived from the flows and cached without being
        // written.
        List prevs = isDetermined(prevsAtrCN) ? getPrevs() : null;
        if (prevs == null) {
            prevs = findPrevs();
            setLoaded(prevsAtrCN, prevs);
        }
        return prevs;
    }

    /**
     * @return the step instances that follow this one: for each out flow of the out-flow step,
     *         the last step instance of its to step in the out-flow process instance (if any)
     */
    public List getSimpleNexts() throws DataManagerException {
        List nexts = isDetermined(nextSimpleAtrCN) ? getNextStepInstsSimple() : null;
        if (nexts == null) {
            nexts = findNexts();
            setLoaded(nextSimpleAtrCN, nexts);
        }
        return nexts;
    }

    /**
     * @return the step instances that follow this one
     * @see #getSimpleNexts()
     */
    public List getNextStepInsts() throws DataManagerException {
        return getSimpleNexts();
    }

    /**
     * @return the step instances a "back" from this one may go back to: the previous ones, or
     *         for the begin step instance of an iteration, the last step instance of the previous
     *         iteration, else the iteration control
     */
    public List getBackTargetStepInsts() throws DataManagerException {
        List retval = new ArrayList(getPrevStepInsts());
        // All null entries are removed, not only the first.
        retval.removeAll(Collections.singletonList(null));
        // Only the begin step instance of a process instance, whose in-flow step has no in flows,
        // goes back across an iteration.
        if (retval.isEmpty() && getInFlowStep().getInFlows().length == 0) {
            ProcInst inFlowProcInstParent = getInFlowProcInstParent();
            SubprocessStepInst subStepInst = inFlowProcInstParent == null
                ? null : inFlowProcInstParent.getSubprocessStepInst();
            if (subStepInst != null) {
                StepInst last = subStepInst.getLastStepInst(subStepInst);
                // In the first iteration there is no last step instance, so the control itself is
                // the target.
                retval.add(last != null ? last : subStepInst);
            }
        }
        return retval;
    }

    /**
     * A value found by a query is set as a loaded value, so it is not written.
     */
    private void setLoaded(Attribute atr, List value) {
        // The write is made outside the transaction; resume runs even if the setter throws.
        Transaction.suspend();
        try {
            // Only prevs and nexts come here; any other attribute is set as nexts.
            if (atr == prevsAtrCN) {
                setPrevs(value);
            }
            else {
                setNextStepInstsSimple(value);
            }
        }
        finally {
            Transaction.resume();
        }
    }

    private List findPrevs() throws DataManagerException {
        Step inFlowStep = getInFlowStep();
        ProcInst inFlowProcInstParent = getInFlowProcInstParent();
        Flow[] inFlows = inFlowStep.getInFlows();
        List retval = new ArrayList(inFlows.length);
        if (inFlows.length == 0 || inFlowProcInstParent == null) {
            return retval;
        }
        Step[] fromSteps = new Step[inFlows.length];
        for (int f = 0; f < inFlows.length; f++) {
            fromSteps[f] = inFlows[f].getFromStep();
        }
        List candidates = getNeighbors(inFlowProcInstParent, fromSteps, "end");
        for (int f = 0; f < inFlows.length; f++) {
            StepInst prev = latest(candidates, fromSteps[f], false);
            // A loop back to its own step does not make this instance its own previous one.
            if (prev != null && prev != this && !retval.contains(prev)) {
                retval.add(prev);
            }
        }
        return retval;
    }

    private List findNexts() throws DataManagerException {
        Step outFlowStep = getOutFlowStep();
        ProcInst outFlowProcInstParent = getOutFlowProcInstParent();
        Flow[] outFlows = outFlowStep.getOutFlows();
        List retval = new ArrayList(outFlows.length);
        if (outFlows.length == 0 || outFlowProcInstParent == null) {
            return retval;
        }
        Step[] toSteps = new Step[outFlows.length];
        for (int f = 0; f < outFlows.length; f++) {
            toSteps[f] = outFlows[f].getToStep();
        }
        List candidates = getNeighbors(outFlowProcInstParent, toSteps, "begin");
        for (int f = 0; f < outFlows.length; f++) {
            StepInst next = latest(candidates, toSteps[f], true);
            if (next != null && !retval.contains(next)) {
                retval.add(next);
            }
        }
        return Filter.sortNexts(this, outFlows, retval);
    }

    /**
     * @return of the candidates whose in-flow step (isIn) or out-flow step is the step, the one
     *         whose status changed last; null if none
     */
    private static StepInst latest(List candidates, Step step, boolean isIn) {
        StepInst retval = null;
        int num = candidates.size();
        for (int c = 0; c < num; c++) {
            StepInst si = (StepInst) candidates.get(c);
            if ((isIn ? si.getInFlowStep() : si.getOutFlowStep()) != step) {
                continue;
            }
            if (retval == null || isLater(si, retval)) {
                retval = si;
            }
        }
        return retval;
    }

    private static boolean isLater(StepInst a, StepInst b) {
        Date da = a.getStatusChangeDate();
        Date db = b.getStatusChangeDate();
        // A null date on either side, or two equal dates, falls through to the id comparison, so a
        // winner is always chosen.
        if (da != null && db != null && !da.equals(db)) {
            return da.after(db);
        }
        String ia = a.getId();
        String ib = b.getId();
        // Ids of different length compare by length, so numeric ids order by value: "100" is later
        // than "99", though a plain string comparison would put "99" last. Ids of equal length
        // compare as strings.
        if (ia.length() != ib.length()) {
            return ia.length() > ib.length();
        }
        return ia.compareTo(ib) > 0;
    }

    // =======================================================================
    // Lists of related objects
    // =======================================================================

    public boolean addDependents(Dependency dep) {
        return addTo(getDependents(), dep, dependentsAtrCN);
    }

    public void removeDependents(Dependency dep) {
        removeFrom(getDependents(), dep, dependentsAtrCN);
    }

    public boolean addPrereqs(Dependency dep) {
        return addTo(getPrereqs(), dep, prereqsAtrCN);
    }

    public void removePrereqs(Dependency dep) {
        removeFrom(getPrereqs(), dep, prereqsAtrCN);
    }

    public boolean addRendezvousAtr(Rendezvous rend) {
        return addTo(getRendezvousAtr(), rend, null);
    }

    public boolean removeRendezvousAtr(Rendezvous rend) {
        return removeFrom(getRendezvousAtr(), rend, null);
    }

    /**
     * @return the rendezvous this step instance belongs to
     */
    public List getRendezvous() {
        List rends = getRendezvousAtr();
        return rends == null ? Collections.EMPTY_LIST : rends;
    }

    public boolean addAlarmInstsTriggeredByMe(AlarmInst alarmInst) {
        return addTo(getAlarmInstsTriggeredByMe(), alarmInst, alarmInstsTriggeredByMeAtrCN);
    }

    public void removeAlarmInstsTriggeredByMe(AlarmInst alarmInst) {
        removeFrom(getAlarmInstsTriggeredByMe(), alarmInst, alarmInstsTriggeredByMeAtrCN);
    }

    public boolean addAlarmInstsTargetingMe(AlarmInst alarmInst) {
        return addTo(getAlarmInstsTargetingMe(), alarmInst, alarmInstsTargetingMeAtrCN);
    }

    public void removeAlarmInstsTargetingMe(AlarmInst alarmInst) {
        removeFrom(getAlarmInstsTargetingMe(), alarmInst, alarmInstsTargetingMeAtrCN);
    }

    /**
     * Adds to a copy of the list, since the list held may be unmodifiable, and sets the copy.
     * A null atr stands for the rendezvous.
     */
    private boolean addTo(List list, Object elem, Attribute atr) {
        // A null list counts as empty.
        List copy = list == null ? new ArrayList(2) : new ArrayList(list);
        if (copy.contains(elem)) {
            return false;
        }
        copy.add(elem);
        setList(atr, copy);
        return true;
    }

    private boolean removeFrom(List list, Object elem, Attribute atr) {
        if (list == null || !list.contains(elem)) {
            return false;
        }
        List copy = new ArrayList(list);
        copy.remove(elem);
        setList(atr, copy);
        return true;
    }

    private void setList(Attribute atr, List list) {
        if (atr == dependentsAtrCN) {
            setDependents(list);
        }
        else if (atr == prereqsAtrCN) {
            setPrereqs(list);
        }
        else if (atr == alarmInstsTriggeredByMeAtrCN) {
            setAlarmInstsTriggeredByMe(list);
        }
        else if (atr == alarmInstsTargetingMeAtrCN) {
            setAlarmInstsTargetingMe(list);
        }
        else {
            setRendezvousAtr(list);
        }
    }

    /**
     * @return the dependency logic of the prerequisites of this step instance: "and" is kept as
     *         a count of "or" prerequisites of Integer.MIN_VALUE
     */
    public DependencyLogicType getDependencyLogicType() {
        return getNumOrPrereqs() == Integer.MIN_VALUE ? DependencyLogicType.availUsesAndCN
            : DependencyLogicType.availUsesOrCN;
    }

    // =======================================================================
    // Parameters and async returns
    // =======================================================================

    /**
     * Appends parameter records to those of this step instance.
     * @param params records each ending with {@link ProcExecutor#paramsDelimiterCN}; null or empty
     *        appends nothing
     */
    public void addParamInfo(String params) {
        // Null or empty params leave the records as they are.
        if (params == null || params.length() == 0) {
            return;
        }
        // Every record must end with the delimiter so that appended records stay separate. Without
        // it, the last record here would run into the first record of the next call.
        if (!params.endsWith(ProcExecutor.paramsDelimiterCN)) {
            throw new EpiIllegalArgumentException(Msg.def.get(566, toString(), params));
        }
        String paramInfo = getParamInfo();
        // The first records set the info; later ones are appended in order.
        setParamInfo(paramInfo == null ? params : paramInfo + params);
    }

    /**
     * @return all parameter records of this step instance, or null if none
     */
    public String getAllParams() {
        return getParamInfo();
    }

    /**
     * @return the ranks of the async outputs returned so far; never null
     */
    public String getAsyncReturnedParams() {
        String params = getAsyncReturnedParamsIntern();
        return params == null ? "" : params;
    }

    public void setAsyncReturnedParams(String params) {
        setAsyncReturnedParamsIntern(params);
    }

    /**
     * Updates the async returned params in the database, where the condition holds; a step
     * instance not stored yet takes the appended ranks (the first bind value) in memory.
     */
    public void condSetAsyncReturnedParams(String setSql, String condSql, Object[] binds) {
        if (isNew() || isTransient()) {
            // An instance not stored yet has no row for the conditional update, so the ranks are
            // appended in memory without checking the condition.
            setAsyncReturnedParams(getAsyncReturnedParams() + binds[0]);
            return;
        }
        Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
        txn.condSetObjAtr(this, asyncReturnedParamsAtrCN, setSql, condSql, binds);
    }

    /**
     * @return the rank character of the i-th async output of a service step
     */
    private static char asyncRank(int i) {
        // Output 0 has rank 'A', output 2 has rank 'C'. Each rank is a single character, so every
        // output index gets its own rank.
        return (char) ('A' + i);
    }

    /**
     * @return the ranks of the async outputs of the step that are not returned yet
     */
    private String getOutstandingAsyncRanks() {
        Step step = getStep();
        // A step that is not a service step, or has no service call, has no async outputs, so
        // nothing holds its finish.
        if (step.getType() != StepType.serviceCN || step.getServiceCall() == null) {
            return "";
        }
        ContextObject[] asyncCtxs = step.getServiceCall().getAsyncOutputContext();
        String returned = getAsyncReturnedParams();
        StringBuffer retval = new StringBuffer();
        for (int i = 0; i < asyncCtxs.length; i++) {
            char rank = asyncRank(i);
            if (returned.indexOf(rank) < 0) {
                retval.append(rank);
            }
        }
        return retval.toString();
    }

    /**
     * Marks every async output returned; for a step instance waiting in returnPending the control
     * count held by the outputs not yet returned is released.
     */
    public void setControlCountForFinishAndMarkAsyncParams() {
        String outstanding = getOutstandingAsyncRanks();
        // Nothing outstanding means nothing is marked and the control count is left alone.
        if (outstanding.length() == 0) {
            return;
        }
        LockPolicy.sgl.addAsyncParams(this, outstanding);
        if (getStatusIntern() == StepInstStatus.returnPendingCN) {
            // Each outstanding output holds one count, as raised in mainLinePrepareToFinish.
            // Example: with three async outputs and "A" returned, outstanding is "BC" and the
            // count drops by 2.
            LockPolicy.sgl.decrControlCount(this, outstanding.length(), new FinishInfo());
        }
    }

    /**
     * Prepares a forced finish with the given outputs: they may be returned again, so their
     * recorded values are dropped, and the async outputs among them are marked not returned.
     */
    public void cleanForFinish(Set syncOutputNames, Set asyncOutputNames) {
        Step step = getStep();
        ServiceCall serviceCall = step.getServiceCall();
        if (serviceCall != null && asyncOutputNames != null && !asyncOutputNames.isEmpty()) {
            ContextObject[] asyncCtxs = serviceCall.getAsyncOutputContext();
            String returned = getAsyncReturnedParams();
            StringBuffer kept = new StringBuffer(returned.length());
            for (int c = 0; c < returned.length(); c++) {
                char rank = returned.charAt(c);
                int i = rank - 'A';
                // Ranks outside the async outputs of the step, and ranks of outputs not being
                // forced, are kept as returned.
                if (i < 0 || i >= asyncCtxs.length || !asyncOutputNames.contains(asyncCtxs[i].getName())) {
                    kept.append(rank);
                }
            }
            // Example: returned is "ABC" and the forced outputs name output B. kept becomes "AC"
            // and numUnmarked is 1. In returnPending, B holds the finish again, so the control
            // count goes up by 1.
            int numUnmarked = returned.length() - kept.length();
            setAsyncReturnedParams(kept.toString());
            if (numUnmarked > 0 && getStatusIntern() == StepInstStatus.returnPendingCN) {
                LockPolicy.sgl.incrControlCount(this, numUnmarked);
            }
        }
        Set names = new HashSet();
        if (syncOutputNames != null) {
            names.addAll(syncOutputNames);
        }
        if (asyncOutputNames != null) {
            names.addAll(asyncOutputNames);
        }
        String params = getParamInfo();
        if (params == null || names.isEmpty()) {
            return;
        }
        // A split limit of 0 drops trailing empty strings, so the delimiter that ends the last
        // record yields no extra record.
        String[] records = params.split(ProcExecutor.paramsDelimiterRegexCN, 0);
        StringBuffer kept = new StringBuffer(params.length());
        for (int r = 0; r < records.length; r++) {
            // The limit of 3 keeps any colons inside the value, so parts[0] is the name and
            // parts[1] the type.
            String[] parts = records[r].split(ProcExecutor.colonCN, 3);
            boolean isOutput = parts.length > 1 && (ProcExecutor.outputParamTypeCN.equals(parts[1])
                                                    || ProcExecutor.asyncOutputParamTypeCN.equals(parts[1]));
            // Only output and async output records of the named outputs are dropped. Input records
            // and empty records are handled separately: input records are kept and empty records
            // are left out.
            if (!(isOutput && names.contains(parts[0])) && records[r].length() > 0) {
                kept.append(records[r]);
                kept.append(ProcExecutor.paramsDelimiterCN);
            }
        }
        // No records left gives null rather than "", matching getAllParams, which returns null
        // when there are no records.
        setParamInfo(kept.length() == 0 ? null : kept.toString());
    }

    /**
     * Prepares this step instance to run again: its recorded parameters and returned async
     * outputs are dropped and its control count set anew.
     */
    public void cleanForRerun() {
        setParamInfo(null);
        setAsyncReturnedParams("");
        // The flag is cleared so the next run raises the control count for its async outputs
        // again.
        setHasReturnPendingBeenCalled(false);
        initControlCount(getStep());
    }

    // =======================================================================
    // Faults
    // =======================================================================

    /**
     * Clears the fault this step instance is in, when its resolution did not start.
     */
    public void clearCurrFaultInfo() {
        FaultInfo faultInfo = getCurrFaultInfo();
        if (faultInfo == null) {
            return;
        }
        // A fault owned by another step instance is logged and left set.
        if (faultInfo.getFaultStepInst() != this) {
            log.error(Msg.def.get(324, toString(), faultInfo.toString()));
            return;
        }
        setCurrFaultInfo(null);
    }

    /**
     * Marks the fault this step instance is in as resolved and clears it.
     */
    public void resolveCurrFaultInfo(FaultStatus faultStatus) {
        FaultInfo faultInfo = getCurrFaultInfo();
        if (faultInfo == null) {
            return;
        }
        faultInfo.setFaultStatus(faultStatus);
        setCurrFaultInfo(null);
    }

    /**
     * @return true if the step may be retried after a failure: it has retries, and after its
     *         first failure some are left
     */
    public boolean canRetry() {
        if (getStep().getRetryMax() <= 0) {
            return false;
        }
        // Negative means the step has not failed yet, so its full retryMax is still available.
        // Zero means no retries are left.
        if (getNumPending() < 0) {
            return true;
        }
        return getNumPending() > 0;
    }

    // =======================================================================
    // Status
    // =======================================================================

    /**
     * Sets the status and the status change date.
     * @return the previous status
     */
    private StepInstStatus changeStatus(StepInstStatus newStatus) {
        StepInstStatus oldStatus = getStatusIntern();
        setStatusIntern(newStatus);
        setStatusChangeDate(TimeManagerFactory.get().getCurrentDate());
        return oldStatus;
    }

    /**
     * The step instance waits for pending fields.
     */
    public void setStatusPending() {
        if (getStatusIntern() != StepInstStatus.pendingCN) {
            changeStatus(StepInstStatus.pendingCN);
        }
    }

    /**
     * The pending fields are satisfied; the precondition is yet to hold.
     */
    public void setStatusPrecondFalse() {
        if (getStatusIntern() != StepInstStatus.precondFalseCN) {
            changeStatus(StepInstStatus.precondFalseCN);
        }
    }

    /**
     * The step failed and is retried later: on the first failure it gets the retries of its step,
     * and each time the date of its next retry.
     */
    public void setStatusRetrying() {
        // Only the first failure loads the retry count, because numPending is still negative then.
        // Later failures keep the count that is left; with a retryMax of 3 it starts at 3.
        if (getNumPending() < 0) {
            setNumPending(getStep().getRetryMax());
        }
        changeStatus(StepInstStatus.retryingCN);
        setWaitDate(StepInstPending.getRetryDate(this, TimeManagerFactory.get().getCurrentDate()));
    }

    /**
     * The main line of the step instance is done; it waits for what it still controls.
     */
    public void setStatusReturnPending() {
        // A repeat call changes nothing, so the waiting event is reported once per entry into
        // returnPending.
        if (getStatusIntern() == StepInstStatus.returnPendingCN) {
            return;
        }
        StepInstStatus oldStatus = changeStatus(StepInstStatus.returnPendingCN);
        setHasReturnPendingBeenCalled(true);
        reportWaiting(oldStatus);
    }

    private void reportWaiting(StepInstStatus oldStatus) {
        EventManager evtMgr = EventManagerFactory.get();
        if (evtMgr.hasConsumers(StepInstIsWaitingEvent.type)) {
            evtMgr.report(new StepInstIsWaitingEvent(this, oldStatus));
        }
    }

    /**
     * The step body returned without finishing the step instance: it waits for its return
     * (async outputs, a remote process, the cancellation of its root).
     */
    public void returnPending() {
        StepInstStatus status = getStatusIntern();
        // Only a started instance, or one already in returnPending, may return pending.
        if (status != StepInstStatus.startedCN && status != StepInstStatus.returnPendingCN) {
            log.error(Msg.def.get(164, toString(), String.valueOf(status)));
            throw ExceptionFactory.createIllegalStepInstStatus(this, StepInstStatus.startedCN);
        }
        LockPolicy.sgl.returnPending(this);
    }

    /**
     * Withdraws an available or started step instance: it becomes unavailable again, until it is
     * made available anew.
     */
    public void cancel() throws BpmOpFailedException {
        trcBef("cancel", this);
        ThreadFaultInfo.setCurrProcInstElem(this);
        // A server-assigned instance cannot be cancelled.
        if (isServerAssigned()) {
            throw new EpiIllegalStateException(Msg.def.get(362, toString(), getAssignee()));
        }
        LockPolicy.sgl.requireRootStatus(this, RootProcInstStatus.workableCN);
        StepInstStatus status = getStatusIntern();
        if (status != StepInstStatus.availableCN && status != StepInstStatus.startedCN) {
            throw ExceptionFactory.createIllegalStepInstStatus(this, StepInstStatus.availableCN);
        }
        LockPolicy.sgl.constrainStatusEqualsOrEarlierThan(this, StepInstStatus.startedCN);
        // Cancelling clears the in-flow bits, start date and worker, so the in flows must be
        // followed again before the instance is available anew.
        StepInstStatus oldStatus = changeStatus(StepInstStatus.unavailableCN);
        setInFlowBitVec(0);
        setStartDate(null);
        setWorker(null);
        EventManager evtMgr = EventManagerFactory.get();
        if (evtMgr.hasConsumers(StepInstIsUnavailableEvent.type)) {
            evtMgr.report(new StepInstIsUnavailableEvent(this, oldStatus));
        }
        trcAft("cancel", null);
    }

    // =======================================================================
    // Making available
    // =======================================================================

    /**
     * Makes available those of the step instances whose impediments are all gone (business
     * reason).
     * @param availStepInsts receives the step instances made available
     */
    static void makeAvail(List stepInstsToCheck, List availStepInsts)
        throws UnworkableProcInstElemException, BusProcExprException, BpmOpFailedException
    {
        makeAvailIntern(stepInstsToCheck, null, availStepInsts, AvailableReason.businessCN, new FinishInfo(),
                        null, false);
    }

    /**
     * As {@link #makeAvail}, not checking the in flows.
     */
    static void makeAvailIgnoringInFlows(List stepInstsToCheck, List availStepInsts)
        throws BusProcExprException, BpmOpFailedException
    {
        makeAvailIntern(stepInstsToCheck, null, availStepInsts, AvailableReason.businessCN, new FinishInfo(),
                        null, true);
    }

    /**
     * Makes available those of the step instances whose impediments are all gone.
     * @param stepInstsToCheck the step instances to check
     * @param rendsAtCompletion rendezvous that became ready; may be null
     * @param availStepInsts receives the step instances made available; may be null
     * @param availReason why they are checked
     */
    static void makeAvailIntern(List stepInstsToCheck, List rendsAtCompletion, List availStepInsts,
                                AvailableReason availReason, FinishInfo finishInfo)
        throws BpmOpFailedException
    {
        makeAvailIntern(stepInstsToCheck, rendsAtCompletion, availStepInsts, availReason, finishInfo, null, false);
    }

    private static void makeAvailIntern(List stepInstsToCheck, List rendsAtCompletion, List availStepInsts,
                                        AvailableReason availReason, FinishInfo finishInfo,
                                        StepInst prevStepInst, boolean ignoreInFlows)
        throws BpmOpFailedException
    {
        trcBef("makeAvailIntern", null, stepInstsToCheck, rendsAtCompletion, availStepInsts, availReason,
               finishInfo, prevStepInst, Boolean.valueOf(ignoreInFlows));
        if (stepInstsToCheck == null || stepInstsToCheck.isEmpty()) {
            return;
        }
        List avails = new ArrayList(stepInstsToCheck.size());
        List rends = rendsAtCompletion != null ? new ArrayList(rendsAtCompletion) : new ArrayList();
        // The loop walks a copy of fixed size, so additions to the caller's list during the loop
        // are not visited.
        List toCheck = new ArrayList(stepInstsToCheck);
        int num = toCheck.size();
        for (int s = 0; s < num; s++) {
            StepInst stepInst = (StepInst) toCheck.get(s);
            // An instance already made available, for example through a rendezvous of an earlier
            // entry, is not checked again.
            if (avails.contains(stepInst)) {
                continue;
            }
            ThreadFaultInfo.setCurrProcInstElem(stepInst);
            stepInst.makeAvailOne(availReason, finishInfo, ignoreInFlows, avails, rends);
        }
        if (availStepInsts != null) {
            availStepInsts.addAll(avails);
        }
        dispatchAvail(avails, rends, prevStepInst, availReason, finishInfo);
        trcAft("makeAvailIntern", null);
    }

    /**
     * Makes this step instance available, regardless of its in flows, dependencies, wait,
     * pending fields, precondition and rendezvous.
     */
    public void makeAvailIgnoringAllImpediments() throws BpmOpFailedException {
        ThreadFaultInfo.setCurrProcInstElem(this);
        StepInstStatus status = getStatusIntern();
        // Only a status before available can be forced. This path skips the root status check that
        // makeAvailOne makes.
        if (status.value >= StepInstStatus.availableCN.value) {
            throw ExceptionFactory.createIllegalStepInstStatus(this, StepInstStatus.prerendezvousCN);
        }
        FinishInfo finishInfo = new FinishInfo();
        List avails = new ArrayList(1);
        becomeAvailable(status, AvailableReason.businessIgnoreImpedimentsCN, finishInfo, avails);
        dispatchAvail(avails, new ArrayList(), null, AvailableReason.businessIgnoreImpedimentsCN, finishInfo);
    }

    /**
     * Takes this step instance through the statuses before availability as far as its
     * impediments allow.
     */
    private void makeAvailOne(AvailableReason availReason, FinishInfo finishInfo, boolean ignoreInFlows,
                              List avails, List rends)
        throws BpmOpFailedException
    {
        StepInstStatus status = getStatusIntern();
        // Statuses from available on are not rechecked; this relies on the value order of
        // StepInstStatus. A doubtful instance is also left alone.
        if (status.value >= StepInstStatus.availableCN.value || status == StepInstStatus.doubtfulCN) {
            return;
        }
        // A step instance of a suspended root waits for the resume; of a root that is no longer
        // workable it stays as it is.
        if (!InServerExecControllerCls.isWorkableOrCanHan(this)) {
            RootProcInstStatus rootStatus = getRootStatus();
            if (rootStatus == RootProcInstStatus.suspendedCN || rootStatus == RootProcInstStatus.suspendingCN) {
                setDoMakeAvailOnResume(true);
            }
            notAvail("root status " + rootStatus);
            return;
        }
        // The status before this pass is the one reported in the available event, not the last
        // intermediate stage.
        StepInstStatus oldStatus = status;
        Step step = getStep();
        try {
            // in flows
            if (status == StepInstStatus.flowExprFalseCN) {
                if (!ignoreInFlows && !isInFlowSatisfied()) {
                    notAvail("in flows " + Long.toBinaryString(getInFlowBitVec()));
                    return;
                }
                status = StepInstStatus.dependencyUnsatisfiedCN;
                changeStatus(status);
            }
            // dependencies
            if (status == StepInstStatus.dependencyUnsatisfiedCN) {
                // Pending prerequisites hold availability only when the lock policy allows
                // availability dependencies; otherwise they are passed over.
                if (getNumPendingPrereqs() > 0 && LockPolicy.sgl.allowAvailDependencies()) {
                    notAvail("pending prereqs " + getNumPendingPrereqs());
                    return;
                }
                status = StepInstStatus.waitingCN;
                changeStatus(status);
                reportWaiting(StepInstStatus.dependencyUnsatisfiedCN);
                clearReachedAlarms(status);
                triggerAlarms(AlarmTriggerOccurrence.stepInstWaitingCN);
                // The wait date is computed once, on entering waiting. Later passes only compare
                // it with the current time.
                if (step.hasWaitDuration()) {
                    setWaitDate(computeWaitDate(step));
                }
            }
            // wait duration
            if (status == StepInstStatus.waitingCN) {
                Date waitDate = getWaitDate();
                // A null wait date, or one not after now, lets the instance go on to pending.
                if (waitDate != null && waitDate.after(TimeManagerFactory.get().getCurrentDate())) {
                    notAvail("waiting until " + waitDate);
                    return;
                }
                setWaitDate(null);
                setStatusPending();
                status = StepInstStatus.pendingCN;
            }
            // pending fields
            if (status == StepInstStatus.pendingCN) {
                boolean isSatisfied = StepInstPending.checkPendingRequests(this, finishInfo);
                if (finishInfo.needTxn) {
                    LockPolicy.sgl.commitBeginAtMakeAvail(this, finishInfo);
                }
                if (!isSatisfied) {
                    notAvail("pending fields " + getNumPending());
                    return;
                }
                // The status is read back because checking the pending requests sets it.
                status = getStatusIntern();
            }
            // precondition
            if (status == StepInstStatus.precondFalseCN) {
                // A precondition evaluated at start is checked in startIntern, not here.
                if (!step.isEvaluatingPrecondAtStart() && hasPrecondition(step)) {
                    ProcExecutor pe = step.getParentProcess().getProcExecutor();
                    if (!pe.evalPreCondExpr(this)) {
                        notAvail("precondition");
                        return;
                    }
                }
                status = StepInstStatus.prerendezvousCN;
                changeStatus(status);
            }
            // rendezvous
            if (status == StepInstStatus.prerendezvousCN && getHasRendezvous()) {
                makeAvailAtRendezvous(oldStatus, availReason, finishInfo, avails, rends);
                // makeAvailAtRendezvous calls becomeAvailable itself, for this instance and the
                // others released with it.
                return;
            }
        }
        catch (BusProcExprException e) {
            throw ExceptionFactory.createBpmOpFailed(Msg.def.get(491, toString()), e, this);
        }
        becomeAvailable(oldStatus, availReason, finishInfo, avails);
    }

    /**
     * This step instance reached its rendezvous: it is available once all its rendezvous are,
     * together with the other step instances they then release.
     */
    private void makeAvailAtRendezvous(StepInstStatus oldStatus, AvailableReason availReason,
                                       FinishInfo finishInfo, List avails, List rends)
        throws BpmOpFailedException
    {
        List myRends = getRendezvous();
        int numR = myRends.size();
        for (int r = 0; r < numR; r++) {
            ((Rendezvous) myRends.get(r)).stepInstIsPreRendezIntern(this);
        }
        List toMakeAvail = new ArrayList();
        List rendsVisited = new ArrayList();
        BooleanHolder hasDelegateHolder = new BooleanHolder();
        if (!Rendezvous.isStepInstTransitivelyReady(this, this, getRootProcInst(), toMakeAvail,
                                                    new ArrayList(), rendsVisited, hasDelegateHolder)) {
            notAvail("rendezvous");
            return;
        }
        rends.addAll(rendsVisited);
        int num = toMakeAvail.size();
        for (int s = 0; s < num; s++) {
            StepInst si = (StepInst) toMakeAvail.get(s);
            if (!avails.contains(si)) {
                // Only this instance reports the status it had before this pass. The other
                // released instances report their current status.
                si.becomeAvailable(si == this ? oldStatus : si.getStatusIntern(), availReason, finishInfo, avails);
            }
        }
    }

    /**
     * The step instance is available: events, alarms, dependents; an iteration control iterates at
     * once, creating its children.
     */
    private void becomeAvailable(StepInstStatus oldStatus, AvailableReason availReason, FinishInfo finishInfo,
                                 List avails)
        throws BpmOpFailedException
    {
        // The commit comes before the status change because the status is read at this commit.
        LockPolicy.sgl.commitBeginAtMakeAvail(this, finishInfo);
        if (finishInfo.needTxn) {
            // The status is read at this commit, so it is changed only after it.
            LockPolicy.sgl.commitBegin(this, CommitReason.checkPrereqsCN);
            finishInfo.needTxn = false;
        }
        changeStatus(StepInstStatus.availableCN);
        setWaitDate(null);
        activateParentProcInsts();
        EventManager evtMgr = EventManagerFactory.get();
        if (evtMgr.hasConsumers(StepInstIsAvailableEvent.type)) {
            evtMgr.report(new StepInstIsAvailableEvent(this, oldStatus, availReason));
        }
        clearReachedAlarms(StepInstStatus.availableCN);
        triggerAlarms(AlarmTriggerOccurrence.stepInstAvailableCN);
        if (getHasDependents()) {
            checkDependents(StepInstStatus.availableCN, finishInfo);
        }
        // An iteration control is not added to avails, so it is never dispatched for running. Its
        // begin step instances are checked instead, with reason procInstCreated.
        if (this instanceof SubprocessStepInst) {
            // An iteration control is not run: it creates its children as it becomes available.
            List beginStepInsts = new ArrayList();
            try {
                ((SubprocessStepInst) this).addBeginStepInsts(beginStepInsts);
            }
            catch (BusProcNotFoundException e) {
                throw ExceptionFactory.createBpmOpFailed(Msg.def.get(491, toString()), e, this);
            }
            makeAvailIntern(beginStepInsts, null, null, AvailableReason.procInstCreatedCN, finishInfo);
            return;
        }
        avails.add(this);
    }

    /**
     * The process instances containing this step instance that are not active yet become active,
     * the outermost first.
     */
    private void activateParentProcInsts() {
        List inactives = new ArrayList(2);
        // The loop collects the ancestors that are still new and stops at the first one that is
        // not. Example: with a new parent and a new grandparent, the list is [parent,
        // grandparent], and the grandparent is activated first.
        for (ProcInst p = getParentProcInst(); p != null && p.getStatus() == ProcInstStatus.newCN;
             p = p.getParentProcInst()) {
            inactives.add(p);
        }
        if (inactives.isEmpty()) {
            return;
        }
        EventManager evtMgr = EventManagerFactory.get();
        boolean hasListener = evtMgr.hasConsumers(ProcInstIsActiveEvent.type);
        boolean hasLegacyListener = ConfigCls.getBpaEventCompatibility() && evtMgr.hasConsumers(CaseBeginEvent.type);
        Date now = TimeManagerFactory.get().getCurrentDate();
        for (int i = inactives.size() - 1; i >= 0; i--) {
            ProcInst p = (ProcInst) inactives.get(i);
            // Events are built before the status changes, so they carry the status the process
            // instance had before activation, which is new.
            ProcInstIsActiveEvent evt = hasListener ? new ProcInstIsActiveEvent(p, p.getStatus()) : null;
            CaseBeginEvent legacyEvt = hasLegacyListener ? new CaseBeginEvent(p, p.getBeginStepInst()) : null;
            p.setStatusIntern(ProcInstStatus.activeCN);
            p.setActivationDate(now);
            if (evt != null) {
                evtMgr.report(evt);
            }
            if (legacyEvt != null) {
                evtMgr.report(legacyEvt);
            }
        }
    }

    /**
     * Reports the step instances made available and hands those assigned to the server to the
     * in-server execution controller.
     */
    private static void dispatchAvail(List avails, List rends, StepInst prevStepInst, AvailableReason availReason,
                                      FinishInfo finishInfo)
    {
        if (avails.isEmpty()) {
            return;
        }
        List serverStepInsts = new ArrayList(avails.size());
        List jmsStepInsts = new ArrayList(0);
        int num = avails.size();
        for (int s = 0; s < num; s++) {
            StepInst stepInst = (StepInst) avails.get(s);
            if (stepInst.isServerLocalAssigned()) {
                serverStepInsts.add(stepInst);
            }
            else if (stepInst.isServerRemoteAssigned()) {
                jmsStepInsts.add(stepInst);
            }
        }
        EventManager evtMgr = EventManagerFactory.get();
        StepInstsAvailableEvent evt = null;
        // The event is built even without consumers when remote-assigned step instances exist,
        // because the controller receives it with them.
        if (evtMgr.hasConsumers(StepInstsAvailableEvent.type) || !jmsStepInsts.isEmpty()) {
            // A previous step instance is reported only with reason prevFinished. prevFinished
            // without one is reported as business.
            StepInst prev = availReason == AvailableReason.prevFinishedCN ? prevStepInst : null;
            AvailableReason reason = (availReason == AvailableReason.prevFinishedCN && prev == null)
                ? AvailableReason.businessCN : availReason;
            evt = new StepInstsAvailableEvent((StepInst[]) avails.toArray(new StepInst[num]),
                                              (Rendezvous[]) rends.toArray(new Rendezvous[rends.size()]),
                                              prev, reason);
            if (evtMgr.hasConsumers(StepInstsAvailableEvent.type)) {
                evtMgr.report(evt);
            }
        }
        if (serverStepInsts.isEmpty() && jmsStepInsts.isEmpty()) {
            return;
        }
        // With no execution controller set, server-assigned step instances are reported but stay
        // available without being run.
        if (!InServerExecControllerFactory.isSet()) {
            return;
        }
        InServerExecController controller = InServerExecControllerFactory.get();
        if (!serverStepInsts.isEmpty()) {
            controller.processAvailableStepInsts(serverStepInsts, availReason);
        }
        if (!jmsStepInsts.isEmpty()) {
            controller.processAvailableJmsStepInsts(jmsStepInsts, evt);
        }
    }

    private Date computeWaitDate(Step step) {
        Date referenceDate;
        // The wait is measured from the creation of the root process instance, or else from now.
        if (step.getWaitStartType() == TimeStartType.rootProcInstCreationCN) {
            referenceDate = getRootProcInst().getCreationDate();
        }
        else {
            referenceDate = TimeManagerFactory.get().getCurrentDate();
        }
        BizCalendar calendar = null;
        if (step.getTimeType() == TimeType.businessCN) {
            calendar = getParentProcInst().getNonNullCalendar();
        }
        Date waitDate = TimeCalculatorFactory.get().getStepInstWaitDate(this, referenceDate, calendar);
        // A step with a wait duration must yield a wait date; null is an illegal state.
        if (waitDate == null) {
            throw new EpiIllegalStateException(Msg.def.get(354, step.toString(), toString()));
        }
        return waitDate;
    }

    private static boolean hasPrecondition(Step step) {
        String precondExpr = step.getPreconditionExpr();
        return precondExpr != null && precondExpr.length() > 0;
    }

    private void notAvail(String why) {
        if (logAvailFail && log.canLogDebug()) {
            log.debug("NotAv: " + toString() + " status=" + getStatusIntern() + " " + why);
        }
    }

    /**
     * @return the date until which this step instance waits
     */
    public Date getWaitTime() {
        return getWaitDate();
    }

    // =======================================================================
    // Dependencies
    // =======================================================================

    /**
     * The dependencies of which this step instance is the prerequisite and whose trigger status
     * it reached become ready: their dependents are made available, or finished.
     */
    private void checkDependents(StepInstStatus reachedStatus, FinishInfo finishInfo) throws BpmOpFailedException {
        LockPolicy.sgl.commitBegin(this, CommitReason.checkDependentsCN);
        List deps = new ArrayList(getDependents());
        ProcInst rootProcInst = getRootProcInst();
        List toMakeAvail = new ArrayList();
        List toFinish = new ArrayList();
        int num = deps.size();
        for (int d = 0; d < num; d++) {
            Dependency dep = (Dependency) deps.get(d);
            // The root is locked with the dependency, then the dependency with the dependent's
            // root, before the dependency is read or changed.
            LockerFactory.get().lock(rootProcInst, dep, MultiLockReason.dependencyCN);
            // A dependency that is already ready is skipped, so each prerequisite is counted
            // against its dependent only once.
            if (dep.isReadyAtr() || !dep.evalIsReadyIntern(reachedStatus)) {
                continue;
            }
            StepInst depStepInst = dep.getDependentStepInst();
            LockerFactory.get().lock(dep, depStepInst.getRootProcInst(), MultiLockReason.dependencyCN);
            if (dep.getDependentStatus() == StepInstStatus.availableCN) {
                // Under "or" logic the first ready prerequisite suffices.
                if (!LockPolicy.sgl.isOrDependency(depStepInst) || depStepInst.getNumPendingPrereqs() > 0) {
                    LockPolicy.sgl.incrNumPendingPrereqs(depStepInst, finishInfo, -1);
                }
                // Only a dependent already at dependencyUnsatisfied goes on. One still at
                // flowExprFalse waits for its in flows and is checked when they arrive.
                if (depStepInst.getNumPendingPrereqs() <= 0
                    && depStepInst.getStatusIntern() == StepInstStatus.dependencyUnsatisfiedCN) {
                    toMakeAvail.add(depStepInst);
                }
            }
            else {
                // A dependency whose dependent status is finished holds the dependent's control
                // count (see initControlCount), not its availability.
                LockPolicy.sgl.decrControlCount(depStepInst, finishInfo);
                if (depStepInst.getStatusIntern() == StepInstStatus.returnPendingCN
                    && depStepInst.getControlCount() <= 0) {
                    toFinish.add(depStepInst);
                }
            }
        }
        if (finishInfo.needTxn) {
            LockPolicy.sgl.commitBegin(this, CommitReason.checkPrereqsCN);
        }
        // A dependent the commit's check took to dependencyUnsatisfied with no prerequisite
        // pending goes on as well.
        List checks = finishInfo.getCheckInFlowsDepsSatisfiedList();
        for (int c = 0; c < checks.size(); c++) {
            CheckInFlowsDepsSatisfied check = (CheckInFlowsDepsSatisfied) checks.get(c);
            if (check.isDoMakeStatusWaiting() && !toMakeAvail.contains(check.getStepInst())) {
                toMakeAvail.add(check.getStepInst());
            }
        }
        // Dependents are made available before the finish dependents are finished.
        makeAvailIntern(toMakeAvail, null, null, AvailableReason.prevFinishedCN, finishInfo, this, false);
        finishIfControlCountOk(toFinish, finishInfo, new ArrayList());
    }

    // =======================================================================
    // Alarms
    // =======================================================================

    /**
     * The alarms this step instance triggers on the occurrence get their due dates.
     */
    private void triggerAlarms(AlarmTriggerOccurrence occurrence) {
        if (!getTriggersAlarms()) {
            return;
        }
        List alarmInsts = getAlarmInstsTriggeredByMe();
        Date now = TimeManagerFactory.get().getCurrentDate();
        int num = alarmInsts == null ? 0 : alarmInsts.size();
        for (int a = 0; a < num; a++) {
            AlarmInst alarmInst = (AlarmInst) alarmInsts.get(a);
            Alarm alarm = alarmInst.getAlarm();
            // Only alarms whose trigger occurrence is the one reached get a due date.
            if (alarm != null && alarm.getTriggerOccurrence() == occurrence) {
                alarmInst.computeDueDate(alarm, now);
            }
        }
    }

    /**
     * The alarms targeting this step instance whose target status it reached no longer expire.
     */
    private void clearReachedAlarms(StepInstStatus reachedStatus) {
        if (!getTargetedByAlarms()) {
            return;
        }
        List alarmInsts = getAlarmInstsTargetingMe();
        int num = alarmInsts == null ? 0 : alarmInsts.size();
        for (int a = 0; a < num; a++) {
            AlarmInst alarmInst = (AlarmInst) alarmInsts.get(a);
            // An alarm instance without a due date is not running and is skipped.
            if (alarmInst.getDueDate() == null) {
                continue;
            }
            Alarm alarm = alarmInst.getAlarm();
            StepInstStatus targetStatus = alarm == null
                ? StepInstStatus.finishedCN
                : Alarm.getStepInstStatusFromTargetOccurrence(alarm.getTargetOccurrence());
            // Statuses compare by value, so reaching a later status also clears earlier targets.
            // Example: an alarm targeting started is cleared when finished is reached.
            if (reachedStatus.value >= targetStatus.value) {
                alarmInst.setDueDate(null);
            }
        }
    }

    // =======================================================================
    // Starting and running
    // =======================================================================

    /**
     * Starts this available step instance for the current user.
     */
    public void start() throws BpmOpFailedException {
        trcBef("start", this);
        LockPolicy.sgl.requireRootStatus(this, RootProcInstStatus.workableCN);
        // start sets the current principal as worker even if one was set; startIntern sets it only
        // when none is set.
        setWorker(EpiSessionContext.getCurrentSession().getPrincipalName());
        startIntern(StartReason.otherCN);
        trcAft("start", null);
    }

    /**
     * Starts this step instance: it must be available (or retrying); with a precondition
     * evaluated at start, the precondition must hold.
     * @throws PreconditionFailedException if the precondition does not hold
     */
    public void startIntern(StartReason startReason) throws PreconditionFailedException {
        trcBef("startIntern", this, startReason);
        ThreadFaultInfo.setCurrProcInstElem(this);
        StepInstStatus oldStatus = getStatusIntern();
        // Retrying is also a valid status for starting, so a failed step can be started again.
        if (oldStatus != StepInstStatus.availableCN && oldStatus != StepInstStatus.retryingCN) {
            throw ExceptionFactory.createIllegalStepInstStatus(this, StepInstStatus.availableCN);
        }
        Step step = getStep();
        if (step.isEvaluatingPrecondAtStart() && hasPrecondition(step)) {
            ProcExecutor pe = step.getParentProcess().getProcExecutor();
            if (!pe.evalPreCondExpr(this)) {
                throw ExceptionFactory.createPreconditionFailed(this);
            }
        }
        changeStatus(StepInstStatus.startedCN);
        // The start date is exactly the status change date of started.
        setStartDate(getStatusChangeDate());
        setWaitDate(null);
        setCommitter(Committer.get());
        if (getWorker() == null) {
            setWorker(EpiSessionContext.getCurrentSession().getPrincipalName());
        }
        EventManager evtMgr = EventManagerFactory.get();
        if (evtMgr.hasConsumers(StepInstIsStartedEvent.type)) {
            evtMgr.report(new StepInstIsStartedEvent(this, oldStatus));
        }
        // The start is committed after the started event is reported.
        LockPolicy.sgl.commitBeginAtStart(this, startReason);
        clearReachedAlarms(StepInstStatus.startedCN);
        triggerAlarms(AlarmTriggerOccurrence.stepInstStartedCN);
        trcAft("startIntern", null);
    }

    /**
     * Runs the body of this started step instance. A body that leaves the step started is
     * finished here, except for steps that wait for a user (show page) or are not run (unverified).
     * A failure goes to the fault resolution; unless the step is retried it is thrown on.
     */
    public void runOne() throws BpmOpFailedException {
        trcBef("runOne", this);
        ThreadFaultInfo.setCurrProcInstElem(this);
        Step step = getStep();
        ProcExecutor pe = step.getParentProcess().getProcExecutor();
        try {
            if (getStatusIntern() != StepInstStatus.startedCN) {
                throw ExceptionFactory.createIllegalStepInstStatus(this, StepInstStatus.startedCN);
            }
            if (step.isRunInJ2eeTxn()) {
                LockPolicy.sgl.beginJ2eeTxnBindToEpiTxn(this);
            }
            pe.evalPreExpr(this);
            pe.runStepImplExpr(this);
            StepType type = step.getType();
            // The body may itself have finished the instance or sent it to returnPending. Only an
            // instance still started is finished here.
            if (getStatusIntern() == StepInstStatus.startedCN
                && type != StepType.showpageCN && type != StepType.unverifiedCN) {
                ProcExecutor.lockIfNeeded(this);
                // canDoCommit tells unlockIfNeeded whether mainLineFinish completed.
                boolean canDoCommit = false;
                try {
                    mainLineFinish(null, null);
                    canDoCommit = true;
                }
                finally {
                    ProcExecutor.unlockIfNeeded(this, canDoCommit);
                }
            }
        }
        catch (SimulateCrashError e) {
            throw e;
        }
        catch (Throwable t) {
            // When the fault resolution keeps the step, for example to retry it, the failure is
            // only logged and runOne returns normally.
            boolean doRethrow = FaultInfo.resolveRunFault(this, t, false);
            if (doRethrow) {
                if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                }
                if (t instanceof Error) {
                    throw (Error) t;
                }
                if (t instanceof BpmOpFailedException) {
                    throw (BpmOpFailedException) t;
                }
                throw new BpmOpFailedException(Msg.def.get(448, toString()), t, getId());
            }
            log.error(Msg.def.get(271, toString()), t);
        }
        trcAft("runOne", null);
    }

    // =======================================================================
    // Finishing
    // =======================================================================

    /**
     * Finishes this started step instance, from its body: at once, or after what it still
     * controls.
     */
    public void finish() throws BpmOpFailedException {
        StepInstStatus status = getStatusIntern();
        if (status != StepInstStatus.startedCN && status != StepInstStatus.returnPendingCN) {
            throw ExceptionFactory.createIllegalStepInstStatus(this, StepInstStatus.startedCN);
        }
        mainLineFinish(null, null);
    }

    /**
     * Finishes this started step instance with the inputs of its user: a show page proceeds with
     * them, a service step takes them as its outputs.
     */
    public void finishStepInst(Map inParams) throws BpmOpFailedException {
        trcBef("finishStepInst", this, inParams);
        ThreadFaultInfo.setCurrProcInstElem(this);
        StepInstStatus status = getStatusIntern();
        if (status != StepInstStatus.startedCN && status != StepInstStatus.returnPendingCN) {
            throw ExceptionFactory.createIllegalStepInstStatus(this, StepInstStatus.startedCN);
        }
        // A status this transaction set to started (a force finish) can't be checked against the row.
        if (status != StepInstStatus.startedCN || !Arrays.asList(getModifiedAttributes()).contains(statusAtrCN)) {
            LockPolicy.sgl.constrainStatusEqualsTo(this, status);
        }
        if (inParams != null && !inParams.isEmpty()) {
            ProcExecutor pe = getStep().getParentProcess().getProcExecutor();
            pe.applyProceedContextMap(this, inParams);
            pe.applyOutputReturnMap(this, inParams);
        }
        // the next step to run is kept for the caller's thread
        InServerExecControllerCls.makeSlotToRunStepInstInThisThread();
        mainLineFinish(null, null);
        trcAft("finishStepInst", null);
    }

    /**
     * Finishes this step instance whatever its status and what it controls.
     */
    public void finishIgnoreStatus() throws BpmOpFailedException {
        ThreadFaultInfo.setCurrProcInstElem(this);
        if (getStatusIntern() == StepInstStatus.finishedCN) {
            return;
        }
        // The count is zeroed so that finishIntern finishes the instance instead of parking it.
        setControlCount(0);
        finishIntern(null, null);
    }

    /**
     * The main line of this step instance (its body) is done: it finishes, unless it still
     * controls something; then it waits in returnPending.
     * @param inParams unused, kept for the callers passing null
     * @param alreadySeenRends rendezvous already handled by a finish in progress; may be null
     */
    public void mainLineFinish(Map inParams, Set alreadySeenRends) throws BpmOpFailedException {
        trcBef("mainLineFinish", this, inParams, alreadySeenRends);
        FinishInfo finishInfo = new FinishInfo();
        mainLinePrepareToFinish(getStep(), finishInfo);
        // A positive count means the instance still controls something; the last of it finishes
        // the instance later.
        if (getControlCount() > 0) {
            LockPolicy.sgl.returnPending(this);
        }
        else {
            finishIntern(inParams, alreadySeenRends);
        }
        trcAft("mainLineFinish", null);
    }

    /**
     * The main line of this step instance is done: the async outputs not returned yet now hold
     * its finish.
     */
    public void mainLinePrepareToFinish(Step step, FinishInfo finishInfo) {
        if (getStatusIntern() == StepInstStatus.startedCN) {
            String outstanding = getOutstandingAsyncRanks();
            // A step that does not allow async return, or has nothing outstanding, falls through
            // and reads the control count at update instead.
            if (outstanding.length() > 0 && step.getAllowsAsyncReturn()) {
                // Raised once (an optimistic returnPending leaves the status started) and written
                // as raised, not read back, so the count held is committed.
                if (!getHasReturnPendingBeenCalled()) {
                    // Example: with three async outputs and "A" returned early, the count goes up
                    // by 2. Each of the outputs B and C releases one count when it returns.
                    LockPolicy.sgl.incrControlCount(this, outstanding.length());
                }
                return;
            }
        }
        // The control count is read at update here, before mainLineFinish tests it to choose
        // between finishing and returnPending.
        LockPolicy.sgl.readAtrsAtUpdate(this, new Attribute[] { controlCountAtrCN });
    }

    /**
     * Finishes those of the step instances that no longer control anything (an ad hoc control
     * also only once it allows no more ad hoc creation); the others wait in returnPending.
     * @param finished receives the step instances finished
     */
    public void finishIfControlCountOk(List maybeFinisheds, FinishInfo finishInfo, List finished)
        throws BpmOpFailedException
    {
        List toCheck = new ArrayList(maybeFinisheds);
        int num = toCheck.size();
        for (int s = 0; s < num; s++) {
            StepInst stepInst = (StepInst) toCheck.get(s);
            if (stepInst.getStatusIntern() == StepInstStatus.finishedCN) {
                continue;
            }
            // An ad hoc control is also held while it still allows ad hoc creation.
            boolean isHeld = stepInst.getControlCount() > 0
                || (stepInst instanceof AdHocControl && ((AdHocControl) stepInst).getAllowCreate() > 0);
            if (isHeld) {
                // Only a started instance is moved to returnPending; one already waiting is left
                // as it is.
                if (stepInst.getStatusIntern() == StepInstStatus.startedCN) {
                    LockPolicy.sgl.returnPending(stepInst);
                }
                continue;
            }
            stepInst.finishIntern(null, null);
            finished.add(stepInst);
        }
    }

    /**
     * Finishes this step instance: its status, events, alarms, dependents and rendezvous; the
     * step instances its taken out flows lead to are made available; the process instances it
     * ends are concluded, and with them iteration controls.
     * @param inParams unused, kept for the callers passing null
     * @param alreadySeenRends rendezvous already handled by a finish in progress; may be null
     */
    public void finishIntern(Map inParams, Set alreadySeenRends) throws BpmOpFailedException {
        trcBef("finishIntern", this, inParams, alreadySeenRends);
        ThreadFaultInfo.setCurrProcInstElem(this);
        // Finishing twice is an error. finishIfControlCountOk skips finished instances before
        // calling this.
        if (getStatusIntern() == StepInstStatus.finishedCN) {
            throw ExceptionFactory.createIllegalStepInstStatus(this, StepInstStatus.returnPendingCN);
        }
        // A positive control count parks the instance: started goes to returnPending, and
        // returnPending stays as it is.
        if (getControlCount() > 0) {
            // Still controlling something: the last of it finishes this step instance.
            if (getStatusIntern() == StepInstStatus.startedCN) {
                LockPolicy.sgl.returnPending(this);
            }
            trcAft("finishIntern", null);
            return;
        }
        FinishInfo finishInfo = new FinishInfo();
        // One set is shared through the nested finishes, so a rendezvous is handled only once per
        // finish.
        if (alreadySeenRends == null) {
            alreadySeenRends = new HashSet();
        }
        List maybeAvails = new ArrayList();
        List maybeFinisheds = new ArrayList();
        List offRampAdHocs = new ArrayList();
        List completedProcInsts = new ArrayList();
        try {
            finishOne(finishInfo, alreadySeenRends, maybeAvails, maybeFinisheds, offRampAdHocs,
                      completedProcInsts);
        }
        catch (DataManagerException e) {
            throw ExceptionFactory.createBpmOpFailed(Msg.def.get(448, toString()), e, this);
        }
        // The pending commit comes before completed roots are reported and the successors run.
        if (finishInfo.needTxn) {
            LockPolicy.sgl.commitBegin(this, CommitReason.readPostDecrControlCountCN);
        }
        if (!offRampAdHocs.isEmpty()) {
            AdHocControl.preventAdHocCreationOnCol(this, offRampAdHocs);
        }
        int numC = completedProcInsts.size();
        for (int c = 0; c < numC; c++) {
            ((ProcInst) completedProcInsts.get(c)).fireRootProcInstIsCompleteEvent();
        }
        // Parked instances are finished before the nexts are made available.
        finishIfControlCountOk(maybeFinisheds, finishInfo, new ArrayList());
        try {
            makeAvailIntern(maybeAvails, null, null, AvailableReason.prevFinishedCN, finishInfo, this, false);
        }
        catch (BpmOpFailedException e) {
            throw ExceptionFactory.createBpmOpFailed(Msg.def.get(492, toString()), e, this);
        }
        if (hasAdHocPriorOfNexts()) {
            AdHocControl.preventAdHocCreationOnPriorsOfNexts(this);
        }
        trcAft("finishIntern", null);
    }

    private void finishOne(FinishInfo finishInfo, Set alreadySeenRends, List maybeAvails, List maybeFinisheds,
                           List offRampAdHocs, List completedProcInsts)
        throws BpmOpFailedException
    {
        Step step = getStep();
        ProcExecutor pe = step.getParentProcess().getProcExecutor();
        LockPolicy.sgl.constrainFinish(this);
        pe.evalPostExpr(this);

        // The status changes only after the post expression has run, so that expression still sees
        // the status before finished.
        StepInstStatus oldStatus = changeStatus(StepInstStatus.finishedCN);
        // An instance finished without ever being started gets its finish date as its start date.
        if (getStartDate() == null) {
            setStartDate(getStatusChangeDate());
        }
        setWaitDate(null);
        EventManager evtMgr = EventManagerFactory.get();
        if (evtMgr.hasConsumers(StepInstIsFinishedEvent.type)) {
            evtMgr.report(new StepInstIsFinishedEvent(this, oldStatus));
        }
        clearReachedAlarms(StepInstStatus.finishedCN);
        triggerAlarms(AlarmTriggerOccurrence.stepInstFinishedCN);
        reportForecastRun(step);

        if (getHasDependents()) {
            checkDependents(StepInstStatus.finishedCN, finishInfo);
        }
        if (getHasRendezvous()) {
            Rendezvous.stepInstFinished(this, alreadySeenRends);
        }
        // Out flows are followed before the parents conclude, so maybeAvails holds the nexts of
        // this level first.
        followOutFlows(finishInfo, maybeAvails);
        if (step.isEndStep()) {
            concludeParents(finishInfo, alreadySeenRends, maybeAvails, maybeFinisheds, offRampAdHocs,
                            completedProcInsts);
        }
        LockPolicyPessimistic.processCommitBeforeSuccessorRuns(this);
        // A checkpoint step commits after finishing.
        if (step.isCheckpoint()) {
            LockPolicy.sgl.commitBegin(this, CommitReason.readPostIncrInFlowBitsCN);
        }
    }

    /**
     * Follows the taken out flows of the out-flow step: the step instance each leads to gets the
     * in flow, and is a candidate to be made available.
     */
    private void followOutFlows(FinishInfo finishInfo, List maybeAvails) throws BpmOpFailedException {
        Step outFlowStep = getOutFlowStep();
        Flow[] outFlows = outFlowStep.getOutFlows();
        if (outFlows.length == 0) {
            return;
        }
        ProcInst outFlowProcInstParent = getOutFlowProcInstParent();
        // The decision of an if/else group is evaluated once per finish, so all flows of the group
        // agree. Example: a decision of 1 takes the flow of rank 1 and skips ranks 0 and 2.
        Map decisions = new HashMap();
        CreateInfo createInfo = null;
        try {
            for (int f = 0; f < outFlows.length; f++) {
                Flow flow = outFlows[f];
                if (!isTaken(flow, decisions)) {
                    continue;
                }
                LockPolicy.sgl.setOutFlowBitTrue(this, flow);
                // The create info is made only once some flow is taken. Finishing without taking
                // any flow creates nothing.
                if (createInfo == null) {
                    createInfo = CreateInfo.create(outFlowProcInstParent, null, null);
                    createInfo.setDynamicInstantiation(outFlowProcInstParent.isDynamicInstantiation());
                }
                StepInst next = getOrCreateNext(flow, outFlowProcInstParent, createInfo);
                if (next == null) {
                    continue;
                }
                // Entering a non-iterated subprocess: its process instances get their contexts.
                if (next.getParentProcInst() != outFlowProcInstParent && next.getInFlowBitVec() == 0) {
                    outFlowProcInstParent.doRootContextMapping(next, null, null);
                }
                LockPolicy.sgl.incrInFlowBit(next, flow, finishInfo);
                if (!maybeAvails.contains(next)) {
                    maybeAvails.add(next);
                }
            }
            if (createInfo != null) {
                // The instances queued while following the flows are created once, after all taken
                // flows are handled.
                createInfo.doNextStackCreates();
            }
        }
        catch (BusProcNotFoundException e) {
            throw ExceptionFactory.createBpmOpFailed(Msg.def.get(492, toString()), e, this);
        }
        if (finishInfo.needTxn) {
            LockPolicy.sgl.commitBegin(this, CommitReason.readPostIncrInFlowBitsCN);
        }
    }

    /**
     * Of the flows of an if/else group, only the one the decision of the group chose is taken;
     * another flow is taken if its condition holds.
     */
    private boolean isTaken(Flow flow, Map decisions) throws BusProcExprException {
        int group = flow.getIfElseGroupNumber();
        if (group < 0) {
            return evalFlowCond(flow);
        }
        Integer key = Integer.valueOf(group);
        Integer chosen = (Integer) decisions.get(key);
        if (chosen == null) {
            ProcExecutor pe = flow.getFromStep().getParentProcess().getProcExecutor();
            chosen = Integer.valueOf(pe.evalDecision(this, flow));
            decisions.put(key, chosen);
        }
        return chosen.intValue() == flow.getIfElseGroupRank();
    }

    /**
     * The step instance the flow leads to. A step instance of its to step that still collects its
     * in flows is joined; otherwise the instantiation policy gives it: the one instantiated with
     * the process (static), which is reset when it ran before (a loop), or a new one (dynamic).
     */
    private StepInst getOrCreateNext(Flow flow, ProcInst outFlowProcInstParent, CreateInfo createInfo)
        throws BpmOpFailedException, BusProcNotFoundException
    {
        Step toStep = flow.getToStep();
        // A known next that is still at flowExprFalse collects in flows and is joined by this
        // flow.
        StepInst next = getStepInstFromSimpleNexts(getSimpleNexts(), toStep);
        if (next == null && outFlowProcInstParent.isDynamicInstantiation()) {
            // another in flow may have created it already
            List candidates = getNeighbors(outFlowProcInstParent, new Step[] { toStep }, "begin");
            StepInst latest = latest(candidates, toStep, true);
            // Under dynamic instantiation, another in flow may already have created the next
            // instance. The latest one still at flowExprFalse is joined and linked as a next.
            if (latest != null && latest.getStatusIntern() == StepInstStatus.flowExprFalseCN) {
                next = latest;
                connectToStepInst(next);
            }
        }
        if (next != null && next.getStatusIntern() == StepInstStatus.flowExprFalseCN) {
            return next;
        }
        if (outFlowProcInstParent.isDynamicInstantiation()) {
            // Around a merge, the commits save this instance before a shared next is created and
            // save the next right after.
            if (toStep.isMerge()) {
                LockPolicy.sgl.commitBegin(this, CommitReason.savePrevOfAlterableNextCN);
            }
            next = outFlowProcInstParent.getInstantiationPolicy().getOrCreateNextStepInst(this, flow,
                                                                                          outFlowProcInstParent, createInfo);
            if (toStep.isMerge()) {
                LockPolicy.sgl.commitBegin(next, CommitReason.createAlterableNextCN);
            }
            return next;
        }
        next = outFlowProcInstParent.getInstantiationPolicy().getOrCreateNextStepInst(this, flow,
                                                                                      outFlowProcInstParent, createInfo);
        // Under static instantiation, the instance of the process is reused. One that already left
        // flowExprFalse ran before and is reset to go round the loop.
        if (next != null && next.getStatusIntern() != StepInstStatus.flowExprFalseCN) {
            next.resetForLoop();
        }
        return next;
    }

    /**
     * A step instance that already ran is taken round a loop: it is unavailable again, with no in
     * flows followed yet.
     */
    private void resetForLoop() {
        // numPending goes back to -1, so pending fields are checked again and retries are counted
        // afresh. cleanForRerun comes last and sets the control count anew.
        changeStatus(StepInstStatus.flowExprFalseCN);
        setInFlowBitVec(0);
        setOutFlowBitVec(0);
        setNumPending(-1);
        setStartDate(null);
        setWaitDate(null);
        cleanForRerun();
    }

    /**
     * This step instance ends its process instance: it concludes, and so do the process
     * instances whose non-iterated subprocess steps end; a completed child of an iteration makes
     * its iteration control go on.
     */
    private void concludeParents(FinishInfo finishInfo, Set alreadySeenRends, List maybeAvails,
                                 List maybeFinisheds, List offRampAdHocs, List completedProcInsts)
        throws BpmOpFailedException
    {
        Step step = getStep();
        ProcInst procInst = getParentProcInst();
        try {
            // The loop climbs only while the step is an end step. It stops when a conclusion
            // completes nothing, at an iteration child, or at the root.
            while (procInst != null && step.isEndStep()) {
                // A root process instance whose process is an attacher when root releases a count
                // before it concludes.
                if (procInst.getParentProcInst() == null && procInst.getBusProc().isAttacherWhenRoot()) {
                    LockPolicy.sgl.decrControlCount(procInst, finishInfo);
                }
                int numCompleted = completedProcInsts.size();
                procInst.concludeIfControlCountOk(maybeAvails, alreadySeenRends, offRampAdHocs, completedProcInsts);
                // No newly completed process instance means this level did not conclude, so the
                // enclosing ones cannot either.
                if (completedProcInsts.size() == numCompleted) {
                    break;
                }
                SubprocessStepInst iterCtl = procInst.getSubprocessStepInst();
                // A child of an iteration hands over to its control, which decides whether the
                // iteration goes on. The climb stops here.
                if (iterCtl != null) {
                    iterCtl.doNext(maybeAvails, maybeFinisheds, finishInfo);
                    break;
                }
                SubprocessStep subStep = procInst.getSubprocessStep();
                if (subStep == null) {
                    break;
                }
                step = subStep;
                procInst = procInst.getParentProcInst();
            }
        }
        catch (BusProcNotFoundException e) {
            throw ExceptionFactory.createBpmOpFailed(Msg.def.get(448, toString()), e, this);
        }
    }

    /**
     * Reports that the forecast of the root process instance is to be run again: after every
     * step, or after the milestones of a milestone forecast, or after a step asking for it.
     */
    private void reportForecastRun(Step step) {
        EventManager evtMgr = EventManagerFactory.get();
        if (!evtMgr.hasConsumers(ForecastRunEvent.type)) {
            return;
        }
        ProcInst rootProcInst = getRootProcInst();
        ForecastType forecastType = rootProcInst.getBusProc().getForecastType();
        // The forecast runs again after a step asking for it, after every step, or only after
        // milestones, depending on the forecast type.
        if (step.isReforecast()
            || forecastType == ForecastType.everyStepCN
            || (forecastType == ForecastType.milestoneCN && step.isMilestone())) {
            evtMgr.report(new ForecastRunEvent(rootProcInst));
        }
    }

    /**
     * @return true if an ad hoc step is another prior of a step the out flows of the step lead to
     */
    private boolean hasAdHocPriorOfNexts() {
        Flow[] outFlows = getStep().getOutFlows();
        for (int o = 0; o < outFlows.length; o++) {
            Flow[] inFlows = outFlows[o].getToStep().getInFlows();
            for (int i = 0; i < inFlows.length; i++) {
                // An ad hoc step feeding any step that this step leads to must stop ad hoc
                // creation once this step finishes.
                if (inFlows[i].getFromStep().getIterType() == IterationType.adHocCN) {
                    return true;
                }
            }
        }
        return false;
    }

    // =======================================================================
    // Async returns
    // =======================================================================

    /**
     * Takes the async outputs returned to this service step instance: they are recorded and
     * mapped, and release the finish they hold.
     * @param checkDelay true to delay outputs returned before the step instance waits for them
     * @param isSyncReturn true if the outputs were returned while the service was called, the
     *        main line of the step instance being done with them
     * @return true if this step instance finished
     */
    public boolean finishAsyncIntern(Map asyncOutputs, boolean checkDelay, boolean isSyncReturn)
        throws BpmOpFailedException
    {
        trcBef("finishAsyncIntern", this, asyncOutputs, Boolean.valueOf(checkDelay), Boolean.valueOf(isSyncReturn));
        ThreadFaultInfo.setCurrProcInstElem(this);
        // A delayed return changes nothing and reports the step instance as not finished.
        if (checkDelay && AsyncReturnUtil.didDelayAsyncReturn(this, asyncOutputs, null, null, true)) {
            trcAft("finishAsyncIntern", Boolean.FALSE);
            return false;
        }
        StepInstStatus status = getStatusIntern();
        if (status == StepInstStatus.finishedCN) {
            throw ExceptionFactory.createIllegalStepInstStatus(this, StepInstStatus.returnPendingCN);
        }
        Step step = getStep();
        // This must be called only on a service step instance with a service call:
        // getServiceCall() is dereferenced directly.
        ContextObject[] asyncCtxs = step.getServiceCall().getAsyncOutputContext();
        StringBuffer newRanks = new StringBuffer(asyncCtxs.length);
        Map mapped = new HashMap();
        for (int i = 0; i < asyncCtxs.length; i++) {
            String name = asyncCtxs[i].getName();
            // Returned names that are not async outputs of the step are neither ranked nor mapped.
            // They are only logged at debug level.
            if (asyncOutputs.containsKey(name)) {
                char rank = asyncRank(i);
                // Each output may be returned only once; its rank must not be among those already
                // returned.
                LockPolicy.sgl.constrainAsyncParamNotYetReturned(this, name, rank);
                newRanks.append(rank);
                mapped.put(name, asyncOutputs.get(name));
            }
        }
        if (log.canLogDebug() && mapped.size() < asyncOutputs.size()) {
            Set unmapped = new HashSet(asyncOutputs.keySet());
            unmapped.removeAll(mapped.keySet());
            log.debug(Msg.def.get(103, toString(), unmapped.toString()));
        }
        if (newRanks.length() > 0) {
            LockPolicy.sgl.addAsyncParams(this, newRanks.toString());
        }
        addParamInfo(ProcExecutor.getParamsString(mapped, ProcExecutor.asyncOutputParamTypeCN));
        ProcExecutor pe = step.getParentProcess().getProcExecutor();
        pe.applyAsyncReturnMap(this, mapped);
        // A sync return means the body is done with these outputs, so it goes through
        // mainLineFinish. That call raises the count for any outputs still outstanding.
        if (isSyncReturn) {
            mainLineFinish(null, null);
        }
        else if (status == StepInstStatus.returnPendingCN) {
            FinishInfo finishInfo = new FinishInfo();
            LockPolicy.sgl.decrControlCount(this, newRanks.length(), finishInfo);
            if (getControlCount() <= 0) {
                finishIntern(null, null);
            }
        }
        boolean retval = getStatusIntern() == StepInstStatus.finishedCN;
        trcAft("finishAsyncIntern", Boolean.valueOf(retval));
        return retval;
    }

    // =======================================================================
    // Locking and misc
    // =======================================================================

    /**
     * Checks that the root process instance of this step instance is locked.
     * @return true, so it can be called in an assert
     */
    boolean checkIsLocked() {
        // Returning true lets this be used in assert, so the check runs only with assertions
        // enabled.
        LockerFactory.get().checkIsLocked(getRootProcInst());
        return true;
    }

    @Override
    public String toString() {
        // If the step cannot be read, only the class and id are shown.
        try {
            return getClass().getName() + " \"" + getStep().getName() + "\" [" + getId() + "]";
        }
        catch (Exception e) {
            return getClass().getName() + "[" + getId() + "]";
        }
    }

    private static void trcBef(String mthdName, Object self, Object... args) {
        // Arguments are built by the caller even when tracing is off.
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            Tracer.logBefore(tracerLog, "mellano.bpm.StepInst", mthdName, self, args);
        }
    }

    private static void trcAft(String mthdName, Object returnObj) {
        if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
            Tracer.logAfter(tracerLog, "mellano.bpm.StepInst", mthdName, null, returnObj);
        }
    }
}
