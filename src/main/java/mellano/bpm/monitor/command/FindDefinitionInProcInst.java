/*
 * Command that looks up definition information for a node in a process instance tree. The
 * constructor keeps the top tree node and an array of path entries. executeIntern passes both to
 * ProcessMonitorImpl.findDefinitionInProcInst and stores the result in the public objectInfoVo
 * field.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.NodePathInfo;
import mellano.bpm.monitor.valueobject.ObjectInfoVo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;

public class FindDefinitionInProcInst extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    
    /*
     * private 'in' fields
     */
    private ProcInstTreeNode topNode;
    private NodePathInfo[] pathInfo;
    
    /*
     * public 'out' fields
     */
    public ObjectInfoVo objectInfoVo = null;

    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */

    public FindDefinitionInProcInst(ProcInstTreeNode topNode, NodePathInfo[] pathInfo, String execDomain)
    {
    	super(execDomain);
        this.topNode = topNode;
        this.pathInfo = pathInfo;
    }
            
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
    protected void executeIntern() throws Exception
    {
    	// Only the tree node and path reach the monitor call; the execution domain is not passed.
    	objectInfoVo = ProcessMonitorImpl.findDefinitionInProcInst(topNode, pathInfo);
    }
}
