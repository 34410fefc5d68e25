package mellano.bpm.event;

import mellano.bpm.FaultInfo;
import mellano.bpm.ProcInst;
import mellano.bpm.StepInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

import com.mellano.aif.notify.PublishedEvent;

/** 
 * Holds information about the unresolved fault being processed.
 */
public class UnresolvedFaultEvent extends BpmEvent implements Exportable {
  
  public static final EventType type = EventManagerFactory.get().createEventType(
    UnresolvedFaultEvent.class);

  private FaultInfo faultInfo;

  /**
   * Creates the event.
   * @param faultInfo holds information about the fault which caused this event
   */
  public UnresolvedFaultEvent(FaultInfo faultInfo) {
    this.faultInfo = faultInfo;
  }
  
  /**
   * @return holds information about the fault which caused this event
   */
  public FaultInfo getFaultInfo() {
    return faultInfo;
  }
  
  public EventType getEventType() {
    return type;
  }
  
  /**
   * This overrides toString instead of toStringBuffer, so subclasses that extend toStringBuffer
   * will not have the faultInfo line added to their output.
   */
  public String toString() {
    StringBuffer sb = super.toStringBuffer();
    sb.append("\n   faultInfo=" + getFaultInfo().toString());
    return sb.toString();
  }
  
  /**
   * Evaluates whether this event should be exported. If so, export the event.
   */
  protected void evaluateExportedEvents() {
    // Export prefers the faulting step instance and falls back to the root process instance. If
    // both are null, nothing is exported.
    StepInst stepInst = faultInfo.getFaultStepInst();
    if (stepInst != null) {
      evaluateExportedEvent(stepInst);
    } else {
      ProcInst procInst = faultInfo.getRootProcInst();
      if (procInst != null) {
        evaluateExportedEvent(procInst);
      }
    }
  }
  
  /**
   * Sets event-specific properties.
   */
  protected void setEventSpecificProperties(PublishedEvent publishedEvent, int index) {
    // The fault input is always attached as "faultInput", even when no entity is set.
    FaultInput faultInput = ExportedEventsUtils.toFaultInput(faultInfo);
    publishedEvent.setInput("faultInput", faultInput);
    StepInstInput stepInstInput = faultInput.getStepInst();
    // The entity is chosen the same way as in evaluateExportedEvents: the step first, then the
    // process instance.
    if (stepInstInput != null) {
      publishedEvent.setEntityId(stepInstInput.getStepInstId());
      publishedEvent.setEntityType(StepInstInput.STEP_INST);
      ExportedEventsUtils.setStepInstProperties(publishedEvent, stepInstInput);
    } else {
      ProcInstInput procInstInput = faultInput.getProcInst();
      if (procInstInput != null) {
        publishedEvent.setEntityId(procInstInput.getProcInstId());
        // This is a literal string, because no constant for ProcInst is used here.
        publishedEvent.setEntityType("ProcInst");
        ExportedEventsUtils.setProcInstProperties(publishedEvent, procInstInput);
      }
    }
  }
  
}
