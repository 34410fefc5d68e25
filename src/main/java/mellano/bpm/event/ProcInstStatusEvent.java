package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

import com.mellano.aif.notify.PublishedEvent;

/**
 * An abstract class for an event to signal that an inner proc inst transitioned
 * to one of its main statuses (complete/active/cancelled).
 */
public abstract class ProcInstStatusEvent extends BpmEvent
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(ProcInstStatusEvent.class);

  /** The procInst whose status has changed. */
  private ProcInst procInst;
  /** The old procInst status. */
  private ProcInstStatus oldStatus;

  /**
   * Constructs a new instance.
   *
   * @param aProcInst The procInst whose status changed.
   * @param aOldStatus The old procInst status.
   */
  protected ProcInstStatusEvent(final ProcInst aProcInst, final ProcInstStatus aOldStatus)
  {
    procInst = aProcInst;
    oldStatus = aOldStatus;
  } // ProcInstStatusEvent

  /**
   * Gets procInst.
   *
   * @return The procInst.
   */
  public ProcInst getProcInst()
  {
    return procInst;
  } // getProcInst

  /**
   * Gets old procInst status.
   *
   * @return The old procInst status.
   */
  public ProcInstStatus getOldStatus()
  {
    return oldStatus;
  } // getOldStatus


  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType

  /** {@inheritDoc} */
  protected StringBuffer toStringBuffer()
  {
    StringBuffer sb = super.toStringBuffer();
    // Throws if the process instance or the old status is null.
    sb.append("\n   procInst=" + getProcInst().getIdForLogging());
    sb.append("\n   oldStatus=" + getOldStatus().toString());
    return sb;
  } //toStringBuffer

  /** {@inheritDoc} */
  protected void evaluateExportedEvents()
  {
      // Only subclasses that implement Exportable are exported; this abstract class does not
      // implement it itself.
      if(this instanceof Exportable){
          evaluateExportedEvent(procInst);
      }
  }

  /** {@inheritDoc} */
   protected void setEventSpecificProperties(final PublishedEvent publishedEvent, int index)
    {
        // Assumes a non-null process instance; the constructor does not check it.
        publishedEvent.setEntityId(procInst.getId());
        publishedEvent.setEntityType(ProcInstInput.PROC_INST);
        // The instance is converted first, and that object then fills the event properties.
        ProcInstInput procInstInput = ExportedEventsUtils.toProcInstInput(procInst);
        ExportedEventsUtils.setProcInstProperties(publishedEvent, procInstInput);
    }

} // ProcInstStatusEvent
