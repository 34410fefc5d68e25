package mellano.bpm;

/**
 * Holds the ID and root status of a <code>ProcInst</code> for workability-related processing.
 * 
 * <p>
 */
public class ProcInstWorkabilityHolder {

  private String id;
  private RootProcInstStatus rootStatus;


  /**
   * Dummy constructor.
   */
  protected ProcInstWorkabilityHolder() {
  }


  /**
   * Get the root process instance status.
   * 
   * @return the root process instance status
   */
  protected RootProcInstStatus getRootStatus() {
    return this.rootStatus;
  }


  /**
   * Set the root process instance status.
   * 
   * @param status              the root status to set
   */
  public void setRootStatus(RootProcInstStatus status) {
    this.rootStatus = status;
  }


  /**
   * Get the ID of the process instance that this object is being used to return information about.
   * 
   * @return the ID of the process instance that this object is being used to return information about
   */
  protected String getId() {
    return this.id;
  }


  /**
   * Set the ID of the process instance that this object is being used to return information about.
   * 
   * @param val
   *          the process instance ID to set
   */
  protected void setId(String val) {
    this.id = val;
  }


  public String toString() {
    // String.valueOf prints "null" while the root status is unset.
    return this.getClass().getName() + " [" + getId() + "] " + String.valueOf(getRootStatus());
  }
}
