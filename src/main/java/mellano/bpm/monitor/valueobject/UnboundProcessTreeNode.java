package mellano.bpm.monitor.valueobject;

import mellano.bpm.SubprocessStep;
import mellano.bpm.monitor.SvgUtil;

import java.util.Set;

import javax.swing.ImageIcon;

/**
 * Leaf tree node for a subprocess step with no process bound yet; it takes all its data from the
 * step when it is built.
 */
public class UnboundProcessTreeNode extends TreeNode implements DesignNode {

  static final long serialVersionUID = 1L;

  private String m_Name;
  private int m_Rank;
  private String m_ContainingStepObjid;
  private boolean m_volatile;

  //////////////////////////////////////////////////////////////////////////////////////////////////
  public UnboundProcessTreeNode(
      SubprocessStep subStep, String execDomain) throws Exception
  {
    // The step's id is passed to the superclass; getDesignId and refreshNode use it, so it must
    // resolve to a process design.
    super(null, execDomain, subStep.getId());
    m_ContainingStepObjid = subStep.getObjid();
    m_Name = subStep.getName();
    m_Rank = subStep.getRankInDiagram();
    m_volatile = subStep.isVolatile();
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  public boolean isLeaf() {
    return true;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  public boolean isTopLevelNode() {
    return false;
  }

  /**
   * implements method of TreeNode.
   * @return a display-ready name for this node
   */
  public String toString() {
    // The name is shown with a localized suffix from message 13.
    return m_Name + " (" + msg.get(13) + ")";
  }
  public ImageIcon getIcon() {
    // The null argument gets the generic child-process icon, since there is no instance to
    // describe.
    return ClientLogicFactory.get().getChildProcessIcon (null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of DetailsNode
   * @return the newly fetched details VO object
   */
  public DetailsVo refreshNode() throws Exception {
    // Details come from the design and execution domain, because no instance exists.
    ProcessDetailsVo procVo = ClientLogicFactory.get().getProcessDetailsVoById(
        getDesignId(), getExecDomain() );
    return procVo;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of TreeNode
   * @return an empty array since the node is not a holder and always has no children.
   */
  public TreeNode[] getChildren() {
    return TreeNode.EMPTY_TREE_NODE_ARRAY;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of TreeNode
   * @return an empty array since the node is not a holder and always has no children.
   */
  public TreeNode[] getChildrenInServer() {
    return TreeNode.EMPTY_TREE_NODE_ARRAY;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of DesignNode
   * @return the objid of the containing step
   */
  public String getContainingStepObjid() {
    return m_ContainingStepObjid;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of DesignNode
   * @return true if the node can be expanded into a diagram, false otherwise - in other words,
   * if the node is a subprocess, branching step, or something else
   */
  public boolean isDrillableInDiagram() {
    return false;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of DesignNode
   * @return true if refresh of the node remembers the open diagram.
   */
  public boolean doesRefreshRememberDiagram() {
    return true;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of DesignNode
   * @return the node's background color
   */
  public String getSvgBackgroundColor() {
    return SvgUtil.PROC_BACKGROUND_COLOR_FOR_UNREACHED;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of DesignNode
   * @param faultyStepInstObjids is ignored
   * @return the node's stroke style
   */
  public String getSvgStrokeStyle(Set faultyStepInstObjids) {
    // A dashed black outline marks the step as unbound, whatever faults are passed in.
    return "stroke:black; stroke-dasharray:9,5;";
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of DesignNode
   * @return the node's rank
   */
  public int getRank() {
    return m_Rank;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of DesignNodeInfo
   * @return the node's name
   */
  public String getName() {
    return m_Name;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of NodePathInfo
   * @param oldNode is the old node that should match this new one.
   * @return true if the two node instances represent the same node, false otherwise.
   */
  public boolean matchesDuringPathTraversal(NodePathInfo oldNode) {
    return TreeNode.matchesDuringPathTraversalCommon (this, oldNode);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of DesignNode
   * @return true if the subprocess is volatile, false otherwise
   */
  public boolean isVolatile() {
    return m_volatile;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * implements method of SvgInfoNode
   * @return the objid of the subprocess step this node is associated with.
   */
  public String getStepObjid() {
    // The same objid as getContainingStepObjid; both stand for the step this node was built from.
    return m_ContainingStepObjid;
  }

}
