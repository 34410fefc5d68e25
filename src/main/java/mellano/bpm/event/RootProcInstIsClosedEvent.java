package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.bpm.RootProcInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

/**
 * An event that signals that a root proc inst just transitioned to closed.
 */
public class RootProcInstIsClosedEvent extends RootProcInstStatusEvent implements Exportable
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(RootProcInstIsClosedEvent.class);

  /**
   * Constructs a new instance.
   *
   * @param aRootProcInst The root procInst whose status changed.
   * @param aOldRootStatus The old root procInst status.
   */
  public RootProcInstIsClosedEvent(final ProcInst aRootProcInst, final RootProcInstStatus aOldRootStatus)
  {
    // The root check in the superclass runs only when assertions are enabled.
    super(aRootProcInst, aOldRootStatus);
  } // RootProcInstIsClosedEvent

  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType
} // RootProcInstIsClosedEvent
