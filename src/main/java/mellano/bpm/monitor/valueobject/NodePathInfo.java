package mellano.bpm.monitor.valueobject;

import java.io.Serializable;

/**
 * Holds data for populating nodes:
 * the process instance objid, the design id, the containing step objid and the execution domain of a node.
 */
public class NodePathInfo implements Serializable
{
    /**@undocumented*/
    static final long serialVersionUID = 1L;

	/**
	 * The fields are package-private, so other classes in this package can read or set them
	 * directly.
	 */
	String objid;
    String designId;
    String containingStepObjid;
    String m_ExecDomain;
    
    /**
     * Ctor.
     * @param objid - objid of procInst instance if this node describes it, or null.
     * @param designIdVal - designId of node that is or whose procInst is inside.
     * @param containingStepObjidVal - containingStepObjid of node that is or whose procInst is inside.
     */
	public NodePathInfo(String objid, String designIdVal, String containingStepObjidVal, String execDomainVal)
	{
        this.objid = objid;
        this.designId = designIdVal;
        this.containingStepObjid = containingStepObjidVal;
		this.m_ExecDomain = execDomainVal;
    }

    /**
     * Copies the four values out of the SVG details; svgVo must not be null.
     */
    public NodePathInfo(SvgDetailsVo svgVo)
	{
        this.objid = svgVo.getProcInstId();
        this.designId = svgVo.getProcessDesignId();
        this.containingStepObjid = svgVo.getContainingStepObjid();
		this.m_ExecDomain = svgVo.getExecDomain();
    }

    /**
     * Only instance nodes carry a process instance objid; any other tree node gets null, so a null
     * objid means the path entry stands for a design-level node.
     */
    public NodePathInfo(TreeNode treeNode)
	{
        if (treeNode instanceof InstanceTreeNode)
		{
			this.objid = ((InstanceTreeNode) treeNode).getObjid();
		}
		else
		{
			this.objid = null;
		}
        this.containingStepObjid = treeNode.getContainingStepObjid();
        this.designId = treeNode.getDesignId();
		this.m_ExecDomain = treeNode.getExecDomain();
    }

    /**
	 * 
	 * @return - Objid of procInst instance if the node it describes is procInst node, or null.
	 */
	public String getObjid(){return objid;}
    /**
     * The design id is always filled in, whereas the objid may be null.
     */
    public String getDesignId(){return designId;}
    public String getContainingStepObjid(){return containingStepObjid;}

	public String getExecDomain()
	{
		return m_ExecDomain;
	}
}
