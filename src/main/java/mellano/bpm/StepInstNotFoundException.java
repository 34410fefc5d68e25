/*
 * Exception that keeps the step instance id that could not be matched, readable through
 * getStepInstId.
 */
package mellano.bpm;

import mellano.epi.error.ApplicationException;

/**
 * 
 * Indicates a stepInstId reference that cannot be matched to a stepInst.
 *
 */
public class StepInstNotFoundException extends ApplicationException
{
  static final long serialVersionUID = -6983194963207111911L;
  private String stepInstId;

  public StepInstNotFoundException(String stepInstId, Throwable throwable)
  {
    // Builds the message from message 627 and the id; concatenating with an empty string turns a
    // null id into the text null.
    super( Msg.def.get(627, "" + stepInstId), throwable);
    this.stepInstId = stepInstId;
  }
  
  public StepInstNotFoundException(String stepInstId, String msg, Throwable t)
  {
	super(msg, t);
    this.stepInstId = stepInstId;
  }

  public String getStepInstId() {
	return stepInstId;
}
}
