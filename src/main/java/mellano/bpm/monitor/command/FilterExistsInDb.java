package mellano.bpm.monitor.command;

import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.ProcessMonitorImpl;

/**
 * command to check if a filter with the same name and same shared status already exists in the DB
 */
public class FilterExistsInDb extends LocalCommand
{
	/**
	 * Local command whose retVal reports whether a matching filter is already stored.
	 */
	static final long serialVersionUID = 1L;
	/*
	 *  public 'in' fields
	 */
	public MonitorSqlFilter filter = null;
	public String filterName = null;
	public String tableName = null;
	public String userName = null;
	public boolean isShared = false;

	/*
	 * public 'out' fields
	 */
	public boolean retVal = false;

	/* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
	public FilterExistsInDb(MonitorSqlFilter monitorSqlFilter) {
		// This constructor leaves userName, filterName and tableName null and isShared false, so
		// the lookup goes by the filter object.
		filter = monitorSqlFilter;
	}

	/**
	 * This constructor leaves filter null, so the lookup goes by name, shared flag, table and
	 * user.
	 */
	public FilterExistsInDb(String userName, String filterName, boolean isShared, String tableName) {
		this.userName = userName;
		this.isShared = isShared;
		this.filterName = filterName;
		this.tableName = tableName;
	}

	protected void executeIntern() throws Exception
    {
		// Both sets of inputs are always passed, and the ones the chosen constructor did not set
		// are null or false.
		retVal = ProcessMonitorImpl.filterExistsInDb(userName, filter, filterName,isShared, tableName);
    }
}
