package mellano.bpm.forecast;

import mellano.bpm.BpmOpFailedException;
import mellano.bpm.BusinessProcess;
import mellano.bpm.Flow;
import mellano.bpm.IterationType;
import mellano.bpm.ProcExecutor;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstTraversal;
import mellano.bpm.Step;
import mellano.bpm.StepInst;
import mellano.bpm.SubprocessStep;
import mellano.bpm.SubprocessStepInst;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.calendar.CalendarManagerFactory;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * in-memory process forecast for back-calculation
 *   the root of a forecast tree, or the child of a sub-proc step forecast;
 *   holds one step forecast per step of its process
 * <p>
 * The forecast runs the process graph forward: a step forecast that finishes joins the frontier,
 * and each frontier step satisfies the in flows of the steps its out flows lead to. A step whose
 * in-flow junction is satisfied runs in turn, until the end step is reached.
 */
public class ProcForecast extends Forecast {

    private BusinessProcess proc;
    private ProcInst procInst;
    /** calendar named by the override element; set while the base constructor runs */
    private BizCalendar overrideCalendar;

    /** finished step forecasts whose out flows are yet to be followed */
    private List frontier;
    private boolean isDrainingFrontier;
    /** true while the step forecasts are being built; the frontier is drained afterwards */
    private boolean isBuilding;
    /** true after a terminating step aborted this process, until resume */
    private boolean isAborted;

    /**
     * root forecast for a proc inst, given the saved forecast xml (may be null)
     */
    public ProcForecast(ProcInst procInst, String xml) {
        // Null or empty xml gives no override element, so nothing is overridden.
        this(null, procInst, xmlToElem(xml));
    }

    /**
     * root forecast for a proc inst, given the override element (may be null)
     */
    public ProcForecast(ProcInst procInst, Element overrideElem) {
        this(null, procInst, overrideElem);
    }

    /**
     * forecast for a proc inst; a sub-proc inst when parent is the step forecast of its
     * sub-proc step
     */
    ProcForecast(StepForecast parent, ProcInst procInst, Element overrideElem) {
        super(parent, procInst.getSubprocessStep(), overrideElem);
        // procInst and proc are still null while the base constructor runs.
        this.procInst = procInst;
        this.proc = procInst.getBusProc();
        // init leaves overrideCalendar alone, so a calendar set during the base constructor
        // survives.
        init();
        // An activation date gives an actual start; a subprocess with no activation stays inactive
        // until a flow or its step starts it.
        Date activation = procInst.getActivationDate();
        Date creation = procInst.getCreationDate();
        if (activation != null) {
            startAt(activation.getTime(), ForecastTimeType.actualCN);
        } else if (parent == null && creation != null) {
            // A root not yet active is planned from its creation.
            startAt(creation.getTime(), ForecastTimeType.plannedCN);
        }
        buildFromProcInst();
        // Set after the steps are built, so the actual completion is the last end applied.
        if (procInst.getCompletionDate() != null) {
            endAt(procInst.getCompletionDate().getTime(), ForecastTimeType.actualCN);
        }
    }

    /**
     * planned forecast of a process without an instance: the process of a sub-proc step, or the
     * root of a process definition when parent and superStep are null
     */
    public ProcForecast(StepForecast parent, SubprocessStep superStep, BusinessProcess proc, Element overrideElem) {
        super(parent, superStep, overrideElem);
        this.procInst = null;
        this.proc = proc;
        init();
        // Holds off draining while steps are added, so no flow is followed to a step forecast not
        // yet added.
        isBuilding = true;
        Step[] steps = proc.getSteps();
        for (int i = 0; i < steps.length; i++)
            addChild(steps[i], new StepForecast(this, steps[i], findSubElem(xmlElem, "step", steps[i].getId())));
        isBuilding = false;
        // a definition forecast starts now
        if (parent == null)
            doFlowSatisfied(now());
    }

    private void init() {
        frontier = new ArrayList();
        isDrainingFrontier = false;
        isBuilding = false;
        isAborted = false;
    }

    private static Element xmlToElem(String xml) {
        if ((xml == null) || "".equals(xml))
            return null;
        try {
            Document doc = new SAXBuilder().build(new StringReader(xml));
            // Detached so the element no longer belongs to the parsed document.
            return (Element)doc.getRootElement().detach();
        } catch (Exception e) {
            // Any parse failure becomes an illegal-argument error carrying the parser message.
            throw new EpiIllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Plants a step forecast for every step of the process: from its step inst if the proc inst
     * has one, else a planned one; then follows the out flows of the finished ones.
     */
    private void buildFromProcInst() {
        ProcInstTraversal trav;
        try {
            trav = ProcInstManagerFactory.get().createProcInstTraversal(procInst);
        } catch (BpmOpFailedException e) {
            throw new EpiIllegalStateException(e.getMessage(), e);
        }
        List stepInsts = procInst.getStepInsts(trav);
        List subprocInsts = procInst.getSubprocInsts(trav);
        isBuilding = true;
        Step[] steps = proc.getSteps();
        for (int i = 0; i < steps.length; i++) {
            Step step = steps[i];
            Element stepElem = findSubElem(xmlElem, "step", step.getId());
            // Only the first step inst found for a step is used.
            StepInst stepInst = findStepInst(stepInsts, step);
            StepForecast stepForecast;
            if (stepInst != null) {
                List children = Collections.EMPTY_LIST;
                if (stepInst instanceof SubprocessStepInst)
                    children = ((SubprocessStepInst)stepInst).getSubprocInsts(trav);
                stepForecast = new StepForecast(this, stepInst, children, stepElem);
            } else {
                stepForecast = new StepForecast(this, step, stepElem);
                // a non-iterated sub-proc step has no step inst, only its sub-proc inst
                ProcInst child = findSubprocInst(subprocInsts, step);
                if (child != null) {
                    ProcForecast childForecast = new ProcForecast(stepForecast, child, findSubElem(stepElem, 0));
                    // Keyed 0, matching the index-0 sub element the child forecast was given.
                    stepForecast.addChild(JdkCompatibilityHelperFactory.get().makeInteger(0), childForecast);
                }
            }
            addChild(step, stepForecast);
        }
        isBuilding = false;
        // steps started through a sub-proc inst run once the others are planted
        for (int i = 0; i < steps.length; i++) {
            StepForecast stepForecast = (StepForecast)getChild(steps[i]);
            if (stepForecast.isInactive() && stepForecast.hasChildren()) {
                Forecast child = (Forecast)stepForecast.getChildren().values().iterator().next();
                // A child whose start time is 0 has not started, so the step stays inactive.
                if (child.startTime != 0)
                    stepForecast.doFlowSatisfied(child.startTime);
            }
        }
        // Drained once here, since isBuilding held off every drain during the loop.
        drainFrontier();
    }

    private static StepInst findStepInst(List stepInsts, Step step) {
        int num = stepInsts.size();
        for (int i = 0; i < num; i++) {
            StepInst stepInst = (StepInst)stepInsts.get(i);
            if (stepInst.getStep() == step)
                return stepInst;
        }
        return null;
    }

    private static ProcInst findSubprocInst(List subprocInsts, Step step) {
        // Only a non-iterated sub-proc step is matched; iterated ones reach their sub-proc insts
        // through their step inst.
        if (!(step instanceof SubprocessStep) || ((SubprocessStep)step).getIterType() != IterationType.noneCN)
            return null;
        int num = subprocInsts.size();
        for (int i = 0; i < num; i++) {
            ProcInst subprocInst = (ProcInst)subprocInsts.get(i);
            if (subprocInst.getSubprocessStep() == step && subprocInst.getSubprocessStepInst() == null)
                return subprocInst;
        }
        return null;
    }

    public ProcInst getProcInst() {
        return procInst;
    }

    public BusinessProcess getProc() {
        return proc;
    }

    /**
     * the calendar named by the override, or null
     */
    public BizCalendar getOverrideCalendar() {
        return overrideCalendar;
    }

    /**
     * the calendar the forecast counts business time in: the override calendar, else that of
     * the proc inst, else that of the process; null for elapsed time
     */
    @Override
    public BizCalendar getCalendar() {
        if (overrideCalendar != null)
            return overrideCalendar;
        if (procInst != null)
            return procInst.getNonNullCalendar();
        return proc.getCalendar();
    }

    /**
     * the step forecast of a step of this process, added when there is none yet
     */
    public Forecast getOrAddChild(SubprocessStep step) {
        Forecast child = getChild(step);
        if (child == null)
            child = addChild(step, new StepForecast(this, step, findSubElem(xmlElem, "step", step.getId())));
        return child;
    }

    /**
     * A finished step forecast: its out flows are followed, at once unless the frontier is
     * already being drained or the step forecasts are still being built.
     */
    public void addToFrontier(StepForecast stepForecast) {
        // Queued even while draining or building; the running drain, or the one after building,
        // takes it.
        frontier.add(stepForecast);
        drainFrontier();
    }

    private void drainFrontier() {
        // A step started inside followOutFlows can finish and queue itself; the running loop picks
        // it up instead of recursing.
        if (isDrainingFrontier || isBuilding)
            return;
        isDrainingFrontier = true;
        try {
            // While aborted, queued entries stay until resume drains them.
            while (!frontier.isEmpty() && !isAborted)
                followOutFlows((StepForecast)frontier.remove(0));
        } finally {
            // Reset even if following a flow throws, so later additions can drain again.
            isDrainingFrontier = false;
        }
    }

    /**
     * The end step ends this process. Otherwise each out flow satisfies the in flow of its target,
     * which starts once its in-flow junction holds. Of the flows of an if/else group only the most
     * probable is followed.
     */
    private void followOutFlows(StepForecast from) {
        Step step = from.getStep();
        if (step.isEndStep()) {
            endLaterThan(from);
            return;
        }
        ProcExecutor exec = proc.getProcExecutor();
        Flow[] outFlows = step.getOutFlows();
        for (int i = 0; i < outFlows.length; i++) {
            Flow flow = outFlows[i];
            if (!isMostProbableOfGroup(flow, outFlows))
                continue;
            StepForecast to = (StepForecast)getChild(flow.getToStep());
            // A step already started is not started again by another flow.
            if ((to == null) || !to.isInactive())
                continue;
            to.setInFlowBitTrue(flow);
            // The target starts only once its junction holds over the bits set so far, at the end
            // time of the step that completed it.
            if (exec.evalJunc(to.getStep(), to.inFlowBitVec))
                to.doFlowSatisfied(from.endTime);
        }
    }

    private static boolean isMostProbableOfGroup(Flow flow, Flow[] outFlows) {
        int group = flow.getIfElseGroupNumber();
        // A negative group number means the flow is in no if/else group.
        if (group < 0)
            return true;
        for (int i = 0; i < outFlows.length; i++) {
            Flow other = outFlows[i];
            if ((other != flow) && (other.getIfElseGroupNumber() == group)) {
                // the first of equally probable flows wins
                if ((other.getForecastProbability() > flow.getForecastProbability())
                    || ((other.getForecastProbability() == flow.getForecastProbability())
                        && (other.getIfElseGroupRank() < flow.getIfElseGroupRank())))
                    return false;
            }
        }
        return true;
    }

    /**
     * A terminating step (throw fault, cancel, suspend) stops this process: the steps planned to
     * start after it are dropped, and its end is the end of this process.
     */
    public void abortFor(StepForecast cause) {
        // Set before handleAbort so any drain it triggers stops at once.
        isAborted = true;
        handleAbort(cause);
        endLaterThan(cause);
    }

    /**
     * A fault resolver finished the failed step or reran it: the process goes on.
     */
    public void resume() {
        isAborted = false;
        drainFrontier();
    }

    //
    // Forecast
    //

    /**
     * pick up the override calendar from the xml element
     */
    @Override
    protected void pickupOverride() {
        if (xmlElem == null) return;
        try {
            String calendarName = getAttrVal(xmlElem, "overrideCalendar");
            if ((calendarName != null) && !"".equals(calendarName))
                overrideCalendar = CalendarManagerFactory.get().find(calendarName);
        } catch (Throwable t) {
            // A failed lookup is recorded in the anomaly text instead of thrown, and no override
            // calendar is set.
            anomaly = anomaly + t.getMessage() + "\n";
        }
    }

    /**
     * a process forecast is not overridden by a date; its calendar is overridden through the
     * override element
     */
    @Override
    public boolean override(String desc) {
        // Always refused; only the anomaly text records the attempt.
        anomaly = anomaly + Msg.def.get(8, desc);
        return false;
    }

    /**
     * the process starts: its begin step's in flows are satisfied
     */
    @Override
    protected void doFlowSatisfied(long time) {
        startAt(time);
        Forecast begin = getChild(proc.getBeginStep());
        // A begin step already started from its step inst is not started again.
        if ((begin != null) && begin.isInactive())
            begin.doFlowSatisfied(time);
        drainFrontier();
    }

    /*
     * inactive until started
     */
    @Override
    protected boolean isInactive() {
        // A start time of 0 means not started.
        return startTime == 0;
    }

    @Override
    protected Element toXmlElem() {
        // Replaces the element the forecast was built from with a freshly written one.
        xmlElem = new Element("process");
        attrsToXmlElem();
        xmlElem.setAttribute("process", proc.getId());
        xmlElem.setAttribute("procInst", (procInst == null) ? "" : procInst.getId());
        if (overrideCalendar != null)
            xmlElem.setAttribute("overrideCalendar", overrideCalendar.getCalendarName());
        childrenToXmlElem();
        return xmlElem;
    }

    @Override
    public String getName() {
        return proc.getName();
    }

    /**
     * the span from start to end, in the form of an xml duration
     */
    @Override
    public String durationTextXml() {
        // E.g. 3,723,000 ms gives PT1H2M3S; a negative span gives PT0H0M0S; hours are never folded
        // into days, so 30 hours stays PT30H.
        long duration = (endTime > startTime) ? (endTime - startTime) : 0;
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        return "PT" + hours + "H" + minutes + "M" + (seconds % 60) + "S";
    }
}
