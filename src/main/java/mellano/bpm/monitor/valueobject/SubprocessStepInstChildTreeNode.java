/*
 * Tree node for one child process instance that a subprocess step started, shown below that step
 * in the monitor tree. The constructor takes the child's BusinessProcess, the containing
 * SubprocessStep and the instance data. It builds a label of name, version and iteration sequence
 * number, which toString() and getNodeName() return. The node is never a leaf: children come from
 * the instance's own content, fetched client-side through ClientLogicFactory or server-side by a
 * GetProcInstChildrenById command sent via CmdServlet. Icon and SVG styles delegate to the static
 * helpers of ChildProcInstTreeNode and ProcInstTreeNode, which keeps child instances drawn like
 * other process instances. Drilling in the diagram opens the child instance's own process diagram.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusProcElem;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcInstElem;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.SubprocessStep;
import mellano.bpm.monitor.CmdServlet;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.command.GetProcInstChildrenById;
import mellano.epi.error.EpiIllegalArgumentException;

import java.util.Set;

import javax.swing.ImageIcon;

public class SubprocessStepInstChildTreeNode extends TreeNode
  implements InstanceTreeNode, ProcInstNode
{
  static final long serialVersionUID = 1L;

  private String m_Name;
  private ProcInstStatus m_ProcInstStatus;

  private int m_Rank;
  private String m_Version;
  private String m_ContainingStepObjid;
  private String m_IterObjid;
  private String m_IterSeqNum;
  private String m_Objid;
  private String m_ParentInstId;
  private long m_StartTime;
  private boolean m_IsPrivate;
  private String m_ToString;

  public SubprocessStepInstChildTreeNode(
                                         BusinessProcess busProc,
                                         SubprocessStep containingSubprocStep,
                                         String objid_, String instName, String parentObjId_,
                                         String iterObjid_, String iterSeqNum_,
                                         ProcInstStatus procInstStatus_, long startTime_,
                                         String execDomain)
    throws Exception
  {
    // The design id is the child process's objid, while the third argument is the containing
    // subprocess step's id.
    super(busProc.getObjid(), execDomain, containingSubprocStep.getId());  
    m_IsPrivate = busProc.isPrivate();
    // Public processes use the unqualified base name, private ones the TreeNode display name; the
    // instance name may then replace either.
    m_Name = !m_IsPrivate ? busProc.getUnqualifiedBaseName()
            : TreeNode.getProcessDisplayName(busProc);
    // resolve the displayed name from the instance name and the process name
    m_Name = ProcessMonitorImpl.getObjectName(instName, m_Name);
    m_Version = busProc.getVersion();
    m_ContainingStepObjid = containingSubprocStep.getObjid();
    m_Objid = objid_;
    m_ParentInstId = parentObjId_;
    m_ProcInstStatus = procInstStatus_;
    m_StartTime = startTime_;
    m_IterObjid = iterObjid_;
    m_IterSeqNum = iterSeqNum_;
    // Example: name "Order", version "2" and iteration "3" give the label "Order-2 [3]".
    m_ToString = m_Name + "-" + m_Version + " [" + m_IterSeqNum + "]";
  }


  public boolean isLeaf()
  {
    return false;
  }

  public boolean isTopLevelNode()
  {
    return false;
  }

  public String toString()
  {
    return m_ToString;
  }

  public ImageIcon getIcon()
  {
    return ChildProcInstTreeNode.getIconIntern(getProcInstStatus());
  }

  public DetailsVo refreshNode() throws Exception {
    ProcInstDetailsVo procInstVo =
      ClientLogicFactory.get().getProcInstDetailsVoById(getObjid(), getExecDomain());
    return procInstVo;
  }

  public TreeNode[] getChildren() throws Exception
  {
    // Children are the contents of this child process instance, looked up by its instance id and
    // process design id.
    return ClientLogicFactory.get().getProcInstChildrenById(getObjid(),
        getDesignId(), getExecDomain());
  }

  public TreeNode[] getChildrenInServer() throws Exception
  {
    TreeNode[] retVal = EMPTY_TREE_NODE_ARRAY;
    GetProcInstChildrenById sendObj =
      new GetProcInstChildrenById(getObjid(), getDesignId(),getExecDomain());
    GetProcInstChildrenById recObj = (GetProcInstChildrenById)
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

  public void diagramDrillCb(Object diagramPanel)
  {
    ClientLogic logic = ClientLogicFactory.get();
    // Switches the diagram to this child process instance, passing the containing step objid so
    // the diagram keeps the link to the subprocess step.
    logic.refreshDiagramForProcInst(diagramPanel, 
                                    getObjid(), getDesignId(), getContainingStepObjid(), false, getExecDomain());
  }

  public boolean doesRefreshRememberDiagram()
  {
    // Drilling replaces the diagram with the child's own, so a refresh does not keep the previous
    // diagram.
    return false;
  }

  public String getSvgBackgroundColor()
  {
    return ProcInstTreeNode.getSvgBackgroundColorIntern(m_ProcInstStatus);
  }

  public String getSvgStrokeStyle(Set faultyStepInstObjids)
  {
    return ProcInstTreeNode.getSvgStrokeStyleIntern(m_ProcInstStatus, faultyStepInstObjids);
  }

  public String getObjid() {return m_Objid;}
  public String getParentInstId() {return m_ParentInstId;}
  public long getStartTime() {return m_StartTime;}
  public ProcInstStatus getProcInstStatus() {return m_ProcInstStatus;}
  public String getIterObjid() {return m_IterObjid;}
  public String getIterSeqNum() {return m_IterSeqNum;}

  public int getRank() {return m_Rank;}
  public String getName() {return m_Name;}
  public boolean matchesDuringPathTraversal(NodePathInfo oldNode)
  {
    boolean standard = TreeNode.matchesDuringPathTraversalCommon(this, oldNode);
    boolean oldNodeWasInstantiated = (oldNode.getObjid() != null);
    // Matches only an old path entry that had no instance objid, so an entry remembered for a
    // specific instance never matches this node.
    return standard && !oldNodeWasInstantiated;
  }


  public boolean isActive() {
    // Only the active status counts; unlike StepInstTreeNode there is no status range.
    return m_ProcInstStatus == ProcInstStatus.activeCN;
  }

  public InstanceTreeNode getParentInstance()
  {
    return (InstanceTreeNode) getParent();
  }

  public BusProcElem getBusProcElem()
  {
    return BusProcManagerFactory.get().getBusProcByObjid(getDesignId());
  }

  public ProcInstElem getProcInstElem()
  {
    return ProcInstManagerFactory.get().getProcInst(getObjid());
  }

  public ProcInstElemType getType()
  {
    return ProcInstElemType.childProcInstCN;
  }

  public String getNodeName() {
    // Returns the full label with version and iteration, not the bare name.
    return m_ToString;
  }

  public void setNodeName(String name)
  {
    if(name == null || name.length() == 0)
      throw new EpiIllegalArgumentException(Msg.def.get(5));

    m_Name = name;
    // Both fields are replaced, so after renaming the label loses the version and iteration
    // suffix.
    m_ToString = name;
  }
}
