/*
 * Carries a rendered SVG diagram string together with the ids of the process instance, process
 * design and containing step it was built for, plus the tree nodes placed on it. The two
 * constructors fill different fields. The first stores allNodes and leaves width, height and the
 * drillable and clickable arrays at zero or null. The second stores those and leaves allNodes
 * null, so a reader must know which form it holds. The iteration flag is set separately after
 * construction and defaults to false.
 */
package mellano.bpm.monitor.valueobject;

import java.io.Serializable;

/**
 * This class is a place holder for the SVG string that represents the diagram for a process,
 * and the list of clickable elements in the diagram.
 *
 *
 */
public class SvgDetailsVo implements Serializable
{
  static final long serialVersionUID = 1L;
  String procInstId = null;
  String processDesignId = null;
  String containingStepObjid = null;
  String m_ExecDomain  = null;
  String svgStr = null;
  int    width   = 0;
  int    height  = 0;
  /**
   * Arrays are stored by reference, without copying, so later changes made by the caller show up
   * here.
   */
  TreeNode[] allNodes = null;
  TreeNode[] drillableNodes = null;
  TreeNode[] clickableNodes = null;
  private boolean m_IsForIteration;

  public SvgDetailsVo(
    String procInstId,
    String processDesignId,
    String containingStepObjid,
    String execDomain,
    String svgStr,
    TreeNode[] allNodes)
  {
    this.procInstId = procInstId;
    this.processDesignId = processDesignId;
    this.containingStepObjid = containingStepObjid;
    this.svgStr = svgStr;
    this.allNodes = allNodes;
    m_ExecDomain = execDomain;
  }

  public SvgDetailsVo(
    String procInstId,
    String processDesignId,
    String containingStepObjid,
    String execDomain,
    String svgStr,
    int width,
    int height,
    TreeNode[] drillableNodes,
    TreeNode[] clickableNodes)
  {
    this.procInstId = procInstId;
    this.processDesignId = processDesignId;
    this.containingStepObjid = containingStepObjid;
    this.svgStr = svgStr;
    this.width = width;
    this.height = height;
    this.drillableNodes = drillableNodes;
    this.clickableNodes = clickableNodes;
    m_ExecDomain = execDomain;
  }

  public boolean isForIteration()
  {
    return m_IsForIteration;
  }
  public void setIsForIteration(boolean val)
  {
    m_IsForIteration = val;
  }
  public String getProcInstId()
  {
    return procInstId;
  }
  public String getProcessDesignId()
  {
    return processDesignId;
  }
  public String getSvgStr()
  {
    return svgStr;
  }
  public int getWidth()
  {
    return width;
  }
  public int getHeight()
  {
    return height;
  }
  public TreeNode[] getAllNodes()
  {
    return allNodes;
  }
  public TreeNode[] getDrillableNodes()
  {
    return drillableNodes;
  }
  public TreeNode[] getClickableNodes()
  {
    return clickableNodes;
  }
  public String getContainingStepObjid()
  {
    return containingStepObjid;
  }
  public String getExecDomain()
  {
    return m_ExecDomain;
  }
}
