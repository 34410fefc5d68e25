/*
 * Command that clears one fault by its id. The constructor stores the fault id and passes the
 * execution domain to the superclass, and executeIntern hands the fault id to
 * ProcessMonitorImpl.clearFaultById.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

/**
 * Command to clear a fault.
 */
public class ClearFaultById extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    
    /*
     * private
     */
	private String m_FaultId = null;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
    public ClearFaultById(String faultId, String execDomain)
    {
    	super(execDomain);
    	m_FaultId = faultId;
    }
            
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
    protected void executeIntern() throws Exception
    {
    	// Only the fault id reaches the monitor call; the domain is not passed.
    	ProcessMonitorImpl.clearFaultById(m_FaultId);
    }
}
