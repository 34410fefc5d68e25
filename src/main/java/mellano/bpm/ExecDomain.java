package mellano.bpm;

/**
 * Lookup of execution domains by name or prefix.
 */
public interface ExecDomain {

  /**
    * Returns the execution domain for the specified name
    */
  public ExecutionDomain getNamedExecutionDomain(String name);

  /**
   * Returns the execution domain names
   */
  public String getExecutionDomainNames();

  public String[] getPrefixes();
  /**
   * Returns the first local execution domain
   */
  public ExecutionDomain getFirstLocalExecDomain();
  /**
   * Returns the first execution domain which has JMS enabled
   */
  public ExecutionDomain getFirstJmsEnabledExecDomain();

  public String[] getLocalPrefixes();
  /**
   * Returns a where-clause for the local prefixes, built with the
   * given expression prefix.
   */
  public String getLocalPrefixesClause(String expressionPrefix);

  /**
   * Returns a string array filter for the local prefixes
   */
  public String[] getLocalPrefixesFilter();

}
