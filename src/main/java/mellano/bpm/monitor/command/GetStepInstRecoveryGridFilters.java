package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

import java.util.List;

/**
 * a Command to get filters list
 * 
 * 
 */
public class GetStepInstRecoveryGridFilters extends LocalCommand {
    static final long   serialVersionUID = 1L;
    /**
     * The user name
     */
    public String       userName         = null;

    public static String[] EMPTY_ARRAY = new String[0];
    /**
	 * The meta data
	 */
    public List allFilters = null;
    /**
	 * The constructor
	 */
    public GetStepInstRecoveryGridFilters(String userNameIn) {
        // The user name is passed as given, with no check for null or empty.
        userName = userNameIn;
    }

    protected void executeIntern() throws Exception {
        // Same shape as the process grid filters command, but reads the recovery grid filters;
        // stays null until execution.
        allFilters = ProcessMonitorImpl.getStepInstRecoveryGridFilters(userName);
    }
}
