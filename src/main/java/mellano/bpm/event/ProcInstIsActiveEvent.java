package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

/**
 * An event to signal that a proc inst transitioned to active.
 */
public class ProcInstIsActiveEvent extends ProcInstStatusEvent implements Exportable
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(ProcInstIsActiveEvent.class);

  /**
   * Constructs a new instance.
   *
   * @param procInst The procInst whose status changed.
   * @param oldStatus The old procInst status.
   */
  public ProcInstIsActiveEvent(final ProcInst procInst, final ProcInstStatus oldStatus)
  {
    // The exported entity data is set by ProcInstStatusEvent; this class only supplies the type
    // and the Exportable marker.
    super(procInst, oldStatus);
  } // ProcInstIsActiveEvent

  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType
}
