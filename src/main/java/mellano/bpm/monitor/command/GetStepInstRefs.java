/*
 * Command that fetches step instance references below a root process instance, filtered by step
 * instance status, operator and a browse flag. executeIntern passes these four values unchanged to
 * ProcessMonitorImpl.getStepInstRefs, and getStepInstRefs returns the two-dimensional string array
 * it produced.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.StepInstStatus;
import mellano.bpm.monitor.ProcessMonitorImpl;

public class GetStepInstRefs extends RemoteCommand {
    private static final long serialVersionUID = 1L;
    
    private String rootProcInstObjId;
    
    private StepInstStatus status;
    
    private String operator;
    
    private boolean browseTriggered;
    
    /**
     * Null until executeIntern completes.
     */
    private String[][] stepInstRefs;
    
    public GetStepInstRefs(String rootProcInstObjId,
            StepInstStatus status,
            String operator,
            boolean browseTriggered,
			String execDomain)
    {
        super(execDomain);
        this.rootProcInstObjId = rootProcInstObjId;
        this.status = status;
        this.operator = operator;
        this.browseTriggered = browseTriggered;
    }
    
    public String[][] getStepInstRefs() 
    {
        return stepInstRefs;
    }
    
    protected void executeIntern () throws Exception
    {
        stepInstRefs = ProcessMonitorImpl.getStepInstRefs(rootProcInstObjId, status, operator, browseTriggered);
    }
}
