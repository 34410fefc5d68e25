package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

/**
 * An event to signal that a proc inst transitioned to complete.
 */
public class RootProcInstIsCompleteEvent extends ProcInstStatusEvent implements Exportable
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(RootProcInstIsCompleteEvent.class);

  /**
   * Constructs a new instance.
   *
   * @param aRootProcInst The root procInst whose status changed.
   * @param aOldRootStatus The old root procInst status.
   */
  public RootProcInstIsCompleteEvent(final ProcInst aRootProcInst, final ProcInstStatus aOldRootStatus)
  {
    // Unlike the other root status events, this class extends ProcInstStatusEvent, so no check
    // makes sure the instance is a root.
    super(aRootProcInst, aOldRootStatus);
  } // RootProcInstIsCompleteEvent

  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType
} // RootProcInstIsCompleteEvent
