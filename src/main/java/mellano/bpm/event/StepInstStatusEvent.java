package mellano.bpm.event;

import mellano.bpm.ConfigCls;
import mellano.bpm.StepInst;
import mellano.bpm.StepInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

import com.mellano.aif.notify.PublishedEvent;

/**
 *  An event that signifies the change of a StepInst's status
 */
abstract public class StepInstStatusEvent extends BpmEvent {
  
  public static final EventType type =EventManagerFactory.get().createEventType(
    StepInstStatusEvent.class);
  
  private StepInst stepInst;
  private StepInstStatus oldStatus;
  
 /**
  *  Creates the event; in BPA compatibility mode the old status is stored as its BPA status.
  */
  protected StepInstStatusEvent(StepInst stepInst, StepInstStatus oldStatus) {
    this.stepInst = stepInst;
    // In BPA compatibility mode, listeners see the old status in its BPA form, not the engine's
    // native status.
    if (ConfigCls.getBpaCompatibility_()){
      oldStatus = StepInst.status2bpaStatus(oldStatus); 
    }
    this.oldStatus= oldStatus;
  }
  
  public StepInst getStepInst() { return stepInst; }
  
  public StepInstStatus getOldStatus() { return oldStatus; }
  
  public EventType getEventType()   { return type; }
  
  protected StringBuffer toStringBuffer() {
    StringBuffer sb = super.toStringBuffer();
    sb.append("\n   stepInst=" + getStepInst().getIdForLogging());
    // oldStatus must be non-null here, because toString is called on it directly.
    sb.append("\n   oldStatus=" + getOldStatus().toString());
    return sb;
  }
  
  /**
   * Evaluates whether this event should be exported. If so, export the event.
   */
  protected void evaluateExportedEvents() {
    // Only subclasses marked Exportable are exported, so this one check covers every status event.
    if (this instanceof Exportable) {
      evaluateExportedEvent(stepInst);
    }
  }
  
  /**
   * Sets event-specific properties.
   */
  protected void setEventSpecificProperties(PublishedEvent publishedEvent, int index) {
    // The step instance's ID becomes the published entity ID, with the entity type "StepInst".
    publishedEvent.setEntityId(stepInst.getId());
    publishedEvent.setEntityType(StepInstInput.STEP_INST);
    StepInstInput stepInstInput = ExportedEventsUtils.toStepInstInput(stepInst);
    ExportedEventsUtils.setStepInstProperties(publishedEvent, stepInstInput);
  }
  
}
