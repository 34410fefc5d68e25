package mellano.bpm.monitor.valueobject;

import mellano.bpm.StepInstStatus;

/**
 * This interface contains all the getters used to get the info needed to create dependency between
 * two steps within a process instance. Used by Endpoints of the dependencies.
 * 
 * 
 */
public interface DependencyEndpoint extends InstanceTreeNode {
  // -------------------------------------------------------------------------
  /**
   * Returns whether the Step Instance is volatile. Return type: <code>boolean</code>
   */
  public boolean isVolatile();

  // -------------------------------------------------------------------------
  /**
   * Returns status of the step instance. Return type: <code>StepInstStatus</code>
   */
  public StepInstStatus getStepInstStatus();

}
