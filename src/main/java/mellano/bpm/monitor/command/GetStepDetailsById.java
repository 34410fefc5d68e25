/*
 * Command that loads step details by step id. The constructor stores the id and passes the
 * execution domain on, and executeIntern fills stepDetailsVo from
 * ProcessMonitorImpl.getStepDetailsVoById.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.StepDetailsVo;

/**
 * GO for GetStepDetailsById
 */
public class GetStepDetailsById  extends RemoteCommand {
	static final long serialVersionUID = 1L;
    
    public String stepId = null;
    /**
     * Null until executeIntern runs.
     */
    public StepDetailsVo stepDetailsVo = null;
    /**
     * The constructor
     */
    public GetStepDetailsById(String id, String execDomain)
    { 
    	super(execDomain);
    	this.stepId = id;
    }

    protected void executeIntern () throws Exception
    {
        this.stepDetailsVo = ProcessMonitorImpl.getStepDetailsVoById(this.stepId);
    }
}
