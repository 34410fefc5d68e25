/*
 * Bean for a named node in a tree of mappings, with a parent and an array of children; the setters
 * keep no link between parent and children.
 */
package mellano.bpm;

public class ContextMapping {

  private String name;
  private ContextMapping parent;
  private ContextMapping[] children;


  public ContextMapping() {
  }

  public String getName() {
    return this.name;
  }
  public void setName(String newval) {
    this.name = newval;
  }
  public ContextMapping getParent() {
    return this.parent;
  }
  public void setParent(ContextMapping newval) {
    this.parent = newval;
  }
  /**
   * Returns the stored array itself, so changes made by callers show in this node.
   */
  public ContextMapping[] getChildren() {
    return this.children;
  }
  public void setChildren(ContextMapping[] newval) {
    this.children = newval;
  }
}
