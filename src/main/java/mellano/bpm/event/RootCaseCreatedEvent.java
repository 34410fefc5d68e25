package mellano.bpm.event;

import mellano.bpm.Case;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * Event that signals that a root case was created.
 */
public class RootCaseCreatedEvent extends RootCaseEvent
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(RootCaseCreatedEvent.class);

  /**
   * Constructs a new instance.
   *
   * @param aRootCase The newly created root case.
   */
  public RootCaseCreatedEvent(final Case aRootCase)
  {
    // The case is held by RootCaseEvent; this class adds only its own event type.
    super(aRootCase);
  } // RootCaseCreatedEvent

  /**
   * Gets the newly created root case instance.
   *
   * @return The newly created root case instance.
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
}
