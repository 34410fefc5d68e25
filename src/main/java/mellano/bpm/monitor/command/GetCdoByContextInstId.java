package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

/**
 * Command get the CDO of dependent CDO item for a given context instance id.
 */
public class GetCdoByContextInstId extends RemoteCommand
{
    /**
     * Remote command that returns the CDO data as a string for a context instance.
     */
    static final long serialVersionUID = 1L;
    
    /*
     * public 'in' fields
     */
	public String contextInstId = null;
	
    /*
     * public 'out' fields
     */
	public String cdoDataStr = null;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
    public GetCdoByContextInstId(String id, String execDomain)
    {
    	// The domain is stored in the superclass but is not used by the lookup.
    	super(execDomain);
    	contextInstId = id;
    }
            
    /**
     * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
     */
    protected void executeIntern() throws Exception
    {
    	// cdoDataStr stays null if the lookup throws.
    	cdoDataStr = ProcessMonitorImpl.getCdoByContextInstId(contextInstId);
    }
}
