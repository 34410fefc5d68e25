package mellano.bpm;

/**
 * An exception indicating that a process instance (<code>ProcInst</code>) with a specified ID was not found.
 * 
 * <p>
 */
public class ProcInstNotFoundException extends CaseNotFoundException {

  static final long serialVersionUID = -2365972123674350541L;


  private String procInstId;


  /**
   * Construct an exception indicating that the specified process instance ID was not found.
   * 
   * @param procInstId
   *          the ID of the process instance that was not found
   * @param cause
   *          the exception that caused this one to be thrown
   */
  ProcInstNotFoundException(String procInstId, Throwable cause) {
    // String concatenation turns a null ID into the text "null" instead of passing null into the
    // message.
    super(Msg.def.get(584, "" + procInstId), cause);
    this.procInstId = procInstId;
  }


  /**
   * Get the ID of the process instance that was searched for.
   * 
   * @return the ID of the process instance that was searched for
   */
  public String getProcInstId() {
    return this.procInstId;
  }
}
