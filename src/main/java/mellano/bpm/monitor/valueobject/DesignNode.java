package mellano.bpm.monitor.valueobject;

/**
 * This interface contains all the getters used to get the info need to create dependency between two design nodes.
 * Used by Endpoints of the dependencies.
 * 
 * 
 */

public interface DesignNode {
  /**
   * Used with isVolatile and getParent to place the endpoints of design-level dependencies.
   */
  public String getStepObjid();

  // ---------------------------------------------------------------------------
  /**
   * Returns if the Step is volatile Return type: boolean
   */
  public boolean isVolatile();

  // ---------------------------------------------------------------------------
  /**
   * Returns the parent tree node of the Step Return type: <code>TreeNode</code>
   */
  public TreeNode getParent();

}
