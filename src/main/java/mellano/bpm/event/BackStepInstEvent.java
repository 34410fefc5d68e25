package mellano.bpm.event;

import mellano.bpm.StepInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * Reported when a "back" goes from a step instance back to an earlier one, which is then shown
 * again.
 */
public class BackStepInstEvent extends BpmEvent
{
  /**
   * One event type per class, created when the class loads; every instance reports this same type.
   */
  public static final EventType type = EventManagerFactory.get().createEventType(
    BackStepInstEvent.class);

  private StepInst sourceStepInst;
  private StepInst targetStepInst;

  /**
   * @param sourceStepInst the step instance that is gone back from
   * @param targetStepInst the earlier step instance that is gone back to
   */
  public BackStepInstEvent(StepInst sourceStepInst, StepInst targetStepInst)
  {
    this.sourceStepInst = sourceStepInst;
    this.targetStepInst = targetStepInst;
  }

  public StepInst getSourceStepInst()
  {
    return sourceStepInst;
  }

  public StepInst getTargetStepInst()
  {
    return targetStepInst;
  }

  public EventType getEventType()
  {
    return type;
  }

  protected StringBuffer toStringBuffer()
  {
    StringBuffer sb = super.toStringBuffer();
    // Both step instances must be non-null here, or building the log text throws.
    sb.append("\n   sourceStepInst=" + getSourceStepInst().getIdForLogging());
    sb.append("\n   targetStepInst=" + getTargetStepInst().getIdForLogging());
    return sb;
  }
}
