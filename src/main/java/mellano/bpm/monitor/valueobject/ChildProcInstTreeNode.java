package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.ProcessBindingType;
import mellano.bpm.SubprocessStep;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.epi.error.EpiIllegalArgumentException;

import javax.swing.ImageIcon;

/**
 *The object class that will be used to specify the display and behaviour of the tree node 
 * that represents Child Process Instance.
 * 
 * 
 */


public class ChildProcInstTreeNode extends ProcInstTreeNode implements InstanceTreeNode {
  static final long serialVersionUID = 1L;

  private String m_Name;                     //Display Name
  private int m_Rank;                        //Rank
  private String m_ContainingStepObjid;      //Objid of subproc step that owns the sub process
  private String m_ToString;               //Display string of the instance.
    
  /*
   * Constructor that creates a node for the subproc step and it's containing subprocess instance.
   */
  public ChildProcInstTreeNode(BusinessProcess busProc,
                               SubprocessStep containingSubprocStep,
                               String objid, String instName, String parentObjId,
                               ProcInstStatus status,
                               long startTime,
                               String execDomain)
    throws Exception
  {
    // Passes the step's id as the last super argument; the stub-step constructor passes null there
    // instead.
    super(busProc, objid, instName, parentObjId, null, status, startTime, 
          execDomain, null, null, containingSubprocStep.getId());
    
    m_Rank = containingSubprocStep.getRankInDiagram();
    m_ContainingStepObjid = containingSubprocStep.getObjid();
    
    // For a bound step the name comes from the proxied process's base name; any other binding type
    // uses the step's own name.
    m_Name = containingSubprocStep.getUnqualifiedProxiedProcessBaseName();
    if (containingSubprocStep.getProcessBindingType() != ProcessBindingType.boundCN)
      m_Name = containingSubprocStep.getName();
    
    // A private process overrides both the name and the display string with its process display
    // name, whatever the binding type.
    if (busProc.isPrivate())
    {
      m_Name = TreeNode.getProcessDisplayName(busProc);
      m_ToString = m_Name;
    }
    else if (containingSubprocStep.getProcessBindingType() == ProcessBindingType.expressionBoundCN)
    {
      // For expression binding, the display string uses the actual instance process's name and
      // version, e.g. "Step (Proc-2)".
      String procName = busProc.getUnqualifiedBaseName();
      String version = busProc.getVersion();
      m_ToString = m_Name + " (" + procName + "-" + version + ")";
    }
    else     //Regular binding or static
    {      
      String procName = containingSubprocStep.getUnqualifiedProxiedProcessBaseName();
      String version = containingSubprocStep.getProxiedProcessVersion();
      // A missing or empty proxied version is replaced by a localized message, so the display
      // string never shows "null".
      if (version == null || version.isEmpty())
        version = msg.get(14);
      
      m_ToString = m_Name + " (" + procName + "-" + version + ")";
    }
    
  }
  
  /*
   * Constructor that creates a node for a process instance started from a stub step.
   */
  public ChildProcInstTreeNode(BusinessProcess busProc,
                               String stubStepObjid,
                               String objid, String instName, String parentObjId,
                               ProcInstStatus status,
                               long startTime,
                               String execDomain)
  throws Exception
  {
    super(busProc, objid, instName, parentObjId, null, status, startTime, 
          execDomain, null, null, null);
    
    // Stub-started instances have no containing subprocess step, so their rank is fixed at 0.
    m_Rank = 0;
    m_ContainingStepObjid = stubStepObjid;
    
    m_Name = TreeNode.getProcessDisplayName(busProc);
    //Name formatting 
    m_Name = ProcessMonitorImpl.getObjectName(instName, m_Name);
    m_ToString = m_Name+"-"+busProc.getVersion();
  }
  
  /**
   * Return the display string of the tree node
   */   
  public String toString()
  {
    return m_ToString;
  }
  
  /*
   * Returns the Rank of the containing step.
   */
  public int getRank()
  {
    return m_Rank;
  }

  /* (non-Javadoc)
   * @see mellano.bpm.monitor.valueobject.InstanceTreeNode#getName()
   */
  public String getName()
  {
    return m_Name;
  }
  
  /*
   * Returns the SubProcess icon depending on the status.
   */
  public ImageIcon getIcon()
  {
    // The icon is taken from the registered ClientLogic, so this throws if ClientLogicFactory has
    // not been set.
    return getIconIntern(getProcInstStatus()); 
  }
  
  /** 
   * Retrieve the ImageIcon for a particular status
   */      
  static ImageIcon getIconIntern(ProcInstStatus status)
  {
    return ClientLogicFactory.get().getChildProcessIcon(status);
  }

  /*
   * Refreshes the details of the instance node
   */
  public DetailsVo refreshNode()
    throws Exception
  {
    ClientLogic logic = ClientLogicFactory.get();
    ProcInstDetailsVo procInstVo = logic.getProcInstDetailsVoById(
                                                                  getObjid(), getExecDomain());
    return procInstVo;
  }

  /* (non-Javadoc)
   * @see mellano.bpm.monitor.valueobject.TreeNode#getChildren()
   */
  public TreeNode [] getChildren() throws Exception
  {
    ClientLogic logic = ClientLogicFactory.get();
    return logic.getProcInstChildrenById(getObjid(), getDesignId(), getExecDomain());
  }

  /*
   * Returns true if this is a top level node, false otherwise
   */
  public boolean isTopLevelNode()
  {
    return false;
  }

  /*
   * Returns the objid of the step that contains the instance.
   */
  public String getContainingStepObjid()
  {
    return m_ContainingStepObjid;
  }

  /*
   *Returns true if a node can be drilled in Diagram
   */
  public boolean isDrillableInDiagram()
  {
    return true;
  }

  /*
   * @return true if refreshNode() does not forget the currently displayed
   *         diagram.
   */
  public boolean doesRefreshRememberDiagram()
  {
    return true;
  }

  /* (non-Javadoc)
   * @see mellano.bpm.monitor.valueobject.InstanceTreeNode#getParentInstance()
   */
  public InstanceTreeNode getParentInstance()
  {
    // This cast assumes the parent node also implements InstanceTreeNode; any other parent throws
    // ClassCastException.
    return (InstanceTreeNode)getParent();
  }
  
  public ProcInstElemType getType()
  {
    return ProcInstElemType.childProcInstCN;
  }



  // ----------------------------------------------------------------------------
  /**
   * Returns the node name
   */
  public String getNodeName()
  {
    return m_ToString;
  }

  // ----------------------------------------------------------------------------
  /**
   * Sets the node name
   */
  public void setNodeName(String name)
  {
    // Validate name
    if ((name == null) || (name.length() == 0))
      throw new EpiIllegalArgumentException(Msg.def.get(5));

    m_Name = name;
    m_ToString = name;
  }
}
