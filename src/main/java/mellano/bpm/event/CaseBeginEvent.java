package mellano.bpm.event;

import mellano.bpm.Case;
import mellano.bpm.ProcInst;
import mellano.bpm.StepInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * BPA compatibility event: a case (process instance) began, that is became active.
 */
public class CaseBeginEvent extends BpaEvent
{
  /**
   * One event type per class, created when the class loads.
   */
  public static final EventType type = EventManagerFactory.get().createEventType(
    CaseBeginEvent.class);

  private ProcInst procInst;
  private StepInst beginStepInst;

  /**
   * @param procInst the process instance that began
   * @param beginStepInst its begin step instance
   */
  public CaseBeginEvent(ProcInst procInst, StepInst beginStepInst)
  {
    this.procInst = procInst;
    this.beginStepInst = beginStepInst;
  }

  public Case getCase()
  {
    // The process instance itself is returned as the case.
    return procInst;
  }

  public StepInst getBeginStepInst()
  {
    return beginStepInst;
  }

  public EventType getEventType()
  {
    return type;
  }

  protected StringBuffer toStringBuffer()
  {
    StringBuffer sb = super.toStringBuffer();
    // procInst must be non-null here; a null begin step instance is logged as "null".
    sb.append("\n   case=" + procInst.getIdForLogging());
    sb.append("\n   beginStepInst=" + (beginStepInst == null ? "null" : beginStepInst.getIdForLogging()));
    return sb;
  }
}
