package mellano.bpm;

/**
 * RootStatusChangeCheck checks prior to changing a parent procInst's status.
 * Clients may extend this class to further constrain procInst status changes.
 */
public class RootStatusChangeCheck {
    /**
     * Replaceable process-wide instance; set swaps it for every later caller without
     * synchronization.
     */
    private static RootStatusChangeCheck s_Sgl = new RootStatusChangeCheck();
    public static void set(RootStatusChangeCheck sgl) { s_Sgl = sgl; }
    public static RootStatusChangeCheck get() { return s_Sgl; }
    
    /**
     * Checks if the root proc inst can be legally suspended.
     */
    public void checkForSuspend(ProcInst rootProcInst) {
        // Each check delegates to the current LockPolicy, which is expected to throw if the change
        // is not allowed.
        LockPolicy.sgl.constrainForSuspend(rootProcInst);
    }

    /**
     * Checks if the root proc inst can be legally closed.
     */
    public void checkForClose(ProcInst rootProcInst) {
        LockPolicy.sgl.constrainForClose(rootProcInst);
    }

    /**
     * Checks if the root proc inst can be legally cancelled.
     */
    public void checkForCancel(ProcInst rootProcInst) {
        LockPolicy.sgl.constrainForCancel(rootProcInst);
    }
}
