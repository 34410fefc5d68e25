/*
 * Command that loads the details of one step instance. The id kept at construction goes to
 * ProcessMonitorImpl.getStepInstDetailsVoById when executeIntern runs, and the answer lands in the
 * public stepInstDetailsVo field, which is null before then.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.StepInstDetailsVo;

/**
 * GO for GetStepInstDetailsById
 */
public class GetStepInstDetailsById extends RemoteCommand {
	static final long serialVersionUID = 1L;

    private String stepInstId;
    /**
     * Output values
     */
    public StepInstDetailsVo stepInstDetailsVo = null;
    /**
     * The Constructor
     */
    public GetStepInstDetailsById(String id, String execDomain)
    { 
    	super(execDomain);
    	this.stepInstId = id;
    }

    protected void executeIntern () throws Exception
    {
        this.stepInstDetailsVo = ProcessMonitorImpl.getStepInstDetailsVoById(this.stepInstId);
    }
}
