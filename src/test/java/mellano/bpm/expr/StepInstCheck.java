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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The executor of the process StepInstCheck (test resource mellano/bpm/StepInstCheck.xml), which
 * StepInstTest deploys. Step A fails when the variable "failA" is true and otherwise counts its
 * runs in "runsOfA"; step Retry always fails; the steps A, B, Service and Async are assigned to
 * the user "tester". Begin's flows to Page1, Service, Retry and Async are taken when the variable
 * of that name is true; the answer a service step returns is kept in the variable "answer".
 */
public class StepInstCheck extends ProcExecutor
{
    //-------------------------------------------------------------------------
    // Process variables

    public void initVariables(Map varMap)
    {
    }

    public StandardServerVariables createVariables(Map varMap)
    {
        // No variables object is built; steps use the raw map of the root instance.
        return null;
    }

    //-------------------------------------------------------------------------
    // Step bodies

    protected void runStepImplExprIntern(StepInst stepInst) throws Exception
    {
        // Variables live on the root process instance, so every step of one run reads and writes
        // the same map.
        Map var = stepInst.getRootProcInst().getVar();
        if (stepInst.getStep().getName().equals("A")) {
            // Only Boolean.TRUE makes A fail; a missing or false "failA" lets it run. The throw
            // comes before the count, so a failed run leaves "runsOfA" unchanged.
            if (Boolean.TRUE.equals(var.get("failA"))) {
                throw new IllegalStateException("A failed");
            }
            // The count starts absent: the first run stores 1, the second 2. Any non-Integer value
            // under this key makes the cast throw.
            Integer runs = (Integer) var.get("runsOfA");
            var.put("runsOfA", Integer.valueOf(runs == null ? 1 : runs.intValue() + 1));
        }
        // Retry fails on every run, so each attempt to run it ends in a fault.
        if (stepInst.getStep().getName().equals("Retry")) {
            throw new IllegalStateException("Retry failed");
        }
    }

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
        // Every step's precondition holds.
        return true;
    }

    //-------------------------------------------------------------------------
    // Flows and junctions

    /**
     * The flows to Page1, Service, Retry and Async are taken when the variable of that name is
     * true; the others always.
     */
    protected boolean evalFlowCondExprIntern(StepInst stepInst, Flow flow) throws Exception
    {
        String to = flow.getToStep().getName();
        // Only flows into these four steps are conditional. A missing variable counts as false, so
        // by default none of them is taken. Every other flow is always taken.
        return !Arrays.asList("Page1", "Service", "Retry", "Async").contains(to)
            || Boolean.TRUE.equals(stepInst.getRootProcInst().getVar().get(to));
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
        // Bits outside the junction's in-flow mask are ignored. For example, with in-flow mask
        // 0b011, a mask of 0b001 keeps the junction waiting, while 0b111 lets it run.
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
        // Every step instance asked gets "tester", whatever the step.
        return "tester";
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
        // Sync and async answers both land in the root's "answer". If the output holds no
        // "answer", the value put is null.
        stepInst.getRootProcInst().getVar().put("answer", outParams.get("answer"));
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
        // A fresh empty map on each call, so no two calls share one.
        return new HashMap();
    }

    protected void applySubprocessOutputMappingIntern(SubprocessStep subproc, ProcInst parentProcInst, Map outParams) throws Exception
    {
    }

    protected Iterator evalIterSourceIntern(SubprocessStepInst subStepInst) throws Exception
    {
        // An empty source: an iterating subprocess step starts no instance.
        return Collections.EMPTY_LIST.iterator();
    }

    protected boolean evalIterCondIntern(SubprocessStepInst subStepInst) throws Exception
    {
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
