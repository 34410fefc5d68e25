package mellano.bpm.monitor.valueobject;

import java.io.Serializable;
import java.util.List;

/**
 * Container for the new node path and the list of sibling node arrays
 * of an object info result.
 */

public class ObjectInfoVo implements Serializable
{

    /**@undocumented*/
	static final long serialVersionUID = 1L;

	/**
	 * The list holds arrays of sibling nodes with no element type declared, so callers have to
	 * cast what they read.
	 */
	private List m_ListOfSiblingNodeArrays = null;
	private TreeNode[] m_NewNodePath = null;
	
	/**
	 * Both arguments are stored as given with no copying, so later changes by the caller show
	 * through the getters.
	 */
	public ObjectInfoVo(TreeNode[] newNodePath, List listOfSiblingNodeArrays)
	{
		m_NewNodePath = newNodePath;
		m_ListOfSiblingNodeArrays = listOfSiblingNodeArrays;
	}
	
	public TreeNode[] getNewNodePath()
	{
		return m_NewNodePath;
	}
	
	public List getListOfSiblingNodeArrays() 
	{
		return m_ListOfSiblingNodeArrays;
	}

}
