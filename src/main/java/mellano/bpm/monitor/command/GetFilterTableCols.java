package mellano.bpm.monitor.command;

import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.epi.common.util.SqlFilterTableColumn;

/**
 * command to get the filter table columns
 */
public class GetFilterTableCols extends LocalCommand
{
	/**
	 * Local command that lists the table columns a filter works on.
	 */
	static final long serialVersionUID = 1L;

	/*
	 *  public 'in' fields
	 */
	public MonitorSqlFilter filter = null;  

	 /*
	 *  public 'out' fields
	 */	
	public SqlFilterTableColumn[] retVal = new SqlFilterTableColumn[0];

	/* ---------------------------------------------- command members and constructor ---------------------------------------------- */

	public GetFilterTableCols(MonitorSqlFilter filter) 
	{
		this.filter = filter;
	}

	protected void executeIntern() throws Exception
	{
		// The filter is passed as given, and a null filter is handled by the engine.
		retVal = ProcessMonitorImpl.getFilterTableCols(filter);
	}
}
