package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ProcessDetailsVo;

/**
 * GO for GetProcessDetailsVoById
 */
public class GetProcessDetailsById extends RemoteCommand {
	static final long serialVersionUID = 1L;
    /**
     * The input parameters and output values
     */
    public String processId = null;
    public ProcessDetailsVo processDetailsVo = null;
    /**
     * The constructor
     */
    public GetProcessDetailsById(String id, String execDomain) { 
    	// The execution domain goes to the base class before the id is stored.
    	super(execDomain); 
    	this.processId = id; 
    }
    /**
     * Actions to be taken
     */
    protected void executeIntern () throws Exception {
        // Result stays null until execution runs, and may be null afterwards if the lookup returns
        // null.
        this.processDetailsVo = ProcessMonitorImpl.getProcessDetailsVoById(this.processId);
    }
}
