package mellano.bpm.event;

import mellano.bpm.Case;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * An event that signals that a case was just resumed.
 */
public class RootCaseResumedEvent extends RootCaseEvent
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(RootCaseResumedEvent.class);

  /**
   * Constructs a new instance.
   *
   * @param aRootCase The case instance being resumed.
   */
  public RootCaseResumedEvent(final Case aRootCase)
  {
    // The case is held by RootCaseEvent; this class adds only its own event type.
    super(aRootCase);
  } // RootCaseResumedEvent

  /**
   * Gets the case being resumed.
   *
   * @return The case being resumed.
   */
  public Case getRootCase()
  {
    // Overridden only to narrow the javadoc; the value is the one held by RootCaseEvent.
    return super.getRootCase();
  } // getRootCase

  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType
  
} // RootCaseResumedEvent
