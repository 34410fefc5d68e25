/*
 * Marks the end of a step instance's life. It hands the step and its prior status to
 * StepInstStatusEvent and reports its own event type. Because it is Exportable, the base's export
 * check passes for it.
 */
package mellano.bpm.event;

import mellano.bpm.StepInst;
import mellano.bpm.StepInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

/**
 * Indicates the end of a stepinst life
 */
public class StepInstIsFinishedEvent extends StepInstStatusEvent 
  implements Exportable  {
  
  public static final EventType type =EventManagerFactory.get().createEventType(
    StepInstIsFinishedEvent.class);
  
 /**
  *  Creates the event.
  */
  public StepInstIsFinishedEvent(StepInst stepInst, StepInstStatus oldStatus) {
    super(stepInst, oldStatus);
  }
  
  public EventType getEventType()   { return type; }

}
