/*
 * Command that collects error information for a process instance tree. executeIntern passes the
 * stored top node to ProcessMonitorImpl.findErrorsInProcInst and places the resulting array in the
 * public errorVo field.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ErrorInfoVo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;

public class FindErrorsInProcInst extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    
    /*
     * private 'in' fields
     */
    private ProcInstTreeNode topNode;
    
    /*
     * public 'out' fields
     */
    public ErrorInfoVo[] errorVo = null;

    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */

    public FindErrorsInProcInst(ProcInstTreeNode topNode, String execDomain)
    {
    	super(execDomain);
        this.topNode = topNode;
    }
            
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
    protected void executeIntern() throws Exception
    {
    	// Replaces the null default of errorVo with whatever the monitor returns.
    	errorVo = ProcessMonitorImpl.findErrorsInProcInst(topNode);
    }
}
