package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * An event to signal that a new process instance has been created. This is
 * a BPM system event. Note that the process instance may be root or not.
 */
public class ProcInstCreatedEvent extends BpmEvent
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(ProcInstCreatedEvent.class);

  /** The newly created process instance. */
  private ProcInst procInst;

  /**
   * Constructs a new instance.
   *
   * @param aProcInst The newly created process instance.
   */
  public ProcInstCreatedEvent(final ProcInst aProcInst)
  {
    // Stored as is; this event may carry either a root or a child instance.
    procInst = aProcInst;
  } // ProcInstCreatedEvent

  /**
   * Gets the newly created process instance.
   *
   * @return The newly created process instance.
   */
  public ProcInst getProcInst()
  {
    return procInst;
  } // getProcInst

  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType

  /** {@inheritDoc} */
  protected StringBuffer toStringBuffer()
  {
    StringBuffer sb = super.toStringBuffer();
    // Throws if the event was built with a null process instance.
    sb.append("\n   procInst=" + getProcInst().getIdForLogging());
    return sb;
  } // toStringBuffer
} // ProcInstCreatedEvent
