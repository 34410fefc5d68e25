package mellano.bpm.monitor.valueobject;

import java.io.Serializable;

/**
 * This class contains all the info for Details view of an instance.
 * 
 * 
 */

public abstract class DetailsVo implements Serializable {
  /**
   * Subclasses say whether their details come from a step or from a process.
   */
  static final long serialVersionUID = 1L;

  public abstract boolean isStepBased();
}
