/*
 * Tree node for one running step instance in the process monitor, built from a design Step plus
 * the instance's id, name, parent instance id, numeric status and start time. Leaf state (true by
 * default) controls most behaviour: a leaf has no children, no drill-down and no nested grid rows.
 * A non-leaf node fetches the process instances its step triggered, either client-side through
 * ClientLogicFactory or server-side by sending a GetTriggeredRootProcInsts command through
 * CmdServlet. Two static helpers map a step instance status to SVG fill and stroke styles. Lookup
 * methods fetch the live Step, StepInst or parent ProcInst by id and rethrow not-found errors as
 * EpiRuntimeException.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.AssigneeType;
import mellano.bpm.BusProcElem;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstElem;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstNotFoundException;
import mellano.bpm.Step;
import mellano.bpm.StepInst;
import mellano.bpm.StepInstNotFoundException;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepNotFoundException;
import mellano.bpm.StepType;
import mellano.bpm.monitor.CmdServlet;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.SvgUtil;
import mellano.bpm.monitor.command.GetTriggeredRootProcInsts;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiRuntimeException;

import java.util.Set;

import javax.swing.ImageIcon;

public class StepInstTreeNode extends TreeNode
  implements DependencyEndpoint, StepInstNode, NestedGridVosContainer
{
  static final long serialVersionUID = 1L;

  private String m_Name;
  private StepInstStatus m_StepInstStatus;
  private String m_Objid;
  private String m_StepId;
  private String m_ParentInstId;
  private int m_Rank;
  private long m_StartTime;
  private AssigneeType m_assigneeType;
  private StepType m_stepType;
  private boolean m_volatile;
  /**
   * Stays true until setLeaf(false) is called; every children, drill and nested-grid method checks
   * it first.
   */
  private boolean m_leaf = true;

  public StepInstTreeNode(Step step, String objid, String instName,
                          String parentObjId, int status, long startTime, String execDomain)
    throws Exception
  {
    // The step's objid becomes the design id, so getDesignId() later identifies the step itself
    // for getStep() and getContainingStepObjid().
    super(step.getObjid(), execDomain, step.getId());
    m_Name = step.getName();
    // resolve the displayed name from the instance name and the step name
    m_Name = ProcessMonitorImpl.getObjectName(instName, m_Name);
    m_Rank = step.getRankInDiagram();
    m_assigneeType = step.getAssigneeType();
    m_stepType = step.getType();
    m_Objid = objid;
    m_StepId = step.getId();
    m_ParentInstId = parentObjId;
    // The raw int status is converted once here; icon, SVG colours and isActive() all read this
    // enum.
    m_StepInstStatus = StepInstStatus.valueOf(status);
    m_StartTime = startTime;
    m_volatile = step.isVolatile();
  }


  public boolean isLeaf()
  {
    return m_leaf;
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
    return ClientLogicFactory.get().getStepIcon(m_StepInstStatus, m_stepType, m_assigneeType);
  }

  public DetailsVo refreshNode() throws Exception {
    StepInstDetailsVo stepInstVo =
      ClientLogicFactory.get().getStepInstDetailsVoById(getObjid(), getExecDomain());
    return stepInstVo;
  }

  public TreeNode[] getChildren() throws Exception
  {
    if(isLeaf()) {
      return EMPTY_TREE_NODE_ARRAY;
    }
    else {
      ClientLogic logic = ClientLogicFactory.get();
      // The children of a non-leaf step instance are the process instances it triggered, resolved
      // client-side.
      return logic.getTriggeredRemoteProcInsts(this);
    }
  }

  public TreeNode[] getChildrenInServer() throws Exception
  {
    if(isLeaf()) {
      return EMPTY_TREE_NODE_ARRAY;
    }
    else {
      // Same result as getChildren() but computed on the server: the command is sent through
      // CmdServlet and the children are read back from the returned command object.
      GetTriggeredRootProcInsts sendObj = new GetTriggeredRootProcInsts(this);
      GetTriggeredRootProcInsts recObj = (GetTriggeredRootProcInsts)
        CmdServlet.runCommand(sendObj);
      return recObj.getTriggeredRootProcInsts();
    }
  }

  public String getContainingStepObjid()
  {
    return getDesignId();
  }

  public boolean isDrillableInDiagram()
  {
    return !isLeaf();
  }

  public String getDrillTitle()
  {
    if(!isLeaf()) {
      // A non-leaf node returns a message text; a leaf returns an empty string, matching
      // isDrillableInDiagram() being false.
      return msg.get(4);
    }
    else {
      return "";
    }
  }

  public String getDrillCountTitle()
  {
    if(!isLeaf()) {
      return msg.get(1);
    }
    else {
      return "";
    }
  }

  public void diagramDrillCb(Object diagramPanel) throws Exception
  {
    if(!isLeaf()) {
      ClientLogic logic = ClientLogicFactory.get();
      logic.refreshDiagramForNestedGrid(diagramPanel, this);
    }
  }

  public boolean doesRefreshRememberDiagram()
  {
    return true;
  }

  public String getSvgBackgroundColor()
  {
    return getSvgBackgroundColorIntern(m_StepInstStatus);
  }

  public String getSvgStrokeStyle(Set faultyStepInstObjids)
  {
    return getSvgStrokeStyleIntern(getObjid(), m_StepInstStatus, faultyStepInstObjids);
  }

  static String getSvgBackgroundColorIntern(StepInstStatus status)
  {
    // The started and return-pending statuses share one colour; any status without its own case,
    // including flow-expression-false and precondition-false, falls to the unreached colour.
    switch (status.value) {
    case StepInstStatus.availableEnumValCN:
      return SvgUtil.STEP_BACKGROUND_COLOR_FOR_AVAILABLE;

    case StepInstStatus.startedEnumValCN:
    case StepInstStatus.returnPendingEnumValCN:
      return SvgUtil.STEP_BACKGROUND_COLOR_FOR_STARTED;

    case StepInstStatus.finishedEnumValCN:
      return SvgUtil.STEP_BACKGROUND_COLOR_FOR_FINISHED;

    default:
      return SvgUtil.STEP_BACKGROUND_COLOR_FOR_UNREACHED;
    }
  }

  static String getSvgStrokeStyleIntern(String stepInstObjid, StepInstStatus status, Set faultyStepInstObjids)
  {
    switch (status.value) {
    // Steps skipped because a flow expression or precondition was false get a dashed border and
    // the faulty set is not consulted; for every other status the set must be non-null, because
    // contains() is called on it.
    case StepInstStatus.flowExprFalseEnumValCN:
    case StepInstStatus.precondFalseEnumValCN:
      return "stroke:black; stroke-dasharray:9,5;";

    default:
      // Example: a finished step whose objid is in the faulty set gets "stroke:red;
      // stroke-width:2;", otherwise plain black.
      if(faultyStepInstObjids.contains(stepInstObjid)) {
        return "stroke:red; stroke-width:2;";
      }
      else {
        return "stroke:black;";
      }
    }
  }

  public String getObjid() {return m_Objid;}
  public String getStepId() {return m_StepId;}
  public String getParentInstId() {return m_ParentInstId;}
  public long getStartTime() {return m_StartTime;}
  public StepInstStatus getStepInstStatus() {return m_StepInstStatus;}
  public int getRank() {return m_Rank;}
  public String getName() {return m_Name;}
  public boolean matchesDuringPathTraversal(NodePathInfo oldNode)
  {
    boolean standard = TreeNode.matchesDuringPathTraversalCommon(this, oldNode);
    // Besides the common match, a node also matches an old path entry for the same design step, so
    // a remembered path still resolves after the step's instance changes.
    return standard || getDesignId().equals(oldNode.getDesignId());
  }

  public StepType getStepType() {return m_stepType;}

  public boolean isActive() {
    // Relies on the numeric order of the status values: started counts as active, finished and any
    // value at or above it do not, nor does any value below started.
    return m_StepInstStatus.value >= StepInstStatus.startedEnumValCN &&
           m_StepInstStatus.value < StepInstStatus.finishedEnumValCN;
  }

  public InstanceTreeNode getParentInstance()
  {
    // The parent must implement InstanceTreeNode; otherwise the cast throws ClassCastException.
    return (InstanceTreeNode) getParent();
  }

  public boolean isVolatile() {
    return m_volatile;
  }

  public BusProcElem getBusProcElem()
  {
    return getStep();
  }

  public ProcInstElem getProcInstElem()
  {
    return getStepInst();
  }

  public ProcInstElemType getType()
  {
    return ProcInstElemType.stepInstCN;
  }

  public String getNodeName() {
    return m_Name;
  }

  public void setNodeName(String name)
  {
    // Null or empty names are rejected so the tree never shows a blank label.
    if(name == null || name.length() == 0)
      throw new EpiIllegalArgumentException(Msg.def.get(5));

    m_Name = name;
  }

  public String getParentObjId()
  {
    return m_ParentInstId;
  }

  public ProcInst getParentProcInst()
  {
    try {
      // Looks up the live parent process instance by id on each call and wraps the checked
      // not-found exception in an unchecked EpiRuntimeException that keeps its message and cause.
      return ProcInstManagerFactory.get().getProcInst(m_ParentInstId);
    }
    catch(ProcInstNotFoundException e) {
      throw new EpiRuntimeException(e.getLocalizedMessage(), e);
    }
  }

  public Step getStep()
  {
    try {
      // The design id is the step's objid, as set in the constructor.
      return BusProcManagerFactory.get().getStepByObjid(getDesignId());
    }
    catch(StepNotFoundException e) {
      throw new EpiRuntimeException(e.getLocalizedMessage(), e);
    }
  }

  public StepInst getStepInst()
  {
    try {
      return ProcInstManagerFactory.get().getStepInst(getObjid());
    }
    catch(StepInstNotFoundException e) {
      throw new EpiRuntimeException(e.getLocalizedMessage(), e);
    }
  }

  public void setLeaf(boolean leaf) {
    m_leaf = leaf;
  }

  public NestedGridVo[] getNestedGridVos() throws Exception
  {
    if(!isLeaf()) {
      // Lists the triggered process instances as rows of a nested grid, keyed by this step
      // instance's objid and execution domain.
      return ClientLogicFactory.get().
              getTriggeredRemoteProcInstGridVos(m_Objid, getExecDomain());
    }
    else {
      // A leaf gets a fresh empty array rather than null, so callers can iterate without a check.
      return new NestedGridVo[0];
    }
  }
}
