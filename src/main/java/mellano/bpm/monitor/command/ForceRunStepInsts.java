/*
 * Batch form of force-run: the constructor keeps an array of step instance ids and an
 * ignore-errors flag. executeIntern hands both, plus the execution domain, to
 * ProcessMonitorImpl.forceRunStepInsts in a single call.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class ForceRunStepInsts extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    
    /*
     * private 'in' fields
     */
	private String[] stepInstIds;
	private boolean ignoreErrors = false;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
    public ForceRunStepInsts(String[] ids, boolean ignoreErrors, String execDomain)
    {
    	super(execDomain);
    	// The array is stored by reference, not copied.
    	stepInstIds = ids;
        this.ignoreErrors = ignoreErrors;
    }
            
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
    protected void executeIntern() throws Exception
    {
    	ProcessMonitorImpl.forceRunStepInsts(stepInstIds, ignoreErrors, getExecDomain());
    }
}
