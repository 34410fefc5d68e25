/*
 * Command that fetches flex attributes for an instance object id from a named table. executeIntern
 * passes both to ProcessMonitorImpl.getFlexAttrsByInstId and stores the array in the public retVal
 * field.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.FlexAttrVo;

public class GetFlexAttrsByInstId extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    /*
     * private 'in' fields
     */
    private String m_instanceObjid;
    private String m_TableName;
    
    /*
     * public 'out' fields
     */
	public static FlexAttrVo[] EMPTY_ARRAY = new FlexAttrVo[0];
    /**
     * Starts as the shared empty array, so reading retVal before execution gives zero entries
     * rather than null.
     */
    public FlexAttrVo[] retVal = EMPTY_ARRAY;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
	public GetFlexAttrsByInstId(String instanceObjid, String tableName, String execDomain)
	{
		super(execDomain);
		m_instanceObjid = instanceObjid;
		m_TableName = tableName;
	}
	
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
	protected void executeIntern() throws Exception
	{
		retVal = ProcessMonitorImpl.getFlexAttrsByInstId(m_instanceObjid,m_TableName);
	}
}
