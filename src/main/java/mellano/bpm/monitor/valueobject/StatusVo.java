/*
 * Pairs a step instance status with the status of its root process instance in one serializable
 * value. Both are set at construction and are only read afterwards.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.RootProcInstStatus;
import mellano.bpm.StepInstStatus;

import java.io.Serializable;

/**
 * contains step inst status and the root process inst status 
 */
public class StatusVo implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    private StepInstStatus stepInstStatus;
    private RootProcInstStatus rootProcInstStatus;
    
    public StatusVo(StepInstStatus stepInstStatus, RootProcInstStatus rootProcInstStatus) {
        this.stepInstStatus = stepInstStatus;
        this.rootProcInstStatus = rootProcInstStatus;
    }
    
    public StepInstStatus getStepInstStatus() {
        return stepInstStatus;
    }
    
    public RootProcInstStatus getRootProcInstStatus() {
        return rootProcInstStatus;
    }

}
