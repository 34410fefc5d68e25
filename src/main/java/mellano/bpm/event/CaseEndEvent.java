package mellano.bpm.event;

import mellano.bpm.Case;
import mellano.bpm.ProcInst;
import mellano.bpm.StepInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * BPA compatibility event: a case (process instance) ended, that is became complete.
 */
public class CaseEndEvent extends BpaEvent
{
  /**
   * One event type per class, created when the class loads.
   */
  public static final EventType type = EventManagerFactory.get().createEventType(
    CaseEndEvent.class);

  private ProcInst procInst;
  private StepInst endStepInst;

  /**
   * @param procInst the process instance that ended
   * @param endStepInst its end step instance
   */
  public CaseEndEvent(ProcInst procInst, StepInst endStepInst)
  {
    this.procInst = procInst;
    this.endStepInst = endStepInst;
  }

  public Case getCase()
  {
    // The process instance itself is returned as the case.
    return procInst;
  }

  public StepInst getEndStepInst()
  {
    return endStepInst;
  }

  public EventType getEventType()
  {
    return type;
  }

  protected StringBuffer toStringBuffer()
  {
    StringBuffer sb = super.toStringBuffer();
    // procInst must be non-null here; a null end step instance is logged as "null".
    sb.append("\n   case=" + procInst.getIdForLogging());
    sb.append("\n   endStepInst=" + (endStepInst == null ? "null" : endStepInst.getIdForLogging()));
    return sb;
  }
}
