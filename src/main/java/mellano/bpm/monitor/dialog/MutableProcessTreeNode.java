package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.valueobject.TreeNode;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 
 * This class represents a mutable node in the process instance tree of a DetailsFrame
 * 
 *
 */
public class MutableProcessTreeNode extends DefaultMutableTreeNode{

  static final long serialVersionUID = 1L;
  /**
   * True once the node's children have been fetched and added; the tree's expansion handler
   * fetches them only while this is false.
   */
  boolean isExpanded = false;

  /**
   * creates a tree node for the process instance tree
   * 
   * @param userObject - the TreeNode shown by this node
   * @param parent - the TreeNode of the parent node, or null for the root
   */
  public MutableProcessTreeNode(TreeNode userObject, TreeNode parent){
    // A null userObject fails with a NullPointerException on the setParent call below, so every
    // node built here carries a TreeNode.
    super(userObject);
    // The value object's parent link is transient and set only here; the instance lookups that
    // walk up the tree (getParentInstance and the like) depend on it.
    userObject.setParent(parent);
  }

  /**
   * Leaf status comes from the user object's type and not from the child count, so a node whose
   * children have not been fetched yet still shows as expandable.
   * 
   * @return - true if the TreeNode is a leaf, false if otherwise
   */
  @Override
  public boolean isLeaf(){
    // The cast holds only while the user object stays a TreeNode; replacing it through
    // setUserObject with another type makes this throw ClassCastException.
    return ((TreeNode)getUserObject()).isLeaf();
  }

  /**
   * This method indicates if the children of the tree node have been loaded
   * 
   * @return - true if in expanded state, false if otherwise
   */
  public boolean isExpanded(){
    return isExpanded;
  }

  /**
   * This method sets the expanded state of the tree node
   * 
   * @param expanded - the new state
   */
  public void setExpanded(boolean expanded){
    // Only the flag changes; children already added stay in place.
    isExpanded = expanded;
  }
}
