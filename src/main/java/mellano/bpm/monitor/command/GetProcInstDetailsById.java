package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ProcInstDetailsVo;

/**
 * Command to get the details of a process instance by procinstId.
 */
public class GetProcInstDetailsById extends RemoteCommand
{
    /**
     * Remote command that fetches the details value object of one process instance.
     */
    static final long serialVersionUID = 1L;
    
    /*
     * public 'in' fields
     */
	public String procinstId = null;
    
    /*
     * public 'out' fields
     */
	public ProcInstDetailsVo procInstDetailsVo = null;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
    public GetProcInstDetailsById(String id, String execDomain)
    {
    	// The domain is stored but not passed to the detail lookup.
    	super(execDomain);
		procinstId = id;
    }
            
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
    protected void executeIntern() throws Exception
    {
    	// procInstDetailsVo stays null if the lookup throws.
    	procInstDetailsVo = ProcessMonitorImpl.getProcInstDetailsVoById(procinstId);
    }
}
