package mellano.bpm.event;

import mellano.epi.event.Event;

/**
 * Base of the events kept for compatibility with the older business process application (BPA)
 * interface. They are reported only when BPA event compatibility is on.
 */
public abstract class BpaEvent extends Event
{
  /**
   * Adds nothing to the base event; only subclasses construct it.
   */
  protected BpaEvent()
  {
  }

  protected StringBuffer toStringBuffer()
  {
    return super.toStringBuffer();
  }
}
