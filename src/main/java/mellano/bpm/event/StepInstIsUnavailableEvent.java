/*
 * Status-change event for a step instance that can no longer be leased. Unlike its sibling status
 * events it is not Exportable, so StepInstStatusEvent's export check skips it.
 */
package mellano.bpm.event;

import mellano.bpm.StepInst;
import mellano.bpm.StepInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * Indicates that a stepinst is now unavailable to lease.
 */
public class StepInstIsUnavailableEvent extends StepInstStatusEvent {
  
  public static final EventType type =EventManagerFactory.get().createEventType(
    StepInstIsUnavailableEvent.class);
  
  public StepInstIsUnavailableEvent(StepInst stepInst, StepInstStatus oldStatus) {
    super(stepInst, oldStatus);
  }
  
  public EventType getEventType()   { return type; }
}
