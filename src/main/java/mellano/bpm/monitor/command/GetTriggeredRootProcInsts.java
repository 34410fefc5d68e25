/*
 * Command that returns tree nodes for the root process instances triggered from a step instance
 * node, passing the whole node to ProcessMonitorImpl.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.StepInstTreeNode;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstTreeNode;

public class GetTriggeredRootProcInsts extends RemoteCommand
{
    static final long serialVersionUID = 1L;
 
    private StepInstTreeNode             m_StepInstNode;
    private TriggeredRootProcInstTreeNode[] m_TriggeredRootProcInsts; 

    public GetTriggeredRootProcInsts(StepInstTreeNode stepInstNode)
    {
        // The execution domain is read from the node itself, so a null node makes construction
        // fail with a NullPointerException.
        super(stepInstNode.getExecDomain());
        m_StepInstNode = stepInstNode;
    }
    
    protected void executeIntern() throws Exception
    {
        m_TriggeredRootProcInsts = ProcessMonitorImpl.getTriggeredRootProcInsts(m_StepInstNode);
    }
    
    public TriggeredRootProcInstTreeNode[] getTriggeredRootProcInsts()
    {
        return m_TriggeredRootProcInsts;
    }
}
