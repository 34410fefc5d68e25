package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.DependencyGridVo;

/**
 * Get the dependency grid by its step instance id.
 */
public class GetDependencyGridByStepInstId extends LocalCommand
{
    /**
     * Local command, so it takes no execution domain, unlike the remote lookups.
     */
    static final long serialVersionUID = 1L;
    
	/**
	 * The array is shared and public, and the field is not final, so reassigning it would change
	 * the default for every instance.
	 */
	public static DependencyGridVo[]EMPTY_ARRAY = new DependencyGridVo[0];
    
    /*
     * public 'out' fields
     */
    public DependencyGridVo[] dependencyGridVo = EMPTY_ARRAY;
    
	/*
	 *  public 'in' fields
	 */
	public String stepInstId = null;

    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */

    public GetDependencyGridByStepInstId(String stepInstId) 
	{
		this.stepInstId = stepInstId;
	}
            
	/**
	 * @see mellano.bpm.monitor.command.SessionCommandBase#executeIntern()
	 */
	protected void executeIntern() throws Exception
	{
		// The result replaces the empty default, so null is possible after execution.
		dependencyGridVo = ProcessMonitorImpl.getDependencyGridByStepInstId(stepInstId);
	}
}
