package mellano.bpm;

/**
 * An RootStatusChangeCheckCompatible implements compatible policies for changing
 * a root procInst's status.
 */
public class RootStatusChangeCheckCompatible extends RootStatusChangeCheck {
   
    public RootStatusChangeCheckCompatible() { }
   
    /**
     * Checks if the root proc inst can be legally suspended.
     */
    public void checkForSuspend(ProcInst rootProcInst) {
        // Suspending requires the root to be workable.
        LockPolicy.sgl.requireRootStatus(rootProcInst, RootProcInstStatus.workableCN,null,true);
    }

    /**
     * Checks if the root proc inst can be legally cancelled.
     */
    public void checkForCancel(ProcInst rootProcInst) {
        // Cancelling is checked against the closed status.
        LockPolicy.sgl.compareStatus(rootProcInst, RootProcInstStatus.closedCN);
    }

    /**
     * Checks if the root proc inst can be legally closed.
     */
    public void checkForClose(ProcInst rootProcInst) {
        // Closing is checked against the cancelled status.
        LockPolicy.sgl.compareStatus(rootProcInst, RootProcInstStatus.cancelledCN);
    }
}
