/*
 * Command that resolves a single step instance reference through ProcessMonitorImpl.getStepInstRef
 * and returns it from getStepInstRef after executeIntern.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.StepInstRef;

public class GetStepInstRef extends RemoteCommand
{
    private static final long serialVersionUID = 1L;
    
    private String stepInstId;
    private StepInstRef stepInstRef;
    
    /**
     * The execution domain is the first argument here and the step instance id the second; both
     * are strings, so swapping them still compiles.
     */
    public GetStepInstRef(String execDomain, String stepInstId) 
    {
        super(execDomain);
        this.stepInstId = stepInstId;
    }
    
    protected void executeIntern () throws Exception
    {
        this.stepInstRef = ProcessMonitorImpl.getStepInstRef(stepInstId);
    }
    
    public StepInstRef getStepInstRef() 
    {
        return stepInstRef;
    }
}
