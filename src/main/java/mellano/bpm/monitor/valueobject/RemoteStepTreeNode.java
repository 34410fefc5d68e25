package mellano.bpm.monitor.valueobject;

import mellano.bpm.RemoteProcessCall;
import mellano.bpm.Step;
import mellano.bpm.monitor.CmdServlet;
import mellano.bpm.monitor.command.GetRemoteProcess;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

/**
 * Class used to show the design of the process that a remote stub step calls, if the process is not installed, or if
 * the procinst does not exist. Note that only one level of depth is computed. If the child proc is a call step as
 * well, the depth will not be recursive to the depth of the called process, it will stop at the call step.
 */
public class RemoteStepTreeNode extends StepTreeNode
{
    static final long serialVersionUID = 1L;

    private String m_RemProcessExecDomain; // The ExecDomain of the remote process call
    private String m_RemoteBusProcBaseName; // The base name of the remote process
    private String m_RemoteBusProcVersion; // The version of the remote process

    /**
     * Main constructor.
     * 
     * @param step must be a remote step.
     * @param execDomain the exec domain of this node
     * @throws Exception
     */
    public RemoteStepTreeNode(Step step, String execDomain) throws Exception
    {
        // Only one level is resolved here: a call step inside the called process stops there
        // instead of recursing.
        super(step, execDomain);
        RemoteProcessCall remCall = step.getRemoteProcessCall();
        m_RemProcessExecDomain = remCall.getExecutionDomain().getName();
        m_RemoteBusProcBaseName = remCall.getProcessName();
        m_RemoteBusProcVersion = remCall.getProcessVersion();
    }


    /**
     * Remote processes never leaf.
     */
    public boolean isLeaf()
    {
        return false;
    }


    /**
     * Goes to another exec domain to retrieve the design of the called process
     */
    public TreeNode[] getChildren() throws Exception
    {
        ClientLogic logic = ClientLogicFactory.get();
        ProcessTreeNode process = logic.getRemoteProcess(m_RemoteBusProcBaseName, m_RemoteBusProcVersion, getDesignId(),
                        m_RemProcessExecDomain);

        return returnSingleProcess(process);
    }


    /**
     * Create the array that represents one remote proc for the child.
     */
    private TreeNode[] returnSingleProcess(ProcessTreeNode process)
    {
        // A null process is logged as an error and yields an empty child array rather than null,
        // so callers can always iterate.
        if (process != null)
        {
            return new TreeNode[]{ process };
        } else
        {
            Log log = LogManagerFactory.get().find(RemoteStepTreeNode.class);
            if (log.canLogError())
            {
                String msg = Msg.def.get(6, m_RemoteBusProcBaseName, m_RemProcessExecDomain);
                log.error(msg);
            }
            return TreeNode.EMPTY_TREE_NODE_ARRAY;
        }
    }


    /**
     * Get the design of a called process when running in server mode
     */
    public TreeNode[] getChildrenInServer() throws Exception
    {
        ProcessTreeNode process = null;
        GetRemoteProcess sendObj = new GetRemoteProcess(m_RemoteBusProcBaseName, m_RemoteBusProcVersion, getDesignId(),
                        m_RemProcessExecDomain);
        // The command comes back with the process filled in and is read from the returned object.
        GetRemoteProcess recObj = (GetRemoteProcess) CmdServlet.runCommand(sendObj);
        process = recObj.getProcess();

        return returnSingleProcess(process);
    }


    /**
     * can drill.
     */
    public boolean isDrillableInDiagram()
    {
        return true;
    }


    /**
     * Goes to retrieve the design of the called process and refreshes the diagram with it.
     */
    public void diagramDrillCb(Object diagramPanel) throws Exception
    {
        ClientLogic logic = ClientLogicFactory.get();
        ProcessTreeNode remBusProc = logic.getRemoteProcess(m_RemoteBusProcBaseName, m_RemoteBusProcVersion, getDesignId(),
                        m_RemProcessExecDomain);
        // Unlike the tree path there is no null check here, so a process that cannot be found
        // fails the drill with an exception.
        String remBusProcObjid = remBusProc.getDesignId();
        logic.refreshDiagramForProcInst(diagramPanel, null, remBusProcObjid, getDesignId(), false, m_RemProcessExecDomain);
    }
}
