package mellano.bpm.event;

import mellano.bpm.Case;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * An abstract class for signaling case-related events.
 */
public abstract class RootCaseEvent extends BpaEvent
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(RootCaseEvent.class);

  /** The case instance whose status changed. */
  private Case rootCase;

  /**
   * Constructs a new instance.
   *
   * @param aRootCase The case instance whose status changed.
   */
  protected RootCaseEvent(final Case aRootCase)
  {
    // There is no check here, so a null case only fails later, in toStringBuffer.
    rootCase = aRootCase;
  } // RootCaseEvent

  /**
   * Gets the root case instance.
   *
   * @return The root case instance.
   */
  public Case getRootCase()
  {
    return rootCase;
  } // getRootCase

  /** {@inheritDoc} */
  public EventType getEventType()
  {
    // Subclasses override this method, so this type is seen only if a subclass does not override
    // it.
    return type;
  } // getEventType

  /** {@inheritDoc} */
  protected StringBuffer toStringBuffer()
  {
    StringBuffer sb = super.toStringBuffer();
    // Throws if the case is null.
    sb.append("\n   rootCase=" + getRootCase().getIdForLogging());
    return sb;
  } // toStringBuffer
} // RootCaseEvent
