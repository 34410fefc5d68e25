/*
 * Event carrying a step instance the engine has just created; it adds the step's logging id to the
 * text built by BpmEvent.
 */
package mellano.bpm.event;

import mellano.bpm.StepInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * Events sent when the engine has created a step instance.
 */

public class StepInstCreatedEvent extends BpmEvent  {

  /**
   * Built once when the class loads, so every instance returns this same type from getEventType.
   */
  public static final EventType type =EventManagerFactory.get().createEventType(
    StepInstCreatedEvent.class);

  private StepInst stepInst;

 /**
  *  Creates the event.
  */
  public StepInstCreatedEvent(StepInst stepInst) {
	this.stepInst = stepInst;
  }

  public StepInst getStepInst() { return stepInst; }

  public EventType getEventType()   { return type; }


  protected StringBuffer toStringBuffer() {
	StringBuffer sb = super.toStringBuffer();
	// Dereferences the stored step, so a null passed to the constructor fails here with a
	// NullPointerException.
	sb.append("\n   stepInst=" + getStepInst().getIdForLogging());
	return sb;
  }

}
