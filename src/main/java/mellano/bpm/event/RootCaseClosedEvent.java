package mellano.bpm.event;

import mellano.bpm.Case;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * An event to signal that a root case instance has been closed.
 */
public class RootCaseClosedEvent extends RootCaseEvent
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(RootCaseClosedEvent.class);

  /**
   * Constructs a new instance.
   *
   * @param aRootCase The root case instance being closed.
   */
  public RootCaseClosedEvent(final Case aRootCase)
  {
    // The case is held by RootCaseEvent; this class adds only its own event type.
    super(aRootCase);
  } // RootCaseClosedEvent

  /**
   * Gets the closed root case instance.
   *
   * @return The closed root case instance.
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
} // RootCaseClosedEvent
