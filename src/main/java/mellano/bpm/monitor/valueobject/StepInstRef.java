package mellano.bpm.monitor.valueobject;

import java.io.Serializable;

public class StepInstRef implements Serializable
// A reference to a specific step instance in a runtime process
// that doesn't directly hold the step object.
{
  private static final long serialVersionUID = 1L;

  private ProcInstTreeNode rootNode;
  // of the runtime process tree

  // path from the root node down to the step instance
  private String[] pathToStepInst;

  /**
   * The path is kept as given, so changes to the caller's array show through getPathToStepInst.
   */
  public StepInstRef(ProcInstTreeNode rootNode_, String[] pathToStepInst_)
  {
    rootNode = rootNode_;
    pathToStepInst = pathToStepInst_;
  }

  public ProcInstTreeNode getRootNode() {return rootNode;}

  public String[] getPathToStepInst() {return pathToStepInst;}

}
