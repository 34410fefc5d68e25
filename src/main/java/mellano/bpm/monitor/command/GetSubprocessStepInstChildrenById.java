/*
 * Command that lists the child tree nodes of a subprocess step instance, passing the instance id
 * and the domain returned by getExecDomain to ProcessMonitorImpl.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.TreeNode;

public class GetSubprocessStepInstChildrenById extends RemoteCommand
{
    static final long serialVersionUID = 1L;

    private String   m_SubprocStepInstId;
    /**
     * Starts as TreeNode's shared empty array, so getChildren has something to return before
     * executeIntern runs.
     */
    private TreeNode[] m_Children = TreeNode.EMPTY_TREE_NODE_ARRAY;

    public GetSubprocessStepInstChildrenById(String subStepInstObjid,
    		String execDomain)
    {
    	super(execDomain);
        m_SubprocStepInstId = subStepInstObjid;
    }
    
    public TreeNode[] getChildren()
    {
        return m_Children;
    }

    protected void executeIntern() throws Exception
    {
        m_Children = ProcessMonitorImpl.getSubprocessStepInstChildrenById(m_SubprocStepInstId, getExecDomain());
    }
}
