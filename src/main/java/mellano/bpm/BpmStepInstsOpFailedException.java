package mellano.bpm;

import java.util.List;

/**
 * Wraps an Exception thrown in the middle of executing an operation,
 * and holds a list of stepInstId numbers where the error occurred.
 */
@SuppressWarnings("serial")
public class BpmStepInstsOpFailedException extends BpaStepInstsOpFailedException {

  /**
   * serialVersionUID
   */
  static final long serialVersionUID = -6889092296445933793L;

  /**
   * List of effected activity instances
   */
  private List stepInstIds;

  /**
   * Standard Constructor
   *
   * @param msg the error message
   * @param e the component exception
   * @param stepInstIds the list of effected activity instances
   */
  BpmStepInstsOpFailedException(String msg, Exception e, List stepInstIds) {
    super(msg, e);
    // The list is stored as given, without a copy, and getStepInstIds returns that same reference.
    this.stepInstIds = stepInstIds;
  }

  /**
   * Returns the list of ids of all activity instances in error.
   *
   * @return the list of stepInstIds
   */
  public List getStepInstIds() {
    return stepInstIds;
  }

}
