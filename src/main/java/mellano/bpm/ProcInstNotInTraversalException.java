package mellano.bpm;

/**
 * An exception indicating that a process instance (<code>ProcInst</code>) that someone attempted to access was not
 * part of the traversal that was being traversed at the time.
 * 
 * <p>
 */
public class ProcInstNotInTraversalException extends CaseNotInTraversalException {

  static final long serialVersionUID = -6799776207045357777L;


  private String procInstId;
  private String rootProcInstId;


  /**
   * Construct an exception indicating that a process instance was not part of the traversal.
   * 
   * @param rootProcInstId
   *          the ID of the root process instance whose traversal is being traversed
   * @param procInstId
   *          the ID of the process instance which was not part of the traversal
   */
  ProcInstNotInTraversalException(String rootProcInstId, String procInstId) {
    // Only the root ID is concatenated; the process instance ID is passed to the message as is,
    // even when null.
    super(Msg.def.get(585, procInstId, "" + rootProcInstId));
    this.procInstId = procInstId;
    this.rootProcInstId = rootProcInstId;
  }


  /**
   * Get the ID of the process instance that is not part of the traversal.
   * 
   * @return the ID of the process instance that is not part of the traversal
   */
  public String getProcInstId() {
    return this.procInstId;
  }


  /**
   * Get the ID of the root process instance whose traversal is being traversed.
   * 
   * @return the ID of the root process instance whose traversal is being traversed
   */
  public String getRootProcInstId() {
    return this.rootProcInstId;
  }
}
