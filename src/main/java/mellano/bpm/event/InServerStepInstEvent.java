/*
 * A BpmEvent carrying a list of step instances; its logging text appends each instance's logging
 * id.
 */
package mellano.bpm.event;

import mellano.bpm.StepInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

import java.util.List;

public class InServerStepInstEvent extends BpmEvent {
	
	public static final EventType type = EventManagerFactory.get().createEventType(InServerStepInstEvent.class);
	
	/**
	 * Stored as given without a null check; toStringBuffer casts each element to StepInst, so a
	 * null list or an element of another type fails there.
	 */
	List stepInsts;
	
	public InServerStepInstEvent(List stepInsts) {
		this.stepInsts = stepInsts;
	}
	public List getStepInsts() {
		return stepInsts;
	}
	public EventType getEventType() {
		return type;
	}
	protected StringBuffer toStringBuffer() {
		StringBuffer sb = super.toStringBuffer();
		List stepInsts = getStepInsts();
		sb.append("\n   stepInsts=");
		for (int s=0, numS = stepInsts.size(); s<numS; s++) {
			StepInst si = (StepInst)stepInsts.get(s);
			sb.append(si.getIdForLogging());
			sb.append(" ");
		}
		return sb;
	}
	
	

}
