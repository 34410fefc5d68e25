package mellano.bpm.expr;

import mellano.bpm.AlarmInst;
import mellano.bpm.Flow;
import mellano.bpm.ProcExecutor;
import mellano.bpm.ProcInst;
import mellano.bpm.RootContext;
import mellano.bpm.StandardServerVariables;
import mellano.bpm.Step;
import mellano.bpm.StepInst;
import mellano.bpm.SubprocessStep;
import mellano.bpm.SubprocessStepInst;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The executor of the example process HelloWorld (example/HelloWorld.xml), written by hand. The
 * engine loads it from the process's archive as mellano.bpm.expr.&lt;mangled process name&gt;
 * and calls its hooks while it runs the process. The process has two Java steps, Greet and Shout,
 * and uses none of the other features (no conditions, decisions, expressions, mappings,
 * subprocesses, services or alarms), so those hooks give the neutral answer.
 */
public class HelloWorld extends ProcExecutor
{
    //-------------------------------------------------------------------------
    // Process variables

    /**
     * The variables of a new instance: name is "world".
     */
    public void initVariables(Map varMap)
    {
        // Only name is set here. greeting and shout are absent until their steps put them.
        varMap.put("name", "world");
    }

    /**
     * Only used by processes with strongly typed variables; this one has none.
     */
    public StandardServerVariables createVariables(Map varMap)
    {
        return null;
    }

    //-------------------------------------------------------------------------
    // Step bodies

    /**
     * Runs the body of a Java step, chosen by the step's name.
     */
    protected void runStepImplExprIntern(StepInst stepInst) throws Exception
    {
        // Both steps read and write the root process instance's map, so a value put by one step is
        // seen by the next.
        Map var = stepInst.getRootProcInst().getVar();
        String stepName = stepInst.getStep().getName();
        // Names are compared exactly and case-sensitively. A Java step with any other name does
        // nothing.
        if (stepName.equals("Greet")) {
            // With name "world" this gives "Hello, world". String concatenation turns a null name
            // into "Hello, null" rather than throwing.
            var.put("greeting", "Hello, " + var.get("name"));
        }
        else if (stepName.equals("Shout")) {
            // Shout reads the greeting that Greet wrote, so Greet must run first. Without a
            // greeting the cast gives null and toUpperCase throws NullPointerException, which
            // fails the step. With name "world" the result is "HELLO, WORLD!".
            var.put("shout", ((String) var.get("greeting")).toUpperCase() + "!");
        }
    }

    /**
     * This executor's step code is in runStepImplExprIntern, so this hook has no work.
     */
    protected void runJavaBodyStepIntern(StepInst stepInst) throws Exception
    {
    }

    protected void applyStepImplFuncReturnMapIntern(StepInst stepInst, Object returnValue) throws Exception
    {
    }

    protected void evalStepPreExprIntern(StepInst stepInst) throws Exception
    {
    }

    protected void evalStepPostExprIntern(StepInst stepInst) throws Exception
    {
    }

    protected boolean evalPreCondExprIntern(StepInst stepInst) throws Exception
    {
        // The precondition always holds, so every step may run.
        return true;
    }

    //-------------------------------------------------------------------------
    // Flows and junctions

    /**
     * No flow of this process has a condition: every flow is taken.
     */
    protected boolean evalFlowCondExprIntern(StepInst stepInst, Flow flow) throws Exception
    {
        return true;
    }

    /**
     * No flow belongs to an if/else group.
     */
    protected int evalDecisionIntern(StepInst stepInst, Flow flow) throws Exception
    {
        return 0;
    }

    /**
     * An "and" junction: the step may run when all its in flows were followed.
     */
    protected boolean evalJuncIntern(Step junc, long mask) throws Exception
    {
        // Bits outside the junction's in-flow mask are ignored. With in-flow mask 0b110, mask
        // 0b010 gives 0b010, so the step waits. Mask 0b111 gives 0b110, so it runs.
        return (mask & junc.getInFlowMask()) == junc.getInFlowMask();
    }

    //-------------------------------------------------------------------------
    // Assignees, calendar, durations: none given by an expression

    protected String evalAssigneeExprIntern(ProcInst procInst) throws Exception
    {
        return null;
    }

    protected String evalAssigneeExprIntern(StepInst stepInst) throws Exception
    {
        return null;
    }

    protected String evalAssigneeExprIntern(ProcInst instantiatedProcInst, SubprocessStep subproc) throws Exception
    {
        return null;
    }

    protected String evalCalendarExprIntern(ProcInst parentProcInst) throws Exception
    {
        return null;
    }

    protected String evalWaitDurationExprIntern(StepInst stepInst) throws Exception
    {
        return null;
    }

    protected String evalAlarmDurationExprIntern(AlarmInst alarmInst) throws Exception
    {
        return null;
    }

    protected String evalAlarmAdHocProcBindExprIntern(AlarmInst alarmInst) throws Exception
    {
        return null;
    }

    //-------------------------------------------------------------------------
    // Context mappings: the process declares no entry, exit or step parameters

    protected void applyEntryContextMapIntern(ProcInst procInst, Map inParams) throws Exception
    {
    }

    protected void applyExitContextMapIntern(ProcInst procInst, Map outParams) throws Exception
    {
    }

    protected void applyEntryContextMapIntern(StepInst stepInst, Map inParams) throws Exception
    {
    }

    protected void applyProceedContextMapIntern(StepInst stepInst, Map inParams) throws Exception
    {
    }

    protected void applyShowContextMapIntern(StepInst stepInst, Map outParams) throws Exception
    {
    }

    protected void applyFillContextMapIntern(StepInst stepInst, Map ctxs) throws Exception
    {
    }

    protected void applyAttrContextMapIntern(StepInst stepInst, Map attrs) throws Exception
    {
    }

    //-------------------------------------------------------------------------
    // Service and remote process steps: none

    protected String evalServiceNameExprIntern(StepInst stepInst) throws Exception
    {
        return null;
    }

    protected void applyServiceCallInputMapIntern(StepInst stepInst, Map inParams) throws Exception
    {
    }

    protected void applyServiceCallOutputMapIntern(StepInst stepInst, Map outParams, boolean forAsync) throws Exception
    {
    }

    protected void applyRemoteCallInputMapIntern(StepInst stepInst, Map inParams) throws Exception
    {
    }

    protected void applyRemoteCallOutputMapIntern(StepInst stepInst, Map remoteOutputs) throws Exception
    {
    }

    //-------------------------------------------------------------------------
    // Subprocess steps: none

    protected void evalSubprocPreExprIntern(ProcInst procInst) throws Exception
    {
    }

    protected void evalSubprocPostExprIntern(ProcInst procInst) throws Exception
    {
    }

    protected String evalProcBindIntern(ProcInst parentProcInst, SubprocessStep subproc) throws Exception
    {
        return null;
    }

    protected RootContext evalRootContextIntern(ProcInst subprocInst, Object myIter) throws Exception
    {
        return null;
    }

    protected void doRootContextMappingIntern(SubprocessStep subproc, RootContext myRoot, RootContext childRoot) throws Exception
    {
    }

    protected Map getSubprocessInputMappingIntern(SubprocessStep subproc, ProcInst parentProcInst, Object myIter) throws Exception
    {
        // A new empty map on each call, so a caller that adds to it changes no shared map.
        return new HashMap();
    }

    protected void applySubprocessOutputMappingIntern(SubprocessStep subproc, ProcInst parentProcInst, Map outParams) throws Exception
    {
    }

    protected Iterator evalIterSourceIntern(SubprocessStepInst subStepInst) throws Exception
    {
        // An empty source, so an iteration yields no subprocess instance.
        return Collections.EMPTY_LIST.iterator();
    }

    protected boolean evalIterCondIntern(SubprocessStepInst subStepInst) throws Exception
    {
        // false on every call: no iteration condition ever holds.
        return false;
    }

    protected void evalIterTargetIntern(SubprocessStepInst subStepInst, ProcInst newProcInst, Object myIter) throws Exception
    {
    }

    //-------------------------------------------------------------------------
    // Exported events: the process exports none

    protected void applyRootProcExportedEventMapIntern(ProcInst procInst, Class eventClass, Map customProperties) throws Exception
    {
    }

    protected void applySubprocExportedEventMapIntern(ProcInst procInst, Class eventClass, Map customProperties) throws Exception
    {
    }

    protected void applyStepExportedEventMapIntern(StepInst stepInst, Class eventClass, Map customProperties) throws Exception
    {
    }
}
