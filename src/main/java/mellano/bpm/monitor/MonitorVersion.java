package mellano.bpm.monitor;

public class MonitorVersion {
  /**
   * Fixed at 1; nothing in this class changes it.
   */
  private static int m_Version = 1;

  public MonitorVersion() {
  }

  /**
  Returns the Monitor Stand alone project version.
   @return the version
   */
  public static int getVersion() {
    return m_Version;
  }
}
