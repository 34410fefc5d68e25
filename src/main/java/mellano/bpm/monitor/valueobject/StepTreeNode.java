/*
 * Tree node for a design-time step, one that has no running instance, built from a Step and an
 * execution domain. It is always a leaf with no children and is not drillable. In the SVG diagram
 * it is always drawn with the unreached background and a dashed black border. Details are
 * refreshed through ClientLogicFactory using the step's design id.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.AssigneeType;
import mellano.bpm.Step;
import mellano.bpm.StepType;
import mellano.bpm.monitor.SvgUtil;

import java.util.Set;

import javax.swing.ImageIcon;

public class StepTreeNode extends TreeNode
  implements DesignNode
{
  static final long serialVersionUID = 1L;

  private String m_Name;
  private int m_Rank;
  AssigneeType m_assigneeType;
  StepType m_stepType;
  boolean m_volatile;

  public StepTreeNode(Step step, String execDomain) throws Exception
  {
    // The step's objid becomes the design id; getStepObjid(), getContainingStepObjid() and
    // refreshNode() all use it.
    super(step.getObjid(), execDomain, step.getId());
    m_Name = step.getName();
    m_Rank = step.getRankInDiagram();
    m_assigneeType = step.getAssigneeType();
    m_stepType = step.getType();
    m_volatile = step.isVolatile();
  }

  public boolean isLeaf()
  {
    return true;
  }

  public boolean isTopLevelNode()
  {
    return false;
  }

  public String toString()
  {
    return m_Name;
  }

  public ImageIcon getIcon()
  {
    // No instance status exists for a design step, so null is passed as the status and the icon
    // depends only on step type and assignee type.
    return ClientLogicFactory.get().getStepIcon(null, m_stepType, m_assigneeType);
  }

  public DetailsVo refreshNode() throws Exception {
    StepDetailsVo stepDetailsVo =
      ClientLogicFactory.get().getStepDetailsVoById(getDesignId(), getExecDomain());
    return stepDetailsVo;
  }


  public TreeNode[] getChildren() throws Exception
  {
    return EMPTY_TREE_NODE_ARRAY;
  }

  public TreeNode[] getChildrenInServer() throws Exception
  {
    return EMPTY_TREE_NODE_ARRAY;
  }

  public String getContainingStepObjid()
  {
    return getDesignId();
  }

  public boolean isDrillableInDiagram()
  {
    return false;
  }

  public boolean doesRefreshRememberDiagram()
  {
    return true;
  }

  public String getSvgBackgroundColor()
  {
    return SvgUtil.STEP_BACKGROUND_COLOR_FOR_UNREACHED;
  }

  public String getSvgStrokeStyle(Set faultyStepInstObjids)
  {
    return "stroke:black; stroke-dasharray:9,5;";
  }

  public int getRank() {return m_Rank;}
  public String getName() {return m_Name;}
  public boolean matchesDuringPathTraversal(NodePathInfo oldNode)
  {
    boolean standard = TreeNode.matchesDuringPathTraversalCommon(this, oldNode);
    // Matches either by the common rule or by the same design step id.
    return standard || getDesignId().equals(oldNode.getDesignId());
  }

  public boolean isVolatile() {
    return m_volatile;
  }

  // from DesignNode
  public String getStepObjid() {
    return getDesignId();
  }
}
