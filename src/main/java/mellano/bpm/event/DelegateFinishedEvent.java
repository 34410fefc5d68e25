package mellano.bpm.event;

import mellano.bpm.Rendezvous;
import mellano.bpm.StepInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * Reported when a step instance of a delegating rendezvous finishes. A consumer of this event
 * takes over finishing the other step instances of the rendezvous.
 */
public class DelegateFinishedEvent extends BpmEvent
{
  /**
   * One event type per class, created when the class loads; getEventType returns it for every
   * instance.
   */
  public static final EventType type = EventManagerFactory.get().createEventType(
    DelegateFinishedEvent.class);

  private StepInst stepInst;
  private Rendezvous rendezvous;

  /**
   * @param stepInst the step instance that finished
   * @param rendezvous the delegating rendezvous it belongs to
   */
  public DelegateFinishedEvent(StepInst stepInst, Rendezvous rendezvous)
  {
    this.stepInst = stepInst;
    this.rendezvous = rendezvous;
  }

  public StepInst getStepInst()
  {
    return stepInst;
  }

  public Rendezvous getRendezvous()
  {
    return rendezvous;
  }

  public EventType getEventType()
  {
    return type;
  }

  protected StringBuffer toStringBuffer()
  {
    StringBuffer sb = super.toStringBuffer();
    // Both the step instance and the rendezvous must be non-null, or building the log text throws.
    sb.append("\n   stepInst=" + getStepInst().getIdForLogging());
    sb.append("\n   rendezvous=" + getRendezvous().getIdForLogging());
    return sb;
  }
}
