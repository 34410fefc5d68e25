/*
 * Represents a subprocess step in a process design; its details and children are those of the
 * process it calls, not of the step itself. All display data, including the label, is captured in
 * the constructor, so later changes to the step or the process are not reflected. Client-side
 * lookups go through ClientLogicFactory, and server-side child lookups go through a CmdServlet
 * command. Both kinds of lookup are keyed by the proxied process objid and the execution domain.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusinessProcess;
import mellano.bpm.CatcherType;
import mellano.bpm.IterationType;
import mellano.bpm.SubprocessStep;
import mellano.bpm.monitor.CmdServlet;
import mellano.bpm.monitor.SvgUtil;
import mellano.bpm.monitor.command.GetBusProcChildrenById;

import java.util.Set;

import javax.swing.ImageIcon;

/**
 * The SubprocessStepTreeNode represents a subprocess step. 
 * <p>
 * It contains the subprocess step name, the rank and the
 * proxied process object ID.
 * <p>
 * SubprocessStepTreeNode is, generally, designed information, so it implements the DesignNode interface.
 *
 */
public class SubprocessStepTreeNode 
  extends TreeNode
  implements DesignNode
{
  static final long serialVersionUID = 1L;
  private String  m_Name;
  private int     m_Rank;
  private String  m_ContainingStepObjid;
  private String  m_ProxiedProcessObjid;
  private IterationType m_IterType;
  private CatcherType   m_catcherType;
  private boolean m_volatile;
  /**
   * Computed once in the constructor; toString returns it unchanged.
   */
  private String  m_ToStringVal = null;

  public SubprocessStepTreeNode(SubprocessStep subStep, BusinessProcess proxiedProcess, String execDomain) throws Exception
  {
    super(subStep.getObjid(), execDomain, subStep.getId());
    m_Name = subStep.getName();
    m_Rank = subStep.getRankInDiagram();
    // The same value is passed to super as the design id, so getContainingStepObjid, getStepObjid
    // and getDesignId all return it.
    m_ContainingStepObjid = subStep.getObjid();
    m_ProxiedProcessObjid = proxiedProcess.getObjid();
    m_IterType = subStep.getIterType();
    m_catcherType = subStep.getCatcherType();
    m_volatile = subStep.isVolatile();
    String procName = proxiedProcess.getUnqualifiedBaseName();
    String version = proxiedProcess.getVersion();
    if (version == null)
    {
      // A process without a version gets a localized placeholder from the message table instead of
      // the text null.
      version = msg.get(14);
    }
    // Example: step Approve calling process Billing at version 2 yields Approve (Billing-2).
    m_ToStringVal = m_Name + " (" + procName + "-" + version + ")";
  }

  public boolean isLeaf()
  {
    // Always reports children, since the proxied process supplies them.
    return false;
  }
  public boolean isTopLevelNode()
  {
    return false;
  }
  public String toString()
  {
    return m_ToStringVal;
  }

  public ImageIcon getIcon()
  {
    // No instance status exists for a design node, so null is passed in its place.
    return ClientLogicFactory.get().getSubprocessStepIcon(null, m_IterType, m_catcherType);
  }
  public DetailsVo refreshNode() throws Exception
  {
    ClientLogic logic = ClientLogicFactory.get();
    // The details shown for this node are the proxied process's, not the step's.
    ProcessDetailsVo procDetailsVo =
      logic.getProcessDetailsVoById(m_ProxiedProcessObjid, getExecDomain());
    return procDetailsVo;
  }
  public TreeNode[] getChildren() throws Exception
  {
    return ClientLogicFactory.get().
               getBusProcChildrenById(m_ProxiedProcessObjid, getExecDomain());
  }
  public TreeNode[] getChildrenInServer() throws Exception
  {
    TreeNode[] retVal = TreeNode.EMPTY_TREE_NODE_ARRAY;
    GetBusProcChildrenById sendObj = 
      new GetBusProcChildrenById(m_ProxiedProcessObjid, getExecDomain());

    GetBusProcChildrenById recObj = 
      (GetBusProcChildrenById)
        CmdServlet.runCommand(sendObj);
    retVal = recObj.getChildren();
    return retVal;
  }
  public String getContainingStepObjid()
  {
    return m_ContainingStepObjid;
  }
  public boolean isDrillableInDiagram()
  {
    return true;
  }
  public void diagramDrillCb(Object diagramPanel) throws Exception
  {
    ClientLogic logic = ClientLogicFactory.get();
    // Redraws the panel with the proxied process diagram and this step's design id; the null and
    // false arguments are handed through as written.
    logic.refreshDiagramForProcInst(diagramPanel, 
                                    null, 
                                    m_ProxiedProcessObjid, 
                                    getDesignId(),
                                    false,
                                    getExecDomain());
  }
  public boolean doesRefreshRememberDiagram()
  {
    return true;
  }

  public String getSvgBackgroundColor()
  {
    // Design nodes have no run state, so they use the colour for steps not yet reached.
    return SvgUtil.STEP_BACKGROUND_COLOR_FOR_UNREACHED;
  }

  public String getSvgStrokeStyle(Set faultyStepInstObjids)
  {
    // Black dashed border with 9-unit dashes and 5-unit gaps, whatever the faulty set holds.
    return "stroke:black; stroke-dasharray:9,5;";
  }


  public int getRank()
  {
    return m_Rank;
  }
  public String getName()
  {
    return m_Name;
  }

  public boolean matchesDuringPathTraversal(NodePathInfo oldNode)
  {
    return TreeNode.matchesDuringPathTraversalCommon(this, oldNode);
  }

  public String getProxiedProcessObjid()
  {
    return m_ProxiedProcessObjid;
  }
  public CatcherType getCatcherType()
  {
    return m_catcherType;
  }
  public boolean isVolatile()
  {
    return m_volatile;
  }
  public String getStepObjid()
  {
    return getDesignId();
  }
 
}
