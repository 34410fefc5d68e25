/*
 * Bundles the details of one step instance with two lists describing how to reach it in the tree:
 * the tree nodes leading to it and its step instance path. Both lists are raw types stored as
 * passed, so the caller sets their element types.
 */
package mellano.bpm.monitor.valueobject;

import java.io.Serializable;
import java.util.List;

public class TreeNodesVo implements Serializable
{
  static final long serialVersionUID = 1L;
  private List m_TreeNodesToStepInst = null;
  private List m_StepInstPath = null;
  private StepInstDetailsVo m_StepInstDetailsVo = null;

  public TreeNodesVo(
    StepInstDetailsVo vo, List treeNodesToStepInst, List stepInstPath)
  {
    m_TreeNodesToStepInst = treeNodesToStepInst;
    m_StepInstDetailsVo = vo;
    m_StepInstPath = stepInstPath;
  }
  public List getTreeNodesToStepInst()
  {
    return m_TreeNodesToStepInst;
  }
  public List getStepInstPath()
  {
    return m_StepInstPath;
  }
  public StepInstDetailsVo getStepInstDetailsVo()
  {
    return m_StepInstDetailsVo;
  }
}
