/*
 * Forecasts when one process step will start and end. It works either from the step definition,
 * for a process instance not yet created, or from a live step instance. The constructors pick a
 * status and enter a chain of stage methods: flow satisfied, dependency, wait, pendings,
 * precondition, rendezvous, start, run, finish. Each stage sets the next status and passes the
 * candidate start time forward, so entering at a later status skips the earlier stages.
 * Sub-process steps hold child ProcForecasts keyed by iteration index, which runSubProcesses times
 * in parallel or in series. Terminator steps make the root wait for them, and problems the checks
 * detect are appended to the shared anomaly text.
 */
package mellano.bpm.forecast;

import mellano.bpm.ActivationField;
import mellano.bpm.BusinessProcess;
import mellano.bpm.DependentField;
import mellano.bpm.Focus;
import mellano.bpm.FocusObjectHelper;
import mellano.bpm.IterationType;
import mellano.bpm.ProcExecutor;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcessBindingType;
import mellano.bpm.Step;
import mellano.bpm.StepInst;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepType;
import mellano.bpm.SubprocessStep;
import mellano.bpm.SubprocessStepInst;
import mellano.bpm.TimeStartType;
import mellano.bpm.TimeType;
import mellano.core.CoreSession;
import mellano.core.datapath.CoreDataPath;
import mellano.core.expr.CoreExpr;
import org.jdom.Element;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * in-memory step forecast for back-calculation
 *   child of a ProcForecast, holds sub-proc forecasts for sub-proc steps
 */
public class StepForecast extends Forecast {

	/**
	 * Null when forecasting for a process instance that does not exist yet; the dependency, wait,
	 * pending, precondition and rendezvous checks only consult the instance when this is set.
	 */
	private StepInst stepInst;
    /**
     * Records which stage of the back-calculation chain the forecast has reached; isInactive reads
     * it, and after the chain completes it is finished.
     */
    private StepInstStatus status;
    
    public StepInst getStepInst() {
    	return stepInst;
    }
    
    /**
     * step forecast for a new proc inst
     */
    StepForecast(ProcForecast parent, Step step, Element overrideElem) {
        super(parent, step, overrideElem);
        stepInst = null;
        // Starting as flow-false keeps the forecast inactive, with no times, until some caller
        // runs doFlowSatisfied on it.
        status = StepInstStatus.flowExprFalseCN;
        // if sub-proc
        if (step instanceof SubprocessStep) {
            SubprocessStep superStep = (SubprocessStep)step;
            // only static-bound sub-proc now
            if (superStep.getProcessBindingType() == ProcessBindingType.boundCN) {
                BusinessProcess subproc = superStep.getProxiedProcess(null);
                // Children are keyed 0 to count-1, and each picks up the override sub-element with
                // the same index; a count of zero or less adds no children, so runSubProcesses
                // falls back to the step's own duration.
                int count = superStep.getExpectedNumIterations();
                for (int i = 0; i < count; i++)
                    addChild(JdkCompatibilityHelperFactory.get().makeInteger(i), new ProcForecast(this, superStep, subproc, findSubElem(xmlElem, i)));
            }
        }    	
    }

    /**
     * step forecast for step inst from simulation
     */
    @SuppressWarnings("unchecked")
    StepForecast(ProcForecast parent, StepInst stepInst, List subprocInsts, Element overrideElem) {
    	super(parent, stepInst.getStep(), overrideElem);
    	this.stepInst = stepInst;
    	// Copying the instance status and inbound flow bits lets the switch below resume the chain
    	// at the stage the instance had reached.
    	status = stepInst.getStatusIntern();
    	inFlowBitVec = stepInst.getInFlowBitVec();
    	// if sub-proc
        boolean hadSubProcInsts = false;
    	if (stepInst instanceof SubprocessStepInst) {
    	    SubprocessStepInst subStepInst = (SubprocessStepInst)stepInst;
    	    // i numbers the existing sub-process instances and carries on below, so planned
    	    // placeholders take the following keys; with 2 instances and 5 expected iterations,
    	    // keys 0 and 1 are actual and 2, 3, 4 are planned.
    	    int i = 0;
    	    Iterator itr = subprocInsts.iterator();
    	    while (itr.hasNext()) {
    	        ProcInst procInst = (ProcInst)itr.next();
    	        addChild(JdkCompatibilityHelperFactory.get().makeInteger(i), new ProcForecast(this, procInst, findSubElem(xmlElem, i++)));
    	        hadSubProcInsts = true;
    	    }
            // fault-rslvr & cancel-hdlr steps without sub-proc insts are treated as not triggered
            if (!hadSubProcInsts) {
                // A fault resolver or cancel handler with no sub-process instances is reset to
                // flow-false, so the switch below evaluates its junction instead of trusting the
                // recorded status.
                SubprocessStep rslvrStep = parent.getProc().getFaultRslvrStep();
                SubprocessStep hdlrStep = parent.getProc().getCancelHdlrStep();
                if (step == rslvrStep || step == hdlrStep)
                    status = StepInstStatus.flowExprFalseCN; 
            }
    	    // if step not terminated, plant static hierarchy for the remaining iterations
    	    if (status != StepInstStatus.finishedCN) {
    	        // Runs for any status other than finished, including the flow-false status just
    	        // reset above.
    	        SubprocessStep subStep = subStepInst.getSubprocessStep();
                BusinessProcess subproc = subStep.getProxiedProcess(null);
                // non-iterated sub-proc runs a single time
                IterationType iterType = subStep.getIterType();
                // Non-iterated and single-iteration steps plan one run; other types plan the
                // expected count, and if the existing instances already reach that count no
                // placeholders are added.
                int count = ((iterType != IterationType.noneCN) && (iterType != IterationType.singleCN)) ? subStep.getExpectedNumIterations() : 1;
                for (; i < count; i++)
                    addChild(JdkCompatibilityHelperFactory.get().makeInteger(i), new ProcForecast(this, subStep, subproc, findSubElem(xmlElem, i)));
    	    }
    	}
    	// calculate forecast accordingly
    	long plannedStart = now();
    	// Entering the chain at the instance's current stage; every not-yet-started stage is timed
    	// from the current moment.
    	switch (status.getValue()) {
    	    case StepInstStatus.flowExprFalseEnumValCN: {
                ProcExecutor exec = parent.getProc().getProcExecutor();
    	        // If the junction is still unsatisfied, the forecast stays inactive and gets no
    	        // start or end time.
    	        if (exec.evalJunc(step, inFlowBitVec))
    	            doFlowSatisfied(plannedStart);    	        
    	        break;
    	    }
    	    case StepInstStatus.dependencyUnsatisfiedEnumValCN:
                doDependency(plannedStart);
    	        break;
    	    case StepInstStatus.waitingEnumValCN:
                doWaitDuration(plannedStart);
    	        break;
    	    case StepInstStatus.pendingEnumValCN:
                doPendings(plannedStart);            
    	        break;
    	    case StepInstStatus.precondFalseEnumValCN:
                doPreCond(plannedStart);
    	        break;
    	    case StepInstStatus.prerendezvousEnumValCN:
                doRendezvous(plannedStart);
    	        break;
    	    case StepInstStatus.availableEnumValCN:
                doStart(plannedStart);
    	        break;
    	    case StepInstStatus.startedEnumValCN:
            case StepInstStatus.returnPendingEnumValCN: {
                // use stepInst start
                long actualStart = stepInst.getStartDate().getTime();
                // A running step's forecast start is never earlier than the root's start time.
                if (actualStart < root.startTime)
                    actualStart = root.startTime;
                // The clamped start is recorded as actual, and doRun then derives the end from it.
                startAt(actualStart, ForecastTimeType.actualCN);
                doRun();
                break;
            }
            // A finished step takes both times from the instance; neither doRun nor doFinish runs
            // for it here.
            case StepInstStatus.finishedEnumValCN: {
                // use stepInst start/end
                startAt(stepInst.getStartDate().getTime(), ForecastTimeType.actualCN);
                endAt(stepInst.getStatusChangeDate().getTime(), ForecastTimeType.actualCN);
            }
    	}
    	// if terminator, have root wait until this finished
    	switch (step.getType().getValue()) {
    		case StepType.throwFaultEnumValCN:
    			endType = ForecastTimeType.throwFaultCN;
                root.endLaterThan(this);
                break;
    		case StepType.cancelEnumValCN:
                endType = ForecastTimeType.cancelledCN;
                root.endLaterThan(this);
    			break;
    		case StepType.suspendEnumValCN:
                endType = ForecastTimeType.suspendedCN;
                root.endLaterThan(this);
    			break;
    	}
    }

    //
    // backcalc step starts
    //

    /**
     * pick up start-time override from the xml element
     */
    @Override
    protected void pickupOverride() {
    	// Without an override element there is nothing to apply.
    	if (xmlElem == null) return;
    	try {
	    	// Only a start type of override is honoured; a missing or unparsable time goes to the
	    	// anomaly text and its stack trace is printed.
	    	if ("override".equals(getAttrVal(xmlElem, "startType")))
	    		override(Long.parseLong(getAttrVal(xmlElem, "startTime")));
    	} catch (Throwable t) {
    		anomaly = anomaly + t.getMessage() + "\n";
            t.printStackTrace();
    	}
    }

    /**
     * given date string
     *   override forecast 
     */
    @Override
    public boolean override(String s) {
    	try {
	    	// A date string that cannot be parsed returns false and appends the exception message
	    	// to the anomaly text.
	    	return override(Forecast.fromDateString(s).getTime());
    	} catch (Throwable t) {
    		anomaly = anomaly + t.getMessage() + "\n";
            t.printStackTrace();
    		return false;
    	}
    }

    /**
     * given date
     *   override forecast 
     */
    public boolean override(long time) {
        // Returns false whenever an anomaly message is added, even when the time was still
        // applied.
        boolean retVal = true;
        // can only override start
        switch (startType.getValue()) {
            // A planned start falls through into the override cases, so an earlier time is still
            // applied; planned 10:00 overridden to 9:00 adds message 10, moves the start to 9:00
            // as override, and returns false.
            case ForecastTimeType.plannedEnumValCN:
                // hard start: report an override earlier than the start, still applied
                if ((startTime > 0) && (time < startTime)) {
                    anomaly = anomaly + Msg.def.get(10, formatTime(time), startTimeText());
                    retVal = false;
                }
            case ForecastTimeType.undeterminedEnumValCN:
            case ForecastTimeType.overrideEnumValCN:
                startAt(time, ForecastTimeType.overrideCN);
                break;
            // Any other start type, such as an actual start, is left unchanged and reported with
            // message 7.
            default:
                anomaly = anomaly + Msg.def.get(7);
                retVal = false;
        }
        return retVal;
    }

    /**
     * flow expr satisfied, not started
     */
    @Override
    protected void doFlowSatisfied(long time) {
        // Each stage sets the status of the next stage before calling it, so a call here runs the
        // rest of the chain and ends with the step finished.
        status = StepInstStatus.dependencyUnsatisfiedCN;
        doDependency(time);
    }
    
    private void doDependency(long time) {
        // Outstanding prerequisites are only reported; they do not move the time.
        if ((stepInst != null) && (stepInst.getNumPendingPrereqs() > 0))
            anomaly = anomaly + Msg.def.get(3);
        status = StepInstStatus.waitingCN;
        doWaitDuration(time);
    }
    
    private void doWaitDuration(long time) {
        // For an existing instance its wait date replaces the time outright, even if it is
        // earlier; without a wait date the time passes through.
        if (stepInst != null) {
            Date waitDate = stepInst.getWaitDate();
            if (waitDate != null) 
                time = waitDate.getTime();
        } else {
            String waitDuration = null;
            // For a new instance only a constant wait duration is used; an empty or null duration
            // leaves the time unchanged.
            if (step.isConstantWaitDuration()) waitDuration = step.getWaitDuration();
            // if constant-wait-duration step
            if ((waitDuration != null) && !"".equals(waitDuration)) {
                TimeType timeType = step.getTimeType();
                TimeStartType waitStartType = step.getWaitStartType();
                // Measured from the root instance's creation date, or the root forecast's start if
                // there is none, and it can only move the time later; a root created at 8:00 with
                // a 2-hour wait gives 10:00, but an incoming 11:00 stays 11:00.
                if (waitStartType == TimeStartType.rootProcInstCreationCN) {
                    long t = root.getStartTime();
                    ProcInst rootProcInst = root.getProcInst();
                    if (rootProcInst != null)
                        t = rootProcInst.getCreationDate().getTime();
                    // The last argument of addInterval is true only for the elapsed time type.
                    t = addInterval(t, waitDuration, (timeType == TimeType.elapsedCN));
                    time = t > time ? t : time;                    
                } else if (waitStartType == TimeStartType.stepInstAvailableCN) 
                    time = addInterval(time, waitDuration, (timeType == TimeType.elapsedCN));
            }
        }
        status = StepInstStatus.waitingCN;
        doPendings(time);        
    }
    
    private void doPendings(long time) {
        // Only activation fields can push the time later; dependent fields are only reported.
        time = checkPendings(time); 
        status = StepInstStatus.precondFalseCN;
        doPreCond(time);        
    }

    /**
     * The pending items are the activation fields followed by the dependent fields, and the
     * outstanding ones are the last numPending of them. With 5 pending items, 3 activation fields
     * and 3 outstanding, checking starts at activation index 2 and dependent index 0.
     */
    private long checkPendings(long time) {
        int pendingCount = step.getPendingCount();
        if (step.getPendingCount() == 0) return time;
        // Without an instance every pending item is treated as outstanding.
        int numPending = (stepInst == null) ? -1 : stepInst.getNumPending();
        if (numPending < 0) numPending = pendingCount;
        if (numPending == 0) return time;
        ActivationField[] aFields = step.getActivationFields();
        int aCount = (aFields == null) ? 0 : aFields.length;
        DependentField[] dFields = step.getDependentFields();
        int dCount = (dFields == null) ? 0 : dFields.length;

        CoreSession coreSession = EpiSessionContext.getCurrentSession().getCoreSession();
        // Paths resolve against the parent process instance's context objects, with Focus as the
        // default context name.
        Map contextMap = makeContextMap(coreSession);
        String defaultContextName = "Focus";
        // check activation fields
        for (int i = pendingCount - numPending; i < aCount; i++) {
            ActivationField aField = aFields[i];
            String dataPath = aField.getDataPath();
            Object item = null;
            try {
                // A read that throws leaves the item null, which is then reported as missing with
                // message 1.
                item = CoreDataPath.readItem(coreSession, contextMap, defaultContextName, dataPath, 0);
            } catch (Exception e) { // unreadable item is reported below as absent
            }
            if (item != null) {
                // A Date or Calendar value pushes the time to at least that moment; any other type
                // adds message 0 and, with actTime 0, leaves the time alone.
                long actTime = 0;
                if (item instanceof Date)
                    actTime = ((Date)item).getTime();
                else if (item instanceof Calendar) 
                    actTime = ((Calendar)item).getTime().getTime();
                else
                    anomaly = anomaly + Msg.def.get(0, dataPath);
                if (actTime > time)
                    time = actTime;
            } else
                anomaly = anomaly + Msg.def.get(1, dataPath);
        }
        // check dependent fields
        int dStart = pendingCount - numPending - aCount;
        if (dStart < 0) dStart = 0;
        for (int i = dStart; i < dCount; i++) {
            DependentField dField = dFields[i];
            String dataPath = dField.getDataPath();
            Object item = null;
            try {
                item = CoreDataPath.readItem(coreSession, contextMap, defaultContextName, dataPath, 0);
            } catch (Exception e) { // unreadable item is reported below as absent
            }
            if (item != null) {
                String expr = dField.getExpr();
                // With an expression, its result is compared to the stored item as strings: a
                // mismatch adds message 6 and a null result adds message 4.
                if (expr != null) { // dependent field has expr
                    Object value = null;
                    CoreExpr coreExpr = new CoreExpr();
                    value = coreExpr.evaluate(coreSession, contextMap, defaultContextName, expr);
                    if (value != null) { // expr evaluated ok
                        if (!item.toString().equals(value.toString()))
                            anomaly = anomaly + Msg.def.get(6, dataPath);
                    } else // expr failed
                        anomaly = anomaly + Msg.def.get(4, expr);
                } else {    // dependent field is null
                    // Without an expression, an empty string, a zero date or calendar, or a
                    // numeric zero counts as unset and adds message 6.
                    if (   ((item instanceof String) && item.equals(""))
                        || ((item instanceof Date) && (((Date)item).getTime() == 0))
                        || ((item instanceof Calendar) && (((Calendar)item).getTime().getTime() == 0))
                        || ((item instanceof Number) && (((Number)item).longValue() == 0))
                       )
                        anomaly = anomaly + Msg.def.get(6, dataPath);
                }
            } else
                anomaly = anomaly + Msg.def.get(5, dataPath);
        }
        return time;
    }
    
    /**
     * make context object-map
    */
    private Map makeContextMap(CoreSession coreSession) {
    	// The map can hold the ProcInst, Focus and StepInst context objects; it is empty when the
    	// parent has no process instance, so every path read then has no context.
    	HashMap contextMap = new HashMap(4);
        FocusObjectHelper helper = ProcExecutor.getFocusObjectHelper(coreSession);

		// Assumes the parent is always a ProcForecast.
		ProcInst procInst = ((ProcForecast)parent).getProcInst();
		if (procInst == null)
			return contextMap;

        // put ProcInst context
        Object procInstObj = helper.newFocusObjectForProcInst(procInst);
        if (procInstObj != null)
            contextMap.put("ProcInst", procInstObj);

        // put Focus context
        Focus focus = procInst.getFocus();
        if (focus != null) {
            Object focusObj = focus.getPathContextObject();
            if (focusObj != null)
                contextMap.put("Focus", focusObj);
        }

        // put StepInst context if step is running or terminated
        if (stepInst != null) {
            Object stepInstObj = helper.newFocusObjectForStepInst(stepInst);
            if (stepInstObj != null)
                contextMap.put("StepInst", stepInstObj);
        }

        return contextMap;
    }
    
    private void doPreCond(long time) {
        String preCondExpr = step.getPreconditionExpr();
        // A precondition is evaluated only for an existing instance, and a false result is only
        // reported; the time is not changed.
        if ((preCondExpr != null) && !"".equals(preCondExpr) && (stepInst != null)) {
            if (!step.getParentProcess().getProcExecutor().evalPreCondExpr(stepInst))
                anomaly = anomaly + "This step's precondition is false. Please provide a start time.\n";
        }
        status = StepInstStatus.prerendezvousCN;
        doRendezvous(time);        
    }
    
    private void doRendezvous(long time) {
        // A pending rendezvous is only reported.
        if ((stepInst != null) && stepInst.getHasRendezvous())
            anomaly = anomaly + Msg.def.get(11);
        status = StepInstStatus.availableCN;
        doStart(time);
    }
    
    private void doStart(long time) {        
        // Unlike the actual and override starts, this uses startAt without a time type.
        startAt(time);
        status = StepInstStatus.startedCN;
        doRun();
    }
    
    private void doRun() {
        boolean forecastInElapsedtime = step.isForecastInElapsedTime();
        switch (step.getType().getValue()) {
            case StepType.javaEnumValCN:
            case StepType.unverifiedEnumValCN:
            case StepType.serviceEnumValCN:
            case StepType.showpageEnumValCN:
            case StepType.noopEnumValCN:
            case StepType.remoteProcessEnumValCN:
                // Plain activity types end their forecast duration after their start.
                endLaterThan(addInterval(startTime, step.getForecastDuration(), forecastInElapsedtime));
                break;
            case StepType.subprocessEnumValCN:
                // A sub-process step ends when its children's timing says so.
                endLaterThan(runSubProcesses());
                break;
            case StepType.throwFaultEnumValCN:
            {
                // Aborts the root, then looks up the ancestors for the nearest process with a
                // fault resolver step. That resolver is fetched or added and run from this step's
                // end, the process waits for the resolver, and this step waits for the process.
                // The search stops at the first resolver found; with none, no resolver runs.
                root.abortFor(this);
                // add the fault-throwing step forecast duration
                endLaterThan(addInterval(startTime, step.getForecastDuration(), forecastInElapsedtime));
                // run the corresp'ing fault-rslvr after abort
                endType = ForecastTimeType.throwFaultCN;
                // find super-proc's rslvr step
                for (Forecast p = parent; p != null; p = p.parent) {
                    if (p instanceof ProcForecast) {
                        ProcForecast pp = (ProcForecast)p;
                        SubprocessStep rslvrStep = pp.getProc().getFaultRslvrStep();
                        if (rslvrStep != null) {
                            Forecast rslvr = pp.getOrAddChild(rslvrStep);
                            rslvr.doFlowSatisfied(endTime);
                            pp.endLaterThan(rslvr);
                            endLaterThan(pp);
                            break;
                        }
                    }
                }
                break;
            }
            case StepType.cancelEnumValCN:
            {
                // Cancel and suspend abort the root and set the end type, but run no handler here.
                root.abortFor(this);
                endLaterThan(addInterval(startTime, step.getForecastDuration(), forecastInElapsedtime));
                endType = ForecastTimeType.cancelledCN;
                break;
            }
            case StepType.suspendEnumValCN:
            {
                root.abortFor(this);
                endLaterThan(addInterval(startTime, step.getForecastDuration(), forecastInElapsedtime));
                endType = ForecastTimeType.suspendedCN;
                break;
            }
            case StepType.finishFailedStepEnumValCN:
            case StepType.rerunFailedStepEnumValCN:
                endLaterThan(addInterval(startTime, step.getForecastDuration(), forecastInElapsedtime));
                // The failed-step types resume the root after their own duration.
                root.resume();
                break;
        }
        // Step types not listed above reach here with no end set by the switch.
        doNotOverdue();
        doFinish();
    }
    
    private long runSubProcesses() {
        SubprocessStep subStep = (SubprocessStep)step;
        subStep.getIterType();
        // A child with no start yet is started by the loop below; an already-timed child keeps its
        // times.
        List childList = childrenSortByEndTime();
        if (childList.isEmpty())
            return addInterval(startTime, step.getForecastDuration(), step.isForecastInElapsedTime());
        long lastEndTime = startTime;
        Iterator itr = childList.iterator();
        switch (subStep.getIterType().getValue()) {
            // sub-procs run in parallel
            case IterationType.forEachParallelEnumValCN: {
                // Parallel: every unstarted child starts with the step, and the step ends at the
                // latest child end, never before its own start.
                while (itr.hasNext()) {
                    Forecast child = (Forecast)itr.next();
                    if (child.startTime == 0)
                        child.doFlowSatisfied(startTime);
                    if (child.endTime > lastEndTime)
                        lastEndTime = child.endTime;
                }
                break;
            }
            // sub-procs run sequentially
            case IterationType.forEachSerialEnumValCN: 
            case IterationType.whileDoEnumValCN:
            case IterationType.doWhileEnumValCN:
            case IterationType.adHocEnumValCN:
            case IterationType.singleEnumValCN: {
                // Serial: each unstarted child starts where the previous child ended; a step
                // starting at 9:00 with child A ending at 10:00 and an unstarted 2-hour child B
                // ends at 12:00.
                while (itr.hasNext()) {
                    Forecast child = (Forecast)itr.next();
                    if (child.startTime == 0)
                        child.doFlowSatisfied(lastEndTime);
                    lastEndTime = child.endTime;
                }
                break;
            }
        }
        // Iteration types with no case above return the step's start time.
        return lastEndTime;            
    }
    
    private void doFinish() {
        // a detached step makes every attacher above it wait for it
        if (step.isDetached()) {
            // Every qualifying ancestor up to the root waits for this step, not only the nearest
            // one.
            for (Forecast attacher = parent; attacher != null; attacher = attacher.parent) {
                // an attacher is either an attacher step or a root that is attacher-when-root
                if (((attacher instanceof StepForecast) && ((StepForecast)attacher).getStep().isAttacher())
                    || 
                    ((attacher instanceof ProcForecast) 
                            && (attacher.parent == null) 
                            && ((ProcForecast)attacher).getProc().isAttacherWhenRoot()))
                    attacher.endLaterThan(this);
            }
        }
        // Marking the step finished and adding it to the parent's frontier completes the chain.
        status = StepInstStatus.finishedCN;
        // update frontier of parent process
        ((ProcForecast)parent).addToFrontier(this);
    }

    //
    // backcalc step ends
    //

    //
    // forecast utils
    //

    /*
     * inactive while the flow expr is not satisfied
     */
	@Override
	protected boolean isInactive() {
        // Only a step whose flow expression is unsatisfied counts as inactive.
        return (status == StepInstStatus.flowExprFalseCN);
	}
	
	@Override
	protected BizCalendar getCalendar() {
		// Steps always use the calendar of their enclosing process forecast.
		return ((ProcForecast)parent).getCalendar();
	}
	
	@Override
	protected Element toXmlElem() {
		// Replaces any existing element; a forecast without an instance writes an empty stepInst
		// attribute.
		xmlElem = new Element("step");
		attrsToXmlElem();
		xmlElem.setAttribute("step", step.getId());
        xmlElem.setAttribute("stepInst", (stepInst == null) ? "" : stepInst.getId());
		childrenToXmlElem();
		return xmlElem;
	}

    //
    // special include getName
    //

    @Override
    public String getName() {
        return step.getName();
    }

    //
    // special include durationTextXml
    //
    @Override
    public String durationTextXml() {
        // Actual or other determined ends with a non-zero end time are formatted from the real
        // span, and hours are not folded into days; 3,725,000 ms gives PT1H2M5S.
        if ((endType != ForecastTimeType.plannedCN) && 
        (endType != ForecastTimeType.undeterminedCN) && 
        (endTime != 0)) { 
        	long msPerHour = 60L * 60 * 1000;
        	int msPerMinute = 60 * 1000;
        	int msPerSecond = 1000;
        	long duration = endTime - startTime;
        	int hours =(int)( duration / msPerHour);
        	duration = duration - hours * msPerHour;
        	int minutes = (int)(duration / msPerMinute);
        	duration = duration - minutes * msPerMinute;
        	int seconds = (int)duration / msPerSecond;
        	return "PT" + hours + "H" + minutes + "M" + seconds + "S";
        } else { // use the step's forecast duration "days:hours:minutes"
        	// Otherwise the days:hours:minutes duration has its days folded into hours, so 1:2:30
        	// gives PT26H30M0S; a null or differently shaped value gives zero, and a non-numeric
        	// part makes parseInt throw.
        	String duration = step.getForecastDuration();
        	if (duration != null){
        		String as[] = duration.split(":");
        		if (as.length == 3){
        			int days = Integer.parseInt(as[0]);
        			int hours = Integer.parseInt(as[1]);
        			int minutes = Integer.parseInt(as[2]);
        			int seconds = 0;
        			return "PT" + (days * 24 + hours) + "H" + minutes + "M" + seconds + "S";
        		}
        	}
        	return "PT" + 0 + "H" + 0 + "M" + 0 + "S";
        }
    }

}
