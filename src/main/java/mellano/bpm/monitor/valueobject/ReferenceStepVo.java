/*
 * Captures a step's name and the name of the business process it belongs to as a serializable
 * pair. toVoArray turns a whole array of steps into these pairs.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.Step;

import java.io.Serializable;

public class ReferenceStepVo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String name;
    private String processName;
    
    public ReferenceStepVo (Step step) {
        this.name = step.getName();
        this.processName = step.getBusProc().getName();
    }

    public String getName() {
        return name;
    }

    public String getProcessName() {
        return processName;
    }
    
    /**
     * The result has the same length and order as steps, and an empty input gives an empty array.
     * Every element must be non-null, because the constructor calls methods on it.
     */
    public static ReferenceStepVo[] toVoArray(Step[] steps) {
        ReferenceStepVo[] voArray = new ReferenceStepVo[steps.length];
        for (int i = 0; i < steps.length; i++) {
            voArray [i] = new ReferenceStepVo(steps[i]);
        }
        return voArray;
    }

}
