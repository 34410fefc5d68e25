package mellano.bpm;

import mellano.epi.lock.LockException;
import mellano.epi.reflect.AbstractBusinessObject;

/**
 Element of a case.
 */
abstract public class CaseElem implements AbstractBusinessObject, HasId {

    CaseElem() {}

    /**
     Special assignee value for elements executed in the server.
     */
    public static final String serverAssigneeCN = "BpmInServer";
    
    /**
     Special assignee value for elements executed through JMS.
     */
    public static final String jmsAssigneeCN = "BpmJms";
    
    /**
     Gets the assignee that is to perform this CaseElem.
     */
    abstract public String getAssignee();

    /**
     Gets the begin StepInst of this CaseElem.
     */
    abstract public StepInst getBeginStepInst();

    /**
     Gets the BusProcElem of this CaseElem.
     */
    abstract public BusProcElem getBusProcElem();

    /**
     Gets how long from this caseElem's creation it is expected to be overdue.
     */
    abstract public long getOverdueMillisecs();

    /**
     Gets the parent case.
     */
    public Case getParentCase() {
        ConfigCls.requireBpaCompatibility();
        // Every CaseElem is expected to be a ProcInstElem; other subclasses fail this cast.
        ProcInstElem me = (ProcInstElem)this;
        return me.getParentProcInst();
    }

    /**
     Gets the root case.
     */
    public Case getRootCase() {
        ConfigCls.requireBpaCompatibility();
        ProcInstElem me = (ProcInstElem)this;
        return me.getRootProcInst();
    }

    /**
     Gets the Step of this CaseElem.
     */
    abstract public Step getStep();

    /**
     Gets the workability of the root's status.
     */
    public Workability getWorkability() {
        ConfigCls.requireBpaCompatibility();
        ProcInstElem me = (ProcInstElem)this;
        // Maps the newer root status onto the older Workability values.
        return rootStatus2workability(me.getRootStatus());
    }

    /**
     Converts from (new) root status to (old) workability.
     @param status
     @return Workability
     */
    static Workability rootStatus2workability(RootProcInstStatus status) {
        // Status codes group as follows: 0 is workable, 4 and 5 are suspended, and 9, 10, 14 and
        // 15 are closed.
        switch (status.value) {
            case RootProcInstStatus.workableEnumValCN:
                return Workability.workableCN;

            case RootProcInstStatus.suspendingEnumValCN:
            case RootProcInstStatus.suspendedEnumValCN:
                return Workability.suspendedCN;

            case RootProcInstStatus.closingEnumValCN:
            case RootProcInstStatus.closedEnumValCN:
            case RootProcInstStatus.cancellingEnumValCN:
            case RootProcInstStatus.cancelledEnumValCN:
                return Workability.closedCN;

            default:
                // With assertions disabled, an unmapped status returns null.
                assert false : "unexpected root procInst status: " + status; 
                return null;
        }
    }

    abstract public void init();

    /**
     Locks the root of this caseElem.
     */
    public void lockRootCase() throws LockException {
        ConfigCls.requireBpaCompatibility();
        ProcInstElem me = (ProcInstElem)this;
        me.lockRootProcInst();
    }

    /**
     Sets the assignee.
     @param value the assignee
     */
    abstract public void setAssignee(String value);

    /**
     Unlocks the root of this caseElem.
     */
    public void unlockRootCase() throws LockException {
        ConfigCls.requireBpaCompatibility();
        ProcInstElem me = (ProcInstElem)this;
        me.unlockRootProcInst();
    }
    
    /**
    Gets the in-flow ProcInst parent of this element's begin StepInst.
    */
    public CaseElem getNonBeginCaseElem() {
        ProcInstElem me = (ProcInstElem)this;
        // No compatibility check; this fails if the begin StepInst is null.
        return me.getBeginStepInst().getInFlowProcInstParent();
    }
}
