package mellano.bpm;

/**
 *
 * StepReference provides a reference to a step in a process
 * by step name, process name and process version.
 */
public class StepReference {
  // referenced process name
  private String m_RefProcName;
  // referenced process version
  private String m_RefProcVersion;
  // referenced step name
  private String m_RefStepName;

  /**
   * getRefProcName returns the referenced process name
   *
   * @return <code>String</code> Process name that is referenced
   */
  public String getRefProcName() {
    // May be null until setRefProcName is called; there is no default.
    return m_RefProcName;
  }

  /**
   * setRefProcName sets referenced process name
   *
   * @param val Process name that is referenced
   */
  public void setRefProcName(String val) {
    m_RefProcName = val;
  }

  /**
   * getRefProcVersion returns the referenced process version
   *
   * @return <code>String</code> process version
   */
  public String getRefProcVersion() {
    // May be null until set; the version is held as a string and is not parsed or checked here.
    return m_RefProcVersion;
  }

  /**
   * setRefProcVersion sets the version of the referenced process
   *
   * @param val process version that is referenced
   */
  public void setRefProcVersion(String val) {
    this.m_RefProcVersion = val;
  }

  /**
   * getRefStepName returns the referenced step name
   *
   * @return <code>String</code> Step name that is referenced
   */
  public String getRefStepName() {
    // May be null until set; together with the process name and version this identifies the
    // referenced step.
    return m_RefStepName;
  }

  /**
   * setRefStepName sets referenced step name
   *
   * @param val Step name that is referenced
   */
  public void setRefStepName(String val) {
    this.m_RefStepName = val;
  }
}
