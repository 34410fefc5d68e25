package mellano.bpm.event;

import mellano.bpm.StepInst;
import mellano.bpm.StepInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

/**
 * Identifies that a step instance has become available which can now be leased.
 */
public class StepInstIsAvailableEvent extends StepInstStatusEvent implements Exportable {
  
  public static final EventType type =EventManagerFactory.get().createEventType(
    StepInstIsAvailableEvent.class);
  
  
  /**
   * Records why the step became available and is printed with the event.
   */
  private AvailableReason reason;  
  
  /**
   * Creates the event.
   * @param stepInst step instance affected, it's current status becomes AVAILABLE
   * @param oldStatus previous status of step instance
   * @param reason reason why the step is now available
   */
  public StepInstIsAvailableEvent(
    StepInst stepInst, 
    StepInstStatus oldStatus,
    AvailableReason reason) {
    // The superclass stores the old status and may convert it to its BPA form first.
    super(stepInst, oldStatus);
    this.reason = reason;
  }

  public EventType getEventType()   { return type; }
  
  public AvailableReason getReason() { return reason; }
  
  protected StringBuffer toStringBuffer() {
    StringBuffer sb = super.toStringBuffer();
    sb.append("\n   reason=" + getReason());
    return sb;
  }
  
}
