/*
 * Represents one executed instance of a subprocess step as a node in the monitor's tree and
 * diagram. It keeps a snapshot of the instance's status, rank, start time and iteration count. The
 * design ids handed to TreeNode come from the step design, while m_Objid holds the instance id.
 * Details, children and nested grids are fetched through ClientLogicFactory on the client, or
 * through a CmdServlet command on the server. getChildren writes the child count back into the
 * iteration count, which in turn drives isLeaf, isDrillableInDiagram and the label returned by
 * toString.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusProcElem;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.CatcherType;
import mellano.bpm.IterationType;
import mellano.bpm.ProcInstElem;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.StepInstNotFoundException;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepNotFoundException;
import mellano.bpm.SubprocessStep;
import mellano.bpm.monitor.CmdServlet;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.command.GetSubprocessStepInstChildrenById;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiRuntimeException;

import java.util.Set;

import javax.swing.ImageIcon;

public class SubprocessStepInstTreeNode extends TreeNode implements DependencyEndpoint, NestedGridVosContainer
{
  static final long serialVersionUID = 1L;
  private String            m_Name;
  private StepInstStatus    m_StepInstStatus;
  private int               m_Rank;
  /**
   * Not set by the constructor, so it starts at zero and the node stays a leaf until
   * setIterationCount or getChildren stores a positive value.
   */
  private int               m_IterationCount;
  private String            m_Objid;
  private String            m_ParentInstId;
  private long              m_StartTime;
  private IterationType     m_iterType;
  private CatcherType       m_catcherType;
  private int               m_allowCreate;
  private boolean           m_volatile;
  /**
   * Set once setNodeName supplies a name; from then on toString shows m_Name alone, without the
   * iteration count.
   */
  private boolean m_customName;

  public SubprocessStepInstTreeNode(
    SubprocessStep subprocStep,
    String objid,
    String instName,
    String parentObjId,
    int status,
    long startTime,
    int allowCreate,
    String execDomain) throws Exception
  {
    // Both the design id and the SVG id come from the step design; the instance id is kept
    // separately in m_Objid.
    super(subprocStep.getObjid(), execDomain, subprocStep.getId());
    m_catcherType = subprocStep.getCatcherType();
    m_Name = subprocStep.getName();
    // m_Name is replaced by what getObjectName derives from the instance name and the design name
    // just read.
    m_Name = ProcessMonitorImpl.getObjectName(instName, m_Name);
    m_Rank = subprocStep.getRankInDiagram();
    m_Objid = objid;
    m_ParentInstId = parentObjId;
    m_StepInstStatus = StepInstStatus.valueOf(status);
    m_StartTime = startTime;
    m_iterType = subprocStep.getIterType();
    // Kept as a raw int; allowCreate() treats any positive value as permitted.
    m_allowCreate = allowCreate;
    m_volatile = subprocStep.isVolatile();
  }
  public boolean isLeaf()
  {
    // Decided only from the stored count, with no lookup, so it can be stale until getChildren
    // refreshes the count.
    return (getIterationCount() == 0);
  }
  public boolean isTopLevelNode()
  {
    return false;
  }
  public String toString()
  {
    if (m_customName)
      return m_Name;
    // Example: name Review with iteration count 3 yields Review (3).
    return (m_Name + " (" + m_IterationCount + ")");
  }

  public ImageIcon getIcon()
  {
    return ClientLogicFactory.get().getSubprocessStepIcon(m_StepInstStatus, m_iterType, m_catcherType);
  }

  public DetailsVo refreshNode() throws Exception
  {
    StepInstDetailsVo stepInstVo = 
      ClientLogicFactory.get().getStepInstDetailsVoById(getObjid(), getExecDomain());
    return stepInstVo;
  }

  public TreeNode[] getChildren() throws Exception
  {
    if (isLeaf())
    {
      return TreeNode.EMPTY_TREE_NODE_ARRAY;
    }

    TreeNode[] children = 
      ClientLogicFactory.get().getSubprocessStepInstChildrenById(getObjid(), getExecDomain());
    // if something may have changed
    // this will affect the number in parenthesis next to the node named toString()
    if (children.length != getIterationCount())
    {
      // Example: a stored count of 3 with two children returned sets the count to 2, so the label
      // becomes Review (2); if zero come back the node turns into a leaf and later calls return
      // the empty array without a lookup.
      setIterationCount(children.length);
    }

    return children; 
  }
  public TreeNode[] getChildrenInServer() throws Exception
  {
    TreeNode[] retVal = TreeNode.EMPTY_TREE_NODE_ARRAY;
    // Leaves are answered locally with the shared empty array, avoiding a command round trip.
    if (isLeaf())
    {
      return retVal;
    }

    GetSubprocessStepInstChildrenById sendObj = 
      new GetSubprocessStepInstChildrenById(getObjid(), getExecDomain());

    // The command is sent and a filled-in command object of the same type comes back; its children
    // are the result.
    GetSubprocessStepInstChildrenById recObj = 
      (GetSubprocessStepInstChildrenById)
        CmdServlet.runCommand(sendObj);
    retVal = recObj.getChildren();
    return retVal;
  }

  /**
   * Returns the objid of the subprocess step design
   */
  public String getContainingStepObjid()
  {
    return getDesignId();
  }

  public boolean isDrillableInDiagram()
  {
    // Always the opposite of isLeaf, since both test the same count.
    return (getIterationCount() > 0);
  }

  public void diagramDrillCb(Object diagramPanel)
  {
    ClientLogic logic = ClientLogicFactory.get();
    // Redraws the panel for this instance's nested grid, unlike design subprocess nodes, which
    // redraw the proxied process diagram.
    logic.refreshDiagramForNestedGrid(diagramPanel, this);
  }

  public boolean doesRefreshRememberDiagram()
  {
    return true;
  }

  public String getSvgBackgroundColor()
  {
    // Reuses StepInstTreeNode's status-based colouring so subprocess instances are drawn like
    // ordinary step instances.
    return StepInstTreeNode.getSvgBackgroundColorIntern(m_StepInstStatus);
  }

  public String getSvgStrokeStyle(Set faultyStepInstObjids)
  {
    // The instance objid, not the design id, is passed along with the set of faulty step-instance
    // objids.
    return StepInstTreeNode.getSvgStrokeStyleIntern(getObjid(), m_StepInstStatus, faultyStepInstObjids);
  }

  public String getObjid()
  {
    return m_Objid;
  }
  public String getParentInstId()
  {
    return m_ParentInstId;
  }
  public long getStartTime()
  {
    return m_StartTime;
  }
  public StepInstStatus getStepInstStatus()
  {
    return m_StepInstStatus;
  }
  public int getStatus()
  {
    return m_StepInstStatus.value; 
  }
  public ProcInstStatus getProcInstStatus()
  {
    // No process-instance status is held for a step instance, so callers receive null here.
    return null; 
  }

  public int getIterationCount()
  {
    return m_IterationCount;
  }
  public void setIterationCount(int iterationCount)
  {
    m_IterationCount = iterationCount;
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

  public boolean isActive()
  {
    // True for statuses from started up to but not including finished, compared by numeric value,
    // so the enum's value order defines the range.
    return (m_StepInstStatus.value >= StepInstStatus.startedEnumValCN && m_StepInstStatus.value < StepInstStatus.finishedEnumValCN);
  }

  public boolean isAdhoc()
  {
    // Ad hoc only when the iteration type is ad hoc and the step has either no catcher type or the
    // other catcher type.
    return (m_iterType == IterationType.adHocCN && (m_catcherType == null || m_catcherType == CatcherType.otherCN));
  }
  public CatcherType getCatcherType()
  {
    return m_catcherType;
  }
  public boolean allowCreate()
  {
    // Any positive value allows creation; zero or a negative value does not.
    return (m_allowCreate > 0);
  }
  public InstanceTreeNode getParentInstance()
  {
    // m_parent is transient in TreeNode, so after deserialization this returns null until
    // setParent is called again; a parent of another type fails the cast.
    return (InstanceTreeNode)getParent();
  }
  public boolean isVolatile()
  {
    return m_volatile;
  }

  public BusProcElem getBusProcElem()
  {
    try
    {
      // Looks up the design step by design id and rethrows a missing step as the unchecked
      // EpiRuntimeException, keeping the message and cause.
      return BusProcManagerFactory.get().getStepByObjid(getDesignId());
    }
    catch(StepNotFoundException e)
    {
      throw new EpiRuntimeException(e.getLocalizedMessage(),e);
    }
  }

  public ProcInstElem getProcInstElem()
  {
    try
    {
      // Uses the instance objid, unlike getBusProcElem, which uses the design id.
      return ProcInstManagerFactory.get().getStepInst(getObjid()); 
    }
    catch(StepInstNotFoundException e)
    {
      throw new EpiRuntimeException(e.getLocalizedMessage(),e);
    }
  }

  public ProcInstElemType getType()
  {
    return ProcInstElemType.subprocessStepInstCN;
  }

  public String getNodeName()
  {
    // Same text as toString, so it includes the iteration count unless a custom name has been set.
    return toString();
  }

  public void setNodeName(String name)
  {
    // Null or empty names are rejected before any field changes, so a failed call leaves the name
    // and the custom flag as they were.
    if (name == null || name.length() == 0)
      throw new EpiIllegalArgumentException(Msg.def.get(5));
    m_Name = name;
    m_customName = true;
  }

  // Start NestedGridVosContainer implementation
  public NestedGridVo[] getNestedGridVos() throws Exception
  {
    // Passes both the instance objid and its design id, so the lookup has the instance and the
    // step it was created from.
    return ClientLogicFactory.get().getSubprocessStepInstChildGridVos(
               m_Objid, m_DesignId, getExecDomain());
  }
  public String getDrillCountTitle()
  {
    return msg.get(0);
  }
  // End NestedGridVosContainer implementation

}
