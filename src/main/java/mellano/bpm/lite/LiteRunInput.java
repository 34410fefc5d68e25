package mellano.bpm.lite;

/**
 * Run input that adds the worker of the run. The worker defaults to the empty string, not null.
 */
public class LiteRunInput extends LiteExecInput {
  private String m_worker = "";
  
  /**
   * @param worker Sets the worker of this run
   */
  public void setWorker(String worker) {
    m_worker = worker;
  }
  
  /**
   * @return The worker of this run
   */
  public String getWorker() {
    return m_worker;
  }
}
