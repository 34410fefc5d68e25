/*
 * Command that cancels a process instance. It stores the instance id and execution domain, and
 * executeIntern passes both to ProcessMonitorImpl.cancelProcInstById.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class CancelProcInstById extends RemoteCommand
{
  static final long serialVersionUID = 1L;

  /*
   * public 'in' fields
   */
  public String procInstId = null;

  /*
   * ---------------------------------------------- command members and
   * constructor ----------------------------------------------
   */

  public CancelProcInstById(String id, String execDomain)
  {
    super(execDomain);
    procInstId = id;
  }

  protected void executeIntern() throws Exception
  {
    // The domain is read back through getExecDomain rather than kept in a field here.
    ProcessMonitorImpl.cancelProcInstById(procInstId, getExecDomain());
  }
}
