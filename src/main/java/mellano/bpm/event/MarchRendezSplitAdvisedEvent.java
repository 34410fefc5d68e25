package mellano.bpm.event;

import mellano.bpm.Rendezvous;
import mellano.bpm.StepInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * An advice event that comes with an array of step instances that share a given rendezvous
 * and CAN proceed with their marching. As with any advice, it is the awaiter's option
 * to respond to the advice (and proceed with marching) or to stick to its budged (and
 * do nothing).
 */
public class MarchRendezSplitAdvisedEvent extends BpmEvent
{
  /** The event type singleton. */
  public static final EventType type = // public, indexable
      EventManagerFactory.get().createEventType(MarchRendezSplitAdvisedEvent.class);

  /** The fired rendezvous. */
  private Rendezvous rendezvous;
  /** The step instances. */
  private StepInst[] stepInsts;

  /**
   * Constructs a new instance.
   *
   * @param aRendezvous The fired rendezvous.
   * @param aStepInsts The step instances.
   */
  public MarchRendezSplitAdvisedEvent(final Rendezvous aRendezvous, final StepInst[] aStepInsts)
  {
    // The array is kept as passed, not copied, so later changes by the caller show through
    // getStepInsts and in the log text.
    stepInsts = aStepInsts;
    rendezvous = aRendezvous;
  } // MarchRendezSplitAdvisedEvent

  /**
   * Gets the step instanses.
   *
   * @return The step instances.
   */
  public StepInst[] getStepInsts()
  {
    // Returns the same array this event holds; writing to it changes the event for every listener
    // that reads it afterwards.
    return stepInsts;
  } // getStepInsts

  /**
   * Gets the fired rendezvous.
   *
   * @return The fired rendezvous.
   */
  public Rendezvous getRendezvous()
  {
    return rendezvous;
  } // getRendezvous

  /** {@inheritDoc} */
  public EventType getEventType()
  {
    return type;
  } // getEventType

  /** {@inheritDoc} */
  protected StringBuffer toStringBuffer()
  {
    final StringBuffer sb = super.toStringBuffer();
    // A null array throws here when the loop reads its length; a null element throws on
    // getIdForLogging.
    final StepInst[] stepInsts = getStepInsts();

    sb.append("\n   stepInsts=");
    // Each id is followed by one space, so two steps give "a b " with a trailing blank.
    for(int s=0, numS=stepInsts.length; s<numS; ++s)
    {
      sb.append(stepInsts[s].getIdForLogging());
      sb.append(" ");
    } // for
    Rendezvous rend = getRendezvous();
    // String concatenation prints "null" for a null rendezvous rather than throwing.
    sb.append("\n   rendezvous=" + rend);
    return sb;
  } // toStringBuffer
} // MarchRendezSplitAdvisedEvent
