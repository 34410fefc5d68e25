package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusProcElem;
import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcInstElem;
import mellano.epi.util.DynamicLocalMsg;

import java.io.Serializable;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * This class is the abstract base of all the tree nodes. 
 * <p>
 * It implements methods common to all tree nodes.
 *
 */
public abstract class TreeNode implements Serializable, ProcInstElemNode
{
  static final long serialVersionUID = 1L;

  /** Please do not create your own local "msg" variable, use the global one defined here */
  static DynamicLocalMsg msg = Msg.def;

  /** To avoid allocating unnessesary objects, use this constant */
  public final static TreeNode[] EMPTY_TREE_NODE_ARRAY = new TreeNode[0];

  /** Objid of the element this node represents. */
  protected String m_DesignId;
  
  // Execution domain of this tree node
  private String m_ExecDomain;

  /** Id to use in svg file, which may be different from m_DesignId, 
      for iterated step instances.  Simulated steps may also have
      different values.  For normal steps, these two values will be equal. */
  protected final String m_SvgDesignId;

  /**
   * Transient, so this is null after deserialization until setParent is called again.
   */
  private transient TreeNode m_parent;

  public TreeNode(String designId, String execDomain, String svgDesignId)
  {
    m_DesignId = designId;
    m_ExecDomain = execDomain;
    m_SvgDesignId = svgDesignId;
  }

  /** This method indicates whether this type of node represents a leaf. */
  public abstract boolean isLeaf();

  /** This method indicates whether this type of node shall be a top level node.  */
  public abstract boolean isTopLevelNode();
  
  /** Returns the icon associated with this node */
  public abstract ImageIcon getIcon();

  /** The node is to return the DetailsVo which this node represents. */
  public abstract DetailsVo refreshNode() throws Exception;

  /** The node is to return the children of this node which represent nested
  elements (steps within subprocesses or nested procInst nodes within the iterated element) */
  public abstract TreeNode[] getChildren() throws Exception;
  
  public abstract TreeNode[] getChildrenInServer() throws Exception;

  /** Returns the objid of the stepInstObj which contains this node.
      This method is used by the Tree Model to correctly resolve paths for a SetSelectedPath command */
  public abstract String getContainingStepObjid();

  /** Indicates whether this node may be drilled down to an iterated procInst using
      the diagram panel.  For subprocesses, this will always return true;
      for iterated step instances, the return value depends upon whether the
      stepInst currently has iterations beneath it. */
  public abstract boolean isDrillableInDiagram();
  public String getDrillTitle()
  {
    return msg.get(3);
  }
  /**
   * By default drilling does nothing; subclasses that can be drilled override this.
   */
  public void diagramDrillCb(Object diagramPanel) throws Exception
  {
  }
  /** If a 'drill' operation is successful from this property, should we remember the diagram? */
  public abstract boolean doesRefreshRememberDiagram();

  /** Get the background color which will be put onto elements in the SVG file. */
  public abstract String getSvgBackgroundColor();

  /** Get the stroke style (border) which will be put onto elements in the SVG file. */
  public abstract String getSvgStrokeStyle(Set faultyStepInstObjids);

  /** Tells us if this is a "different" tree node than that represented by oldNode.
   *  This is used during path traversal (just a pointer comparison failed). */
  public abstract boolean matchesDuringPathTraversal(NodePathInfo oldNode);

  /**
   * When the new node's containing objid is null it never matches, even if the old one is null
   * too.
   */
  static boolean matchesDuringPathTraversalCommon(TreeNode newNode, NodePathInfo oldNode)
  {
    String newContaining = newNode.getContainingStepObjid();
    String oldContaining = oldNode.getContainingStepObjid();
    
    // Matches only when both containing step objids are set and equal
    return ((newContaining != null) && (newContaining.equals(oldContaining)));
  }

  public String getSvgDesignId()
  {
    return m_SvgDesignId;
  }
    
  /** May be one of the following:  a design Id, procInstId or StepInstId */
  public String getDesignId()
  {
    return m_DesignId;
  }

  /** Get the rank of this node, so we can sort on this value plus the
       original index, without asking database.  This will only be of use for tree
       elements that are under procInsts. */
  public abstract int getRank();

  /** Get a name, so we can sort on this value, without asking database.
       This will only be of use for tree
       elements that are under busProcs. */
  public abstract String getName();

  /** Compute the display name to use.*/
  static String getProcessDisplayName(BusinessProcess process)
  {

    // For a private process, the part between the first and second "::" is returned. For example,
    // "A::B::C" gives "B". With only one "::" the full unqualified name is kept.
    String procName = process.getUnqualifiedBaseName();
    String retVal = procName;
    if (process.isPrivate())
    {
      if (procName.indexOf("::") != -1)
      {
        procName = procName.substring(procName.indexOf("::")+2,
          procName.length());
        if (procName.indexOf("::") != -1)
        {
          retVal = procName.substring(0, procName.indexOf("::"));
        }
      }
    }
    return retVal;
  }

  /** If the business process is private, this method will compute and
      return its full display name: the owning process name followed by
      its own display name. Returns null for a non-private process. */
  String getPrivateProcessFullDisplayName(BusinessProcess process)
  {
    String fullDispName = null;
    String dispName = getProcessDisplayName(process);
    String retValue = null;

    if (process.isPrivate())
    {
      BusinessProcess owningProc = process.getOwningProcess();
      if (owningProc != null)
      {
        if (owningProc.isPrivate())
        {
          // recursive call
          fullDispName = getPrivateProcessFullDisplayName(owningProc);
        }
        else
        {
          fullDispName = owningProc.getBaseName();
        }
      }

      // Recursion through private owners puts each owner's name in front. A missing owner adds
      // nothing, so only the node's own display name remains.
      retValue = ((fullDispName != null) ? fullDispName : "") +
        ((dispName != null) ? dispName: "");
    }

    return retValue;
  }

  public String getExecDomain()
  {
    return m_ExecDomain;
  }

  public TreeNode getParent()
  {
    return m_parent;
  }
  public void setParent(TreeNode parent)
  {
    m_parent = parent;
  }
  
  // -----------------------------------------------------------------------
  // Below methods are part of ProcInstElemNode contract
  // for easy in getting related object with tree node

  public BusProcElem getBusProcElem()
  {
    // The ProcInstElemNode methods below throw unless a subclass overrides them.
    throw new UnsupportedOperationException();
  }

  public String getObjid()
  {
  	throw new UnsupportedOperationException();
  }
  
  public ProcInstElem getProcInstElem()
  {
    throw new UnsupportedOperationException();
  }
  
  public ProcInstElemType getType()
  {
    throw new UnsupportedOperationException();
  }
  
  public void setNodeName(String name)
  {
    throw new UnsupportedOperationException();        
  }

  public String getNodeName()
  {
    throw new UnsupportedOperationException();
  }
  //----------------------------------------------------------------------------
    
}
