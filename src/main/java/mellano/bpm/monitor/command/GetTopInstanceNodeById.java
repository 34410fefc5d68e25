/*
 * Command that loads the top process instance tree node for an instance id via
 * ProcessMonitorImpl.getTopInstanceNodeById and exposes it in instanceNode, which stays null until
 * executeIntern runs.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;

/**
 * GO for GetTopInstanceNodeById
 */
public class GetTopInstanceNodeById extends RemoteCommand {
	static final long serialVersionUID = 1L;

    private String procInstId;
    public ProcInstTreeNode instanceNode = null;
    /**
     * The constructor
     */
    public GetTopInstanceNodeById(String id,
    							  String execDomain)
    { 
    	// Uses the two-argument base constructor, passing true alongside the domain.
    	super(execDomain, true);
    	this.procInstId = id;
    }

    protected void executeIntern () throws Exception
    {
        this.instanceNode = ProcessMonitorImpl.getTopInstanceNodeById(this.procInstId);
    }
}
