package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.bpm.RootProcInstStatus;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

import com.mellano.aif.notify.PublishedEvent;

/**
 * An abstract class for an event to signal that a root proc inst transitioned
 * to one of its main statuses (complete/active/cancelled).
 */
public abstract class RootProcInstStatusEvent extends BpmEvent
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(RootProcInstStatusEvent.class);

  /** The root procInst whose status has changed. */
  private ProcInst rootProcInst;
  /** The old status of aRootProcInst. */
  private RootProcInstStatus oldRootStatus;

  /**
   * Constructs a new instance.
   *
   * @param aRootProcInst The root procInst whose status changed.
   * @param aOldRootStatus The old root procInst status.
   */
  protected RootProcInstStatusEvent(final ProcInst aRootProcInst, final RootProcInstStatus aOldRootStatus)
  {
    // With assertions on, a null root throws NullPointerException here rather than an assertion
    // error.
    assert aRootProcInst.getParentProcInst() == null : "non-root procInst passed to RootProcInstStatusEvent";
    rootProcInst = aRootProcInst;
    oldRootStatus = aOldRootStatus;
  } // RootProcInstStatusEvent

  /**
   * Gets root procInst.
   *
   * @return The root procInst.
   */
  public ProcInst getRootProcInst()
  {
    return rootProcInst;
  } // getRootProcInst

  /**
   * Gets old root procInst status.
   *
   * @return The old root procInst status.
   */
  public RootProcInstStatus getOldRootStatus()
  {
    return oldRootStatus;
  } // getOldRootStatus


  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType

  /** {@inheritDoc} */
  protected StringBuffer toStringBuffer()
  {
    StringBuffer sb = super.toStringBuffer();
    sb.append("\n   rootProcInst=" + getRootProcInst().getIdForLogging());
    // Throws if the old status is null.
    sb.append("\n   oldRootStatus=" + getOldRootStatus().toString());
    return sb;
  } //toStringBuffer

  /** {@inheritDoc} */
  protected void evaluateExportedEvents()
  {
      // Only subclasses that implement Exportable are exported, and every subclass shown here
      // does.
      if(this instanceof Exportable){
          evaluateExportedEvent(rootProcInst);
      }
  }

  /** {@inheritDoc} */
   protected void setEventSpecificProperties(final PublishedEvent publishedEvent, int index)
    {
        // Assumes a non-null root; the constructor checks this only when assertions are enabled.
        publishedEvent.setEntityId(rootProcInst.getId());
        publishedEvent.setEntityType(ProcInstInput.PROC_INST);
        // The instance is converted first, and that object then fills the event properties.
        ProcInstInput procInstInput = ExportedEventsUtils.toProcInstInput(rootProcInst);
        ExportedEventsUtils.setProcInstProperties(publishedEvent, procInstInput);
   }

}// RootProcInstStatusEvent
