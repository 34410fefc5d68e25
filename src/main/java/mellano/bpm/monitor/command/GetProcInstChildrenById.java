package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.TreeNode;

/**
 * Command to get the child instances (children step instances/processes) of a
 * process instance in Dashboard tree.
 * <p>
 */
public class GetProcInstChildrenById extends RemoteCommand
{
    /**
     * Remote command that loads the children of a process instance for the dashboard tree.
     */
    static final long serialVersionUID = 1L;
    
    /*
     * private 'in' fields
     */
    private String m_ProcInstObjid;
    private String m_BusProcObjid;
    
    /*
     * private 'out' fields
     */
    private TreeNode[] m_Children = TreeNode.EMPTY_TREE_NODE_ARRAY;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
    public GetProcInstChildrenById(String procInstObjid, String busProcObjid, String execDomain)
    {
    	// The domain is passed to the engine on execution, together with both objids.
    	super(execDomain);
    	m_ProcInstObjid = procInstObjid;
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
    	// Both the process instance objid and the business process objid are passed, so both
    	// should be set.
    	m_Children = ProcessMonitorImpl.getProcInstChildrenById(m_ProcInstObjid, m_BusProcObjid, getExecDomain()); 
    }
}
