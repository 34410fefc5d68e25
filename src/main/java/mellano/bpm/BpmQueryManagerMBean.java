package mellano.bpm;

import mellano.epi.management.Configurable;

/**
 * BpmQueryManager JMX facade
 */

public interface BpmQueryManagerMBean extends Configurable {

  /**
   * Display all customized strings, their "official" counterparts,
   * and their validity
   * @return configured customized queries
   */
  public String displayCustomizedQueries();

  /**
   * generate query log report
   * @return query log report
   */
  public String dumpBpmQueries();

  /**
   * @return true if loging is enabled
   */
  public boolean isQueryLogEnabled();

  /**
   * enable/disable query log
   * @param val if true - enable, otherwise - disable
   */
  public void setQueryLogEnabled(boolean val);

  /**
   * @return true if customization is enabled
   */
  public boolean isQueryCustomizationEnabled();

  /**
   * enable/disable query customization
   * @param val if true - enable, otherwise - disable
   */
  public void setQueryCustomizationEnabled(boolean val);
}
