/*
 * Represents a business process definition as a node of the monitor's design tree. It is reached
 * either through a subprocess step that calls it or through a given step. The constructors fix the
 * rank, the containing step object id, the display name and the toString text. Afterwards,
 * details, children and diagram drilling use the design id and execution domain held in TreeNode:
 * on the client through ClientLogicFactory.get(), on the server through the GetBusProcChildrenById
 * command sent via CmdServlet. It always draws with the unreached background and a dashed stroke.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusinessProcess;
import mellano.bpm.Step;
import mellano.bpm.SubprocessStep;
import mellano.bpm.monitor.CmdServlet;
import mellano.bpm.monitor.SvgUtil;
import mellano.bpm.monitor.command.GetBusProcChildrenById;

import java.util.Set;

import javax.swing.ImageIcon;

/**
 * Represents a business process in the design tree.
 */
public class ProcessTreeNode extends TreeNode 
                             implements DesignNode {
    static final long serialVersionUID = 1L;
    
    private int m_Rank;
    private String m_ContainingStepObjid;
    private String m_Name;
    private String m_ToStringVal;    
    /**
     * Copied from the subprocess step in the first constructor; the second constructor leaves it
     * false.
     */
    boolean m_volatile;

    /**
     * Passes the process object id, the execution domain and the subprocess step's id to TreeNode,
     * and takes the rank from the step's position in the diagram.
     */
    public ProcessTreeNode (BusinessProcess busProc,
                            SubprocessStep containingSubprocStep,
                            String execDomain) throws Exception {
        super(busProc.getObjid(), execDomain, containingSubprocStep.getId());
        m_Rank = containingSubprocStep.getRankInDiagram();

        m_ContainingStepObjid = containingSubprocStep.getObjid();
        boolean isPrivate = busProc.isPrivate();
        m_Name = containingSubprocStep.getName();
        String procName = 
        	containingSubprocStep.getUnqualifiedProxiedProcessBaseName();
        String version = containingSubprocStep.getProxiedProcessVersion();
        // A null or empty proxied version is replaced by a localized message text, so the label
        // still gets a version part.
        if (version == null || version.isEmpty()) {
        	version = msg.get(14);
        } 
        m_ToStringVal = m_Name;
        // With no proxied process name, a localized text is appended in parentheses. For a public
        // process, the proxied name and version are appended, so step "Approve", process "Billing"
        // and version "2" give "Approve (Billing-2)". A private process shows the step name alone.
        if (procName == null) {
            m_ToStringVal += " (" + msg.get(13) +  ")";
        } else if (!isPrivate) {
            m_ToStringVal += " (" + procName + "-" + version + ")";            
        }
        m_volatile = containingSubprocStep.isVolatile();
    }

    
    /**
     * Builds a node for the process that holds the given step, with rank 0, the execution domain
     * taken from the process, and a label of process name and version such as "Billing-2". busProc
     * must have an execution domain, because its name is read directly.
     */
    public ProcessTreeNode (BusinessProcess busProc,
                            Step substep) {        
        super(busProc.getObjid(), busProc.getExecutionDomain().getName(), substep.getId());
        m_Rank = 0;
        m_ContainingStepObjid = substep.getObjid();
        m_Name = busProc.getName();
        m_ToStringVal = m_Name
            + "-" + busProc.getVersion();                                
    }

    
    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#isLeaf()
     */
    public boolean isLeaf() {
        return false;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#isTopLevelNode()
     */
    public boolean isTopLevelNode() {
        // Always false, unlike the root instance node.
        return false;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#toString()
     */
    public String toString() {
        return m_ToStringVal;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#getIcon()
     */
    public ImageIcon getIcon() {
        // Passes null for the status, since this node holds no instance status.
        return ClientLogicFactory.get().getChildProcessIcon(null);
    }

    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#refreshNode()
     */
    public DetailsVo refreshNode() throws Exception {
        ClientLogic logic = ClientLogicFactory.get();
        ProcessDetailsVo procDetailsVo 
                = logic.getProcessDetailsVoById(getDesignId(), getExecDomain());
        return procDetailsVo;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#getChildren()
     */
    public TreeNode[] getChildren() throws Exception {
        return ClientLogicFactory.get().getBusProcChildrenById(
        									getDesignId(), 
                                            getExecDomain());
    }

    /**{@inheritDoc} */
    public TreeNode[] getChildrenInServer() throws Exception {
        TreeNode[] retVal = EMPTY_TREE_NODE_ARRAY;
        GetBusProcChildrenById sendObj = new GetBusProcChildrenById(
        								getDesignId(),
                                        getExecDomain());
        GetBusProcChildrenById recObj = (GetBusProcChildrenById) CmdServlet.runCommand(sendObj);
        retVal = recObj.getChildren();
        return retVal;
    }

    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DrillableNode#getContainingStepObjid()
     */
    public String getContainingStepObjid() {
        return m_ContainingStepObjid;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DrillableNode#isDrillableInDiagram()
     */
    public boolean isDrillableInDiagram() {
        return true;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DrillableNode#diagramDrillCb(java.lang.Object)
     */
    public void diagramDrillCb(Object diagramPanel) throws Exception {
        ClientLogic logic = ClientLogicFactory.get();
        // Passes null as the instance object id so the diagram shows the design, together with the
        // containing step object id.
        logic.refreshDiagramForProcInst(diagramPanel, 
                                        null, 
                                        getDesignId(), 
                                        getContainingStepObjid(),
                                        false,
                                        getExecDomain());                                        
    }

    
    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DrillableNode#doesRefreshRememberDiagram()
     */
    public boolean doesRefreshRememberDiagram() {
        return true;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DetailsVo#getSvgBackgroundColor()
     */
    public String getSvgBackgroundColor() {
        // Fixed colour, because a design node has no status to choose from.
        return SvgUtil.PROC_BACKGROUND_COLOR_FOR_UNREACHED;
    }

    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DetailsVo#getSvgStrokeStyle(java.util.Set)
     */
    public String getSvgStrokeStyle(Set faultyStepInstObjids) {
        return  "stroke:black; stroke-dasharray:9,5;";           
    }


    public int getRank()                { return this.m_Rank; }
    public String getName()             { return this.m_Name; }
    public boolean matchesDuringPathTraversal( NodePathInfo oldNode )   {
        return matchesDuringPathTraversalCommon(this, oldNode);
    }

    public boolean isVolatile() { return m_volatile; }

	@Override
	public String getStepObjid() {
		// Returns the same value as getContainingStepObjid.
		return m_ContainingStepObjid;
	}
}
