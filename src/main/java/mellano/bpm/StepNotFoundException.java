package mellano.bpm;

import mellano.epi.error.ApplicationException;

/**
 * <tt>StepNotFoundException</tt> indicates that no step
 * with the specified stepId was found.
 */
public class StepNotFoundException extends ApplicationException {

  static final long serialVersionUID = -41572217559740984L;

  private String stepId;
  
  /**
   * CTOR with the stepId as the only parameter.
   * 
   * @param stepId  the stepId
   */
  StepNotFoundException( String stepId ) {
    // The stepId is also kept in a field so callers can read it back without parsing the message.
    super(Msg.def.get(632, stepId));
    this.stepId = stepId;
  }
  
  /**
   * CTOR that also takes the business process as a parameter.
   * 
   * @param busProc  the bus proc that contains the step
   * @param stepName  the name of the step, stored as the stepId
   */
  StepNotFoundException( BusinessProcess busProc, String stepName ) {
    // Here the step name is stored as the stepId, so getStepId returns a name rather than an id
    // for this form.
    super(Msg.def.get(507, stepName, busProc.toString()));
    this.stepId = stepName;
  }


  /**
   * CTOR that wraps the original exception as the cause.
   * 
   * @param   stepId  The step ID that was not found
   * @param   cause   The original cause of the exception
   */
  StepNotFoundException( String stepId, Throwable cause ) {
    // Same message as the one-argument form, with the original failure kept as the cause.
    super(Msg.def.get(632,stepId),cause);
    this.stepId = stepId;    
  }
  

  /**
   * Return the stepId associated with this exception.
   * 
   * @return  the stepId associated with this exception.
   */
  
  public String getStepId() {
    return stepId;
  }


}
