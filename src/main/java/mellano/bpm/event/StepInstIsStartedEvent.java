package mellano.bpm.event;

import mellano.bpm.StepInst;
import mellano.bpm.StepInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

/**
 *  Events sent when a step instance starts execution.
 */
public class StepInstIsStartedEvent
  extends StepInstStatusEvent
  implements Exportable {
  
  public static final EventType type =EventManagerFactory.get().createEventType(
    StepInstIsStartedEvent.class);
 /**
  *  Creates the event; sends parameters to super class.
  */
  public StepInstIsStartedEvent(StepInst stepInst, StepInstStatus oldStatus) {
    // Any change to the old status, such as in BPA compatibility mode, happens in the superclass.
    super(stepInst, oldStatus);
  }

  public EventType getEventType()   { return type; }

}
