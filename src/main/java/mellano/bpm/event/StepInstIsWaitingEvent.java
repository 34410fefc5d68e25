/*
 * Status-change event for a step waiting on predecessors or child process instances. The
 * constructor passes the step and previous status to StepInstStatusEvent, which may convert that
 * status to its BPA form. Exportable lets the event be exported.
 */
package mellano.bpm.event;

import mellano.bpm.StepInst;
import mellano.bpm.StepInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

/**
 * Indicates that a stepinst is waiting on preds or child procinsts
 */
public class StepInstIsWaitingEvent extends StepInstStatusEvent
  implements Exportable {

  public static final EventType type =EventManagerFactory.get().createEventType(
    StepInstIsWaitingEvent.class);
  
  public StepInstIsWaitingEvent(StepInst stepInst, StepInstStatus oldStatus) {
    super(stepInst, oldStatus);
  }
  
  public EventType getEventType()   { return type; }

}
