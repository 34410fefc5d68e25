/*
 * Local command that loads a user's monitor preference section. The user name from the constructor
 * goes to ProcessMonitorImpl.loadUserPrefsFromDb, and the result lands in retVal, which is null
 * until executeIntern runs.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.MonitorPrefSection;
import mellano.bpm.monitor.ProcessMonitorImpl;

/**
 * a Command to get preferences for process monitor screen
 * 
 * 
 */
public class LoadUserPrefsFromDb extends LocalCommand {
    static final long        serialVersionUID = 1L;

    public String            userName         = null;
    public MonitorPrefSection retVal           = null;

    /**
	 * The constructor
	 */
    public LoadUserPrefsFromDb(String userNameIn) {
        userName = userNameIn;
    }

    protected void executeIntern() throws Exception {
        retVal = ProcessMonitorImpl.loadUserPrefsFromDb(userName);
    }
}
