package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

/**
 * An event to signal that a proc inst transitioned to complete.
 */
public class ProcInstIsCompleteEvent extends ProcInstStatusEvent implements Exportable
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(ProcInstIsCompleteEvent.class);

  /**
   * Constructs a new instance.
   *
   * @param procInst The procInst whose status changed.
   * @param oldStatus The old procInst status.
   */
  public ProcInstIsCompleteEvent(final ProcInst procInst, final ProcInstStatus oldStatus)
  {
    // Export runs because this class implements Exportable, which the superclass checks before
    // exporting.
    super(procInst, oldStatus);
  } // ProcInstIsCompleteEvent

  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType
} // ProcInstIsCompleteEvent
