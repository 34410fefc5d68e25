/*
 * Event raised when the assignee of a process instance element changes. It records the element
 * along with the old and new assignee.
 */
package mellano.bpm.event;

import mellano.bpm.CaseElem;
import mellano.bpm.ConfigCls;
import mellano.bpm.ProcInstElem;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

public class AssigneeChangedEvent extends BpmEvent {
    public static final EventType type = 
        EventManagerFactory.get().createEventType(AssigneeChangedEvent.class);

    private ProcInstElem procInstElem;
    private String oldAssignee;
    private String newAssignee;
    
    /**
     * The new assignee comes before the old one in the parameter list, which is the reverse of the
     * getter order.
     */
    public AssigneeChangedEvent(ProcInstElem procInstElem, 
                                String newAssignee, String oldAssignee) {
        this.procInstElem = procInstElem;
        this.newAssignee = newAssignee;
        this.oldAssignee = oldAssignee;

    }

    public ProcInstElem getProcInstElem() {
        return procInstElem;
    }

    public CaseElem getCaseElem() {
        // The compatibility check runs first. If it passes, the same element that getProcInstElem
        // returns is handed back as a CaseElem.
        ConfigCls.requireBpaCompatibility();
        return getProcInstElem();
    }

    public String getOldAssignee() {
        return oldAssignee;
    }
    
    public String getNewAssignee() {
        return newAssignee;
    }
    
    public EventType getEventType() {
        return type;
    }

    protected StringBuffer toStringBuffer(){
        StringBuffer sb = super.toStringBuffer();
        // Assumes the element is non-null; otherwise building the string throws
        // NullPointerException.
        sb.append("\n   procInstElem=" + getProcInstElem().getIdForLogging());
        sb.append("\n   oldAssignee=" + getOldAssignee());
        sb.append("\n   newAssignee=" + getNewAssignee());
        return sb;
    }
}
