package mellano.bpm.monitor.valueobject;

import mellano.bpm.RemoteProcessCall;
import mellano.bpm.Step;
import mellano.bpm.monitor.CmdServlet;
import mellano.bpm.monitor.command.GetRemoteProcInstForStubStepInstId;

/**
 * Class used to show the stepinst node that represents a remote stub that calls another process on another EDomain.
 * This node will have one of two types of children:
 * 1) (Installed mode) The child is a procinst node for the actual process call.
 * 2) (Not-Installed mode) The child is a remoteStep node whose only child is a process that it calls.
 */
public class RemoteStepInstTreeNode extends StepInstTreeNode
{
    static final long serialVersionUID = 1L;

    private String m_RemProcInstExecDomain; // The ExecDomain of the remote process call
    private RemoteStepTreeNode m_StepNode; // Step node used when no remote procinst exists.

    /**
     * Main constructor.
     * 
     * @param step the step that executes the call to the remote process
     * @param objid the objid of the step inst
     * @param instName the name of the step inst
     * @param parentObjId the objid of the parent proc inst
     * @param status the status of the step inst
     * @param startTime the start time of the step inst
     * @param execDomain the exec domain of this node
     * @throws Exception
     */
    public RemoteStepInstTreeNode(Step step, String objid, String instName, String parentObjId, int status, long startTime, String execDomain)
                    throws Exception
    {
        // The remote call is read from the step, so the step must be a remote process step or this
        // constructor fails.
        super(step, objid, instName, parentObjId, status, startTime, execDomain);
        RemoteProcessCall remCall = step.getRemoteProcessCall();
        m_RemProcInstExecDomain = remCall.getExecutionDomain().getName();
        // The design node is built once up front and reused whenever no remote process instance
        // exists yet.
        m_StepNode = new RemoteStepTreeNode(step, execDomain);
    }


    /**
     * Remote Step instances are never leaf
     */
    public boolean isLeaf()
    {
        return false;
    }


    public String toString()
    {
        return super.toString();
    }


    /**
     * Gets the children of this node. If we are running in installed mode, get the Procinst of the process called by the
     * remoteStep in the other domain. If we are running in NOT installed mode, then get the remote node instead of the
     * procinst.
     */
    public TreeNode[] getChildren() throws Exception
    {
        // Client-side lookup; a null child means the remote process was not installed or not
        // called yet, and the called process design is shown instead.
        ClientLogic logic = ClientLogicFactory.get();
        ChildProcInstTreeNode child = logic.getRemoteProcInstForStubStepInstId(getObjid(), getDesignId(), m_RemProcInstExecDomain);
        if (child != null)
        {
            return new TreeNode[]{ child };
        } else
        {
            return m_StepNode.getChildren();
        }
    }


    /**
     * Computes the children for this node in the server side
     * 
     * @return the array of children
     * @throws Exception
     */
    public TreeNode[] getChildrenInServer() throws Exception
    {
        ChildProcInstTreeNode child = null;
        GetRemoteProcInstForStubStepInstId sendObj = new GetRemoteProcInstForStubStepInstId(getObjid(), getDesignId(), m_RemProcInstExecDomain);
        // runCommand returns the command object with its result filled in, so the answer is read
        // from the returned object, not sendObj.
        GetRemoteProcInstForStubStepInstId recObj = (GetRemoteProcInstForStubStepInstId) CmdServlet.runCommand(sendObj);
        child = recObj.getRemoteProcInst();

        if (child != null)
        {
            return new TreeNode[]{ child };
        } else
        {
            return m_StepNode.getChildrenInServer();
        }
    }


    /**
     * can always be drilled
     */
    public boolean isDrillableInDiagram()
    {
        return true;
    }


    /**
     * A title for the drill action
     */
    public String getDrillTitle()
    {
        return msg.get(2);
    }


    /**
     * Goes to the proc inst that this step refers to. If the step has a procinst, it will go there.
     * If there is no procinst (not installed or not called yet) then the proc def is shown.
     * 
     * @param diagramPanel the diagram panel to refresh
     * @throws Exception
     */
    public void diagramDrillCb(Object diagramPanel) throws Exception
    {
        ClientLogic logic = ClientLogicFactory.get();
        ChildProcInstTreeNode remProcInst = logic.getRemoteProcInstForStubStepInstId(getObjid(), getDesignId(), m_RemProcInstExecDomain);
        // Drilling opens the remote process instance in its own exec domain; the current design id
        // is passed along with it.
        if (remProcInst != null)
        {
            String remProcInstObjid = remProcInst.getObjid();
            String remBusProcObjid = remProcInst.getDesignId();
            logic.refreshDiagramForProcInst(diagramPanel, remProcInstObjid, remBusProcObjid, getDesignId(), false,
                            m_RemProcInstExecDomain);
        } else
        {
            // With no instance to show, drilling falls back to the called process design.
            m_StepNode.diagramDrillCb(diagramPanel);
        }
    }


    public ProcInstElemType getType()
    {
        return ProcInstElemType.remoteStepInstCN;
    }
}
