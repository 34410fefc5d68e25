package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.TreeNode;

/**
 * Command to get the child instances (children step templates/processes) of a process instance in Dashboard tree.
 * <p>
 */
public class GetBusProcChildrenById extends RemoteCommand
{
    /**
     * Remote command that loads the child nodes of a business process for the dashboard tree.
     */
    static final long serialVersionUID = 1L;
    
    /*
     * private 'in' fields
     */
    private String m_BusProcObjid;
    
    /*
     * private 'out' fields
     */
    private TreeNode[] m_Children = TreeNode.EMPTY_TREE_NODE_ARRAY;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */

    public GetBusProcChildrenById(String busProcObjid, String execDomain)
    {
    	super(execDomain);
    	m_BusProcObjid = busProcObjid;
    }

    /**
     * @return the child tree nodes
     */
    public TreeNode[] getChildren()
    {
        return m_Children;
    }
    
    /**
     * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
     */
    protected void executeIntern() throws Exception
    {
    	// The result replaces the default, so after execution the engine's return value decides
    	// whether null can come back.
    	m_Children = ProcessMonitorImpl.getBusProcChildrenById(m_BusProcObjid, getExecDomain()); 
    }

}
