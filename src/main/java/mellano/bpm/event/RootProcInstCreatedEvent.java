package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

import com.mellano.aif.notify.PublishedEvent;

/**
 * An event to signal that a new root process instance has been created. This is
 * a BPM system event.
 */
public class RootProcInstCreatedEvent extends BpmEvent implements Exportable
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(RootProcInstCreatedEvent.class);

  /** The newly created root process instance. */
  private ProcInst rootProcInst;

  /**
   * Constructs a new instance.
   *
   * @param aRootProcInst The newly created root process instance.
   */
  public RootProcInstCreatedEvent(final ProcInst aRootProcInst)
  {
    // These checks run only when assertions are enabled; without them a null or child instance is
    // stored as is.
    assert aRootProcInst != null : "null 'rootProcInst' argument";
    // A root instance is one with no parent process instance.
    assert aRootProcInst.getParentProcInst() == null : "illegal child process instance passed as 'rootProcInst' argument"; 
    rootProcInst = aRootProcInst;
  } // RootProcInstCreatedEvent

  /**
   * Gets the newly created root process instance.
   *
   * @return The newly created root process instance.
   */
  public ProcInst getRootProcInst()
  {
    return rootProcInst;
  } // getRootProcInst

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
    return sb;
  } // toStringBuffer

  /** {@inheritDoc} */
  protected void evaluateExportedEvents()
  {
      // Exported without the instanceof check, since this class itself implements Exportable.
      evaluateExportedEvent(rootProcInst);
  }

  /** {@inheritDoc} */
   protected void setEventSpecificProperties(final PublishedEvent publishedEvent, int index)
    {
        // The entity type is the same one the status events use, so listeners cannot tell creation
        // apart from status by type alone.
        publishedEvent.setEntityId(rootProcInst.getId());
        publishedEvent.setEntityType(ProcInstInput.PROC_INST); 
        // The instance is converted first, and that object then fills the event properties.
        ProcInstInput procInstInput = ExportedEventsUtils.toProcInstInput(rootProcInst);
        ExportedEventsUtils.setProcInstProperties(publishedEvent, procInstInput);
    }
} // RootProcInstCreatedEvent
