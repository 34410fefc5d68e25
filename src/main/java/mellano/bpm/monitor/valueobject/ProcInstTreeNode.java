/*
 * Represents a root process instance as a node of the monitor's instance tree. The constructor
 * captures a snapshot from the BusinessProcess and the instance data, and the status then drives
 * the icon, the SVG colours and isActive. Details, children and diagram drilling are delegated to
 * the object returned by ClientLogicFactory.get(), while getChildrenInServer sends a
 * GetProcInstChildrenById command through CmdServlet instead. The live definition and instance are
 * looked up on demand through the manager factories, which turns not-found errors into
 * EpiRuntimeException. Revision and triggering-step object ids are filled in afterwards through
 * setters and queried by the has methods.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusProcElem;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusProcNotFoundException;
import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstElem;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstNotFoundException;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.monitor.CmdServlet;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.SvgUtil;
import mellano.bpm.monitor.command.GetProcInstChildrenById;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiRuntimeException;

import java.util.Set;

import javax.swing.ImageIcon;

/**
 * Represents an instance of a business process.
 */
public class ProcInstTreeNode extends TreeNode
                              implements InstanceTreeNode,
                                         ProcInstNode,
                                         RootProcInstNode {
    static final long serialVersionUID = 1L;
    
    /**
     * Display name; set in the constructor and replaced by setNodeName.
     */
    private String m_Name;
    private String m_Objid;
    private String m_ParentInstId;
    private String m_Version;
    private long m_StartTime;
    /**
     * Starts as an empty array, so callers see no errors rather than null until setErrInfoVos
     * stores a value.
     */
    private ErrorInfoVo[] m_ErrInfoVos = new ErrorInfoVo[0];
    private ProcInstStatus m_ProcInstStatus;
    private RootProcInstStatus m_RootProcInstStatus;
    private boolean m_IsPrivate;
    private String m_CallingExecDomain;
    private String m_CallingRemoteStepInstObjid;
    /**
     * Base name adjusted for the instance, read only by getTitleForFrame.
     */
    private String m_BaseProcessName;
    /**
     * Cached toString value: name-version after construction, and only the new name after
     * setNodeName.
     */
    private String m_ToString;
    
    //  revision and triggering step references
    private String   m_triggeringStepInstObjid;
    private String   m_nextRevisionObjid;
    private String   m_previousRevisionObjid;
    private String   m_latestRevisionObjid;
    private String   m_firstRevisionObjid;
    
    /**
     * busProc must be non-null; the process object id, execDomain and svgDesignId are handed to
     * TreeNode.
     */
    public ProcInstTreeNode( BusinessProcess busProc,
                         	 String objid,
                         	 String instName,
                             String parentObjId, 
                             RootProcInstStatus rootStatus,
                             ProcInstStatus status, 
                             long startTime,
                             String execDomain,
                             String callingExecDomain,
                             String callingRemoteStepInstObjid,
                             String svgDesignId) throws Exception {
        super(busProc.getObjid(), execDomain, svgDesignId);

        m_IsPrivate = busProc.isPrivate();
        // Private processes use the TreeNode display name and public ones their unqualified base
        // name; getObjectName then combines either one with the instance name.
        m_Name = m_IsPrivate 
                ? TreeNode.getProcessDisplayName(busProc) 
                : busProc.getUnqualifiedBaseName();
        m_Name = ProcessMonitorImpl.getObjectName(instName, m_Name);            
        m_Version = busProc.getVersion();
        m_Objid = objid;
        m_ParentInstId = parentObjId;
        m_ProcInstStatus = status;
        m_RootProcInstStatus = rootStatus;
        m_StartTime = startTime;
        //  Treat an empty calling exec domain as none.
        if ("".equals(callingExecDomain)) {
            callingExecDomain = null;
        }
        m_CallingExecDomain = callingExecDomain;
        m_CallingRemoteStepInstObjid = callingRemoteStepInstObjid;
        // Unlike m_Name, this always starts from the unqualified base name, even for a private
        // process.
        m_BaseProcessName = busProc.getUnqualifiedBaseName();
        m_BaseProcessName = ProcessMonitorImpl.getObjectName(instName, m_BaseProcessName);            
        // Computed once, so name "Ship" and version "2" give "Ship-2"; only setNodeName changes it
        // afterwards.
        m_ToString = m_Name + "-" + m_Version;
    }

    
    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#isLeaf()
     */
    public boolean isLeaf() {
        // Always non-leaf, however many children getChildren later returns.
        return false;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#isTopLevelNode()
     */
    public boolean isTopLevelNode() {
        // Always true, since this node stands for a root instance.
        return true;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#toString()
     */
    public String toString() {
        return m_ToString;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#getIcon()
     */
    public ImageIcon getIcon() {
        return ClientLogicFactory.get().getProcessIcon(m_ProcInstStatus);
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#refreshNode()
     */
    public DetailsVo refreshNode() throws Exception {
        // Fetches fresh details by object id and execution domain instead of reusing this node's
        // cached fields.
        ProcInstDetailsVo procInstVo = ClientLogicFactory.get().getProcInstDetailsVoById 
                                  (getObjid(), getExecDomain());
        return procInstVo;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.TreeNode#getChildren()
     */
    public TreeNode[] getChildren() throws Exception {
        // Client-side child lookup keyed by instance object id, design id and execution domain;
        // getChildrenInServer is the server-side counterpart.
        return ClientLogicFactory.get().getProcInstChildrenById(getObjid(), 
                                                                getDesignId(), 
                                                                getExecDomain());
    }


    /**{@inheritDoc} */
    public TreeNode[] getChildrenInServer() throws Exception {
        TreeNode[] retVal = EMPTY_TREE_NODE_ARRAY;
        GetProcInstChildrenById sendObj = new GetProcInstChildrenById(
        								getObjid(),
        								getDesignId(), 
                                        getExecDomain());
        // runCommand returns the executed command, whose children carry the result back; the cast
        // assumes it comes back as the same command type.
        GetProcInstChildrenById recObj = (GetProcInstChildrenById) CmdServlet.runCommand(sendObj);
        retVal = recObj.getChildren();
        return retVal;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DrillableNode#getContainingStepObjid()
     */
    public String getContainingStepObjid() {
        // A root instance has no containing step, so diagramDrillCb passes null for it.
        return null;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DrillableNode#isDrillableInDiagram()
     */
    public boolean isDrillableInDiagram() {
        return true;
    }


    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DrillableNode#diagramDrillCb(java.lang.Object)
     */
    public void diagramDrillCb(Object diagramPanel) {
        ClientLogic logic = ClientLogicFactory.get();
        // Passes this instance's object id so the diagram shows the running instance, whereas the
        // design node passes null there; the boolean flag is false.
        logic.refreshDiagramForProcInst(diagramPanel, 
                                        getObjid(), 
                                        getDesignId(), 
                                        getContainingStepObjid(),
                                        false,
                                        getExecDomain());
    }

    
    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DrillableNode#doesRefreshRememberDiagram()
     */
    public boolean doesRefreshRememberDiagram() {
        return true;
    }

    
    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DetailsVo#getSvgBackgroundColor()
     */
    public String getSvgBackgroundColor() {
        return getSvgBackgroundColorIntern(m_ProcInstStatus);
    }

    /* (non-Javadoc)
     * @see mellano.bpm.monitor.valueobject.DetailsVo#getSvgStrokeStyle(java.util.Set)
     */
    public String getSvgStrokeStyle(Set faultyStepInstObjids) {
        return getSvgStrokeStyleIntern(m_ProcInstStatus, faultyStepInstObjids);
    }

    
    static String getSvgBackgroundColorIntern(ProcInstStatus status) {
        // Switches on the status's integer value: complete and active get their own colours, and
        // every other status falls back to the unreached colour.
        switch (status.value) {
            case ProcInstStatus.completeEnumValCN: 
                return SvgUtil.PROC_BACKGROUND_COLOR_FOR_COMPLETE;
                
            case ProcInstStatus.activeEnumValCN:
                return SvgUtil.PROC_BACKGROUND_COLOR_FOR_ACTIVE;
    
            default: 
                return SvgUtil.PROC_BACKGROUND_COLOR_FOR_UNREACHED;
        }
    }


    static String getSvgStrokeStyleIntern(ProcInstStatus status, Set faultyStepInstObjids) {
        // Only a new instance is drawn with a dashed stroke; every other status gets a solid black
        // stroke.
        if (status == ProcInstStatus.newCN) {
            return "stroke:black; stroke-dasharray:9,5;";
        }           
        return "stroke:black;";        
    }


    public String getObjid()                {
        return this.m_Objid;
        
    }
    public String getParentInstId()         {
        return this.m_ParentInstId;        
    }
    public long getStartTime()              {
        return this.m_StartTime;        
    }
    public ProcInstStatus getProcInstStatus()         {
        return this.m_ProcInstStatus;               
    }
    /**
     * Returns the same value as getProcInstStatus.
     */
    public ProcInstStatus getStatus()         {
        return this.m_ProcInstStatus;               
    }
    public RootProcInstStatus getRootProcInstStatus()         {
        return this.m_RootProcInstStatus;               
    }

    public ErrorInfoVo[] getErrInfoVos()    {
        return this.m_ErrInfoVos;       
    }
    public void setErrInfoVos(ErrorInfoVo[] errInfoVos)    {
        this.m_ErrInfoVos = errInfoVos;
    }
    public int getRank()                {
        // Rank is fixed at 0 for an instance node.
        return 0;
    }
    public String getName() {
        return this.m_Name;
    }
    public boolean matchesDuringPathTraversal( NodePathInfo oldNode )     {
        return matchesDuringPathTraversalCommon(this, oldNode);
    }

    public String getCallingExecDomain()    { return m_CallingExecDomain; }
    
    public String getCallingRemoteStepInstObjid()    { return m_CallingRemoteStepInstObjid; }
 
    
    public String getTitleForFrame() {
        String appName = mellano.bpm.monitor.dialog.Msg.def.get(194);
        // Fills a localized title pattern with the base process name, the instance object id and
        // the application name taken from the dialog messages.
        String retval = Msg.def.get(21,
                                        m_BaseProcessName, 
                                        getObjid(),
                                        appName);
        return retval;
    }

    /**{@inheritDoc}*/
    public boolean isActive() {
        return m_ProcInstStatus == ProcInstStatus.activeCN;  
    }

    /**{@inheritDoc}*/
    public InstanceTreeNode getParentInstance() {
        // Assumes the parent node is an InstanceTreeNode; a parent of any other type fails the
        // cast.
        return (InstanceTreeNode) getParent();
    }

    /**{@inheritDoc}*/
    @Override
    public BusProcElem getBusProcElem() {
        return getBusinessProcess();
    }

    /**{@inheritDoc}*/
    @Override
    public ProcInstElem getProcInstElem() {
        return getProcInst();
    }

    /**{@inheritDoc}*/
    @Override
    public ProcInstElemType getType() {
        return ProcInstElemType.rootProcInstCN;
    }

    /**{@inheritDoc}*/
    @Override
    public String getNodeName() {
        // Returns the cached toString value, so before any rename it includes the version suffix
        // while getName does not.
        return m_ToString;
    }
        
    @Override
    public void setNodeName(String name) {
      // Rejects null or empty names. An accepted name replaces both m_Name and the cached
      // toString, so the version suffix is dropped from the display.
      if (name == null || name.length() == 0) {
        throw new EpiIllegalArgumentException(Msg.def.get(5));
      }
      m_Name = name;
      m_ToString = name;
    }    
    
    /**{@inheritDoc}*/
    @Override
    public BusinessProcess getBusinessProcess() {      
        try
        {
            // Looks the definition up by the design id held in TreeNode; a missing definition
            // becomes an unchecked EpiRuntimeException with the original as its cause.
            return BusProcManagerFactory.get().getBusProcByObjid(getDesignId());
        } 
        catch (BusProcNotFoundException e)
        {
            throw new EpiRuntimeException(e.getLocalizedMessage(), e); 
        }
     }

    /**{@inheritDoc}*/
    @Override
    public ProcInst getProcInst() {
        try
        {
            // Same pattern for the instance, keyed by this node's object id.
            return ProcInstManagerFactory.get().getProcInst(getObjid());
        } 
        catch (ProcInstNotFoundException e)
        {
            throw new EpiRuntimeException(e.getLocalizedMessage(), e); 
        }
    }


	@Override
	public void setNextRevision(String procInstObjId) {
	    m_nextRevisionObjid = procInstObjId;		
	}

	@Override
	public void setPreviousRevision(String procInstObjId) {
	    m_previousRevisionObjid = procInstObjId;		
	}


	@Override
	public void setLatestRevision(String procInstObjId) {
	    m_latestRevisionObjid = procInstObjId;		
	}

	@Override
	public void setFirstRevision(String procInstObjId) {
	    m_firstRevisionObjid = procInstObjId;				
	}


	@Override
	public void setTriggetingStepInst(String stepInstObjId) {
	    m_triggeringStepInstObjid = stepInstObjId;
		
	}
	
	public String getTriggeringStepInstObjid() {
		return m_triggeringStepInstObjid;
	}

	public String getNextRevisionObjid() {
		return m_nextRevisionObjid;
	}

	public String getPreviousRevisionObjid() {
		return m_previousRevisionObjid;
	}

	public String getLatestRevisionObjid() {
		return m_latestRevisionObjid;
	}

	public String getFirstRevisionObjid() {
		return m_firstRevisionObjid;
	}
	
	public boolean hasReferences() {
       // True when a triggering step or a next or previous revision is recorded; the latest and
       // first revision ids are not considered.
       return   m_triggeringStepInstObjid != null || 
                m_nextRevisionObjid != null ||
                m_previousRevisionObjid != null;
	}

	public boolean hasTriggeringStepInst() {
		return m_triggeringStepInstObjid != null;
	}

	public boolean hasRevisions() {
	   // Only the next and previous links count as revisions here.
	   return   m_nextRevisionObjid != null || 
	            m_previousRevisionObjid != null;
	}
	
    public boolean hasNextRevision() {
        return m_nextRevisionObjid != null;
    }

    public boolean hasPreviousRevision() {
        return m_previousRevisionObjid != null;
    }
}
