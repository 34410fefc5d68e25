/*
 * Command that closes a process instance. The constructor keeps the id and execution domain, and
 * executeIntern forwards both to ProcessMonitorImpl.closeProcInstById.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

public class CloseProcInstById extends RemoteCommand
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

	  public CloseProcInstById(String id, String execDomain)
	  {
	    super(execDomain);
	    procInstId = id;
	  }

	  protected void executeIntern() throws Exception
	  {
	    // The domain comes back through getExecDomain, so it is the value given to the
	    // constructor.
	    ProcessMonitorImpl.closeProcInstById(procInstId, getExecDomain());
	  }
}
