package mellano.bpm.event;

/**
 * An event a process definition exports, as listed in its {@link ExportedEventsPolicy}: the
 * exported name of an event class (see {@link ExportedEventsUtils}) and whether its delivery
 * must be guaranteed.
 */
public class ExportableEvent
{
  private String name;
  private String description;
  private boolean guaranteedDelivery;

  /**
   * Fields start as null names and no guaranteed delivery until the setters run.
   */
  public ExportableEvent()
  {
  }

  /**
   * @return the exported name of the event, e.g. "Step instance is finished"
   */
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  /**
   * @return true if the event must be delivered only once the transaction that reported it has
   *         committed, so that it is never delivered for work that was rolled back
   */
  public boolean isGuaranteedDelivery()
  {
    return guaranteedDelivery;
  }

  public void setGuaranteedDelivery(boolean guaranteedDelivery)
  {
    this.guaranteedDelivery = guaranteedDelivery;
  }

  /**
   * @return the event class of the exported name, or null if the name is not one of them
   */
  public Class getEventClass()
  {
    // Looked up on every call, not kept; a name that matches no event class gives null.
    return ExportedEventsUtils.getEventClass(name);
  }

  public String toString()
  {
    // Only the name is shown; the description and delivery flag are left out.
    return "ExportableEvent: " + getName();
  }
}
