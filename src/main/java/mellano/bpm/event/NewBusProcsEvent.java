package mellano.bpm.event;

import mellano.bpm.BusinessProcess;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * An event to signal that new data was loaded for one or more busienss processes.
 */
public class NewBusProcsEvent extends BpmEvent
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(NewBusProcsEvent.class);

  /** The newly updated business processes. */
  private BusinessProcess[] busProcs;

  /**
   * Constructs a new instance.
   *
   * @param aBusProcs The newly updated business processes.
   */
  public NewBusProcsEvent(final BusinessProcess[] aBusProcs)
  {
    // The array is kept as passed, not copied.
    busProcs = aBusProcs;
  } // NewBusProcsEvent

  /**
   * Gets the newly updated business processes.
   *
   * @return The newly updated business processes.
   */
  public BusinessProcess[] getBusProcs()
  {
    return busProcs;
  } // getBusProcs

  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType

  /** {@inheritDoc} */
  protected StringBuffer toStringBuffer()
  {
    StringBuffer sb = super.toStringBuffer();
    sb.append("\n   busProcs=");
    // Throws on a null array or a null element; an empty array leaves only the label.
    for(int s=0, numS=busProcs.length; s<numS; ++s)
    {
      // Names are separated and ended by one space, so two processes give "p1 p2 ".
      sb.append(busProcs[s].getName());
      sb.append(" ");
    } // for
    return sb;
  } // toStringBuffer
} // NewBusProcsEvent
