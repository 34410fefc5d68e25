/*
 * Command that loads the activity log of a process instance. executeIntern passes the stored
 * process instance object id to ProcessMonitorImpl.getActivityLogByProcInstId and puts the entries
 * in the public retVal field.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ActivityLogEntryVo;

public class GetActivityLogByProcInstId extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    /*
     * private 'in' fields
     */
    private String m_ProcInstObjid;
    
    /*
     * public 'out' fields
     */
    public ActivityLogEntryVo[] retVal = new ActivityLogEntryVo[0];
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
	public GetActivityLogByProcInstId(String procInstObjid, String execDomain)
	{
		super(execDomain);
		m_ProcInstObjid = procInstObjid;
	}
	
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
	protected void executeIntern() throws Exception
	{
		// retVal starts as an empty array, so a read before execution yields no entries instead of
		// null.
		retVal = ProcessMonitorImpl.getActivityLogByProcInstId(m_ProcInstObjid);
	}
}
