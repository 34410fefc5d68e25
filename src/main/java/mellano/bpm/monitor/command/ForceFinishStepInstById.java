/*
 * Command that force-finishes a step instance. The constructor records the step instance id, a
 * fault id, an output map, an ignore-errors flag and the execution domain. executeIntern forwards
 * all of them to ProcessMonitorImpl.forceFinishStepInstById.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

import java.util.Map;

/**
 * Command to force finish a step instance.
 */
public class ForceFinishStepInstById extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    
    /*
     * private 'in' fields
     */
	private Map outputs = null;
	private String stepInstId;
	private String faultId;
	private boolean ignoreErrors = false;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
    public ForceFinishStepInstById(String stepInstId, String faultId, Map outputs, boolean ignoreErrors, String execDomain)
    {
    	super(execDomain);
    	this.stepInstId = stepInstId;
    	this.faultId = faultId;
        // The map reference is kept as given, so the call sees any change the caller makes to the
        // map before execution.
        this.outputs = outputs;
        this.ignoreErrors = ignoreErrors;
    }
            
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
    protected void executeIntern() throws Exception
    {
    	ProcessMonitorImpl.forceFinishStepInstById(stepInstId, faultId, outputs, ignoreErrors, getExecDomain());
    }
}
