/*
 * Local command that loads a saved monitor filter for a user by filter name, shared flag and table
 * name, and stores the MonitorSqlFilter from ProcessMonitorImpl.loadFilterFromDb in retVal.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.ProcessMonitorImpl;

/**
 * a Command to get a filter
 * 
 * 
 */
public class LoadFilterFromDb extends LocalCommand {
    static final long       serialVersionUID = 1L;

    public String           userName         = null;
    public String           filterName       = null;
    public String           tableName        = null;
    public boolean          isShared         = false;

    public MonitorSqlFilter retVal           = null;

    public LoadFilterFromDb(String userNameIn,
                            String filterNameIn,
                            boolean isHt,
                            String tableNameIn) {
        userName = userNameIn;
        filterName = filterNameIn;
        tableName = tableNameIn;
        // The isHt argument is stored as isShared and reaches loadFilterFromDb as its third
        // argument, ahead of the table name.
        isShared = isHt;
    }

    protected void executeIntern() throws Exception {
        retVal = ProcessMonitorImpl.loadFilterFromDb(userName, filterName, isShared, tableName);
    }
}
