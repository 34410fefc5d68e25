/*
 * Event announcing that a batch of step instances has become available. It also carries the
 * related rendezvous, the finished step that caused it if any, and the reason. The constructor
 * asserts that a previous step is given exactly when the reason is prevFinishedCN, and
 * toStringBuffer lists every part for logging.
 */
package mellano.bpm.event;

import mellano.bpm.Rendezvous;
import mellano.bpm.StepInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * Signifies the availability of step instances
 */

public class StepInstsAvailableEvent extends BpmEvent  {
  
  public static final EventType type =EventManagerFactory.get().createEventType(
    StepInstsAvailableEvent.class);
  
  private AvailableReason reason;
  private Rendezvous [] rendezvous;
  private StepInst [] stepInsts;
  private StepInst prevStepInst;
  
 /**
  *  Creates the event.
  */
  public StepInstsAvailableEvent(
    StepInst[] stepInsts, 
    Rendezvous[] rends,
    StepInst prevStepInst,
    AvailableReason reason) {
   
    // Checked only when assertions are enabled. Example: reason prevFinishedCN with a null
    // prevStepInst gives true != true, which is false, so the assertion fails.
    assert(prevStepInst == null) != (reason == AvailableReason.prevFinishedCN) : "Inconsistent parameters";
    
    this.stepInsts = stepInsts;
    this.rendezvous = rends;
    this.prevStepInst = prevStepInst;
    this.reason = reason;
  }

  public StepInst[] getStepInsts() {
    return stepInsts;
  }
  public Rendezvous[] getRendezvous() {
    return rendezvous;
  }
  public StepInst getPrevStepInst() {
    return prevStepInst;
  }
  public AvailableReason getReason() {
    return reason;
  }
  
  public EventType getEventType()   { return type; }
  
  protected StringBuffer toStringBuffer() {
    StringBuffer sb = super.toStringBuffer();
    
    StepInst[] stepInsts = getStepInsts();
    sb.append("\n   stepInsts=");
    // Both arrays and all their elements must be non-null, or logging throws a
    // NullPointerException. An empty array prints only its label.
    int numStepInsts = stepInsts.length;
    for(int s = 0; s < numStepInsts; s++) {
      sb.append(stepInsts[s].getIdForLogging());
      sb.append(" ");
    }
    
    sb.append("\n   rendezvous=");
    int numRendezvous = rendezvous.length;
    for(int s = 0; s < numRendezvous; s++) {
      sb.append(rendezvous[s].getIdForLogging());
      sb.append(" ");
    }
    
    StepInst prev = getPrevStepInst();
    // A null previous step is legal for reasons other than prevFinishedCN, so it is printed as
    // "null" instead of being dereferenced.
    sb.append("\n   prevStepInst=" + (prev == null ? "null" : prev.getIdForLogging()));
    sb.append("\n   reason=" + getReason().toString());
    
    return sb;
  }
    
}
