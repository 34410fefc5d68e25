/*
 * Declares what a step instance node exposes: its objid, its parent's objid, its step design, its
 * step instance and its parent process instance.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.ProcInst;
import mellano.bpm.Step;
import mellano.bpm.StepInst;

public interface StepInstNode
{
    String getObjid();


    String getParentObjId();


    Step getStep();


    StepInst getStepInst();


    ProcInst getParentProcInst();
}
