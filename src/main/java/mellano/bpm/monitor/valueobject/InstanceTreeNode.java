package mellano.bpm.monitor.valueobject;

/**
 * Process Monitor domain object - a node in Process Monitor tree that represents
 * a process instance element. 
 */
public interface InstanceTreeNode extends ComparableInstance, ProcInstElemNode
{
    public String getDesignId();
	public String getName();
	public String getObjid();
	public boolean isLeaf();
	public boolean isActive();
	/**
	 * May throw, so callers listing children must handle failure.
	 */
	public TreeNode[] getChildren() throws Exception;
	/**
	 * Returns the enclosing instance node, which is not necessarily the tree parent.
	 */
	public InstanceTreeNode getParentInstance();
	
}
