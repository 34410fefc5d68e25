package mellano.bpm;

/**
 * Policy deciding what to do with a fault that was not resolved, and whether
 * a root proc inst may be resumed.
 */
public interface UnresolvedFaultPolicy {
  /**
   * Chooses the action to take for a fault that was not resolved.
   */
  public UnresolvedFaultAction resolveFault(FaultInfo err);
  /**
   * Decides whether the given root proc inst may be resumed.
   */
  public boolean allowResume(ProcInst rootProcInst);
}
