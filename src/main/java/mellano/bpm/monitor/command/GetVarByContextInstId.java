/*
 * Command that fetches variable data for a context instance id as a string, calling
 * ProcessMonitorImpl.getVarByContextInstId and storing the text in varDataStr, which is null
 * before executeIntern runs.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

/**
 * GO for GetVarByContextInstId
 */
public class GetVarByContextInstId extends RemoteCommand {
	static final long serialVersionUID = 1L;

    public String contextInstId = null;     
    public String varDataStr = null; 
    /**
     * The constructor
     */
    public GetVarByContextInstId(String id, String execDomain) 
    {
    	super(execDomain);
    	this.contextInstId = id;
  	}
    /**
     * Actions to be taken
     */
	protected void executeIntern() throws Exception {
        this.varDataStr = ProcessMonitorImpl.getVarByContextInstId(this.contextInstId);
  	}
}
