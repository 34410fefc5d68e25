/*
 * Command that force-runs one step instance. It holds the step instance id, a fault id and an
 * ignore-errors flag, and executeIntern passes them with the execution domain to
 * ProcessMonitorImpl.forceRunStepInstById.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

/**
 * Command to force run a step instance.
 */
public class ForceRunStepInstById extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    
    /*
     * private 'in' fields
     */
	private String stepInstId;
	private String faultId;
	/**
	 * The constructor always overwrites this false default with its argument.
	 */
	private boolean ignoreErrors = false;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
    public ForceRunStepInstById(String id, String faultId, boolean ignoreErrors, String execDomain)
    {
    	super(execDomain);
    	stepInstId = id;
    	this.faultId = faultId;
        this.ignoreErrors = ignoreErrors;
    }
            
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
    protected void executeIntern() throws Exception
    {
    	ProcessMonitorImpl.forceRunStepInstById(stepInstId, faultId, ignoreErrors, getExecDomain());
    }
}
