package mellano.bpm.event;

import mellano.bpm.Case;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * An event that signals that a case was just suspended.
 */
public class RootCaseSuspendedEvent extends RootCaseEvent
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(RootCaseSuspendedEvent.class);

  /**
   * Constructs a new instance.
   *
   * @param aRootCase The case instance being suspended.
   */
  public RootCaseSuspendedEvent(final Case aRootCase)
  {
    // The case is held by RootCaseEvent; this class adds only its own event type.
    super(aRootCase);
  } // RootCaseSuspendedEvent

  /**
   * Gets the case being suspended.
   *
   * @return The case being suspended.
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
  
} // RootCaseSuspendedEvent
