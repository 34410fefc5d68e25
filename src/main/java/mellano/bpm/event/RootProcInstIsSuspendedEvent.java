package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.bpm.RootProcInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

/**
 * An event that signals that a root proc inst just transitioned to suspended.
 */
public class RootProcInstIsSuspendedEvent extends RootProcInstStatusEvent implements Exportable
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(RootProcInstIsSuspendedEvent.class);

  /**
   * Constructs a new instance.
   *
   * @param aRootProcInst The root procInst whose status changed.
   * @param aOldRootStatus The old root procInst status.
   */
  public RootProcInstIsSuspendedEvent(final ProcInst aRootProcInst, final RootProcInstStatus aOldRootStatus)
  {
    // The root check in the superclass runs only when assertions are enabled.
    super(aRootProcInst, aOldRootStatus);
  } // RootProcInstIsSuspendedEvent
 
  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType
  
} // RootProcInstIsSuspendedEvent
