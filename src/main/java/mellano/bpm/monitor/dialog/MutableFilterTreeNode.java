package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.FilterType;
import mellano.bpm.monitor.valueobject.FilterTreeNode;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 
 * This class represents a mutable node in the Filter Manager tree
 * 
 *
 */
public class MutableFilterTreeNode extends DefaultMutableTreeNode{

  /**
   * Class comment: a tree node that holds a FilterTreeNode along with expanded and selected flags
   * for the Filter Manager tree.
   */
  static final long serialVersionUID = 1L;
  boolean isExpanded = false;
  /**
   * These flags are plain fields that only change through their setters, and nothing in this class
   * keeps them in sync with the JTree.
   */
  boolean isSelected = false;

  /**
   * creates a tree node for the Filter Manager tree
   * 
   * @param userObject - FilterTreeNode
   */
  public MutableFilterTreeNode(FilterTreeNode userObject){
    super(userObject);
  }

  /**
   * This method determine if a node is considered a leaf node for the filter manager tree.
   * 
   * @return - true if the current node is a user defined filter, a user defined folder
   *           or a predefined filter, false if otherwise
   */
  @Override
  public boolean isLeaf(){
    // Leaf status depends only on the node type and not on the child count, so a user-defined
    // folder counts as a leaf even when it has children. The user object must be a FilterTreeNode,
    // or this throws a ClassCastException.
    return ((FilterTreeNode)getUserObject()).getNodeType() == FilterType.userDefinedFilterCN || //user defined perspective
           ((FilterTreeNode)getUserObject()).getNodeType() == FilterType.userDefinedFolderCN || //user defined folder
           ((FilterTreeNode)getUserObject()).getNodeType() == FilterType.preDefinedFilterCN; //default perspective
  }

  /**
   * This method indicates if the tree node is in an expanded state (in the tree or not)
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
    isExpanded = expanded;
  }

  /**
   * This method gets the selected state of the tree node
   * 
   * @return - true if selected in the tree, false if otherwise
   */
  public boolean isSelected(){
    return isSelected;
  }

  /**
   * This method sets the selected state of the tree node
   * 
   * @param selected
   */
  public void setSelected(boolean selected){
    isSelected = selected;
  }

  /**
   * This method indicates if the tree node is editable or not, dependent on data in the user
   * object
   * 
   * @return - true if editable, false if otherwise
   */
  public boolean isEditable(){
    // This casts the user object without a check, so a node whose user object is not a
    // FilterTreeNode throws a ClassCastException.
    FilterTreeNode currentNode = (FilterTreeNode)getUserObject();
    return currentNode.isEditable();
  }
}
