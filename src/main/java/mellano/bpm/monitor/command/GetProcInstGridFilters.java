package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

import java.util.List;

/**
 * a Command to get filters list
 *
 */
public class GetProcInstGridFilters extends LocalCommand
{
	static final long serialVersionUID = 1L;
	/**
	 * The user name
	 */
	public String userName = null;
	public static String[] EMPTY_ARRAY = new String[0];
	/**
	 * The meta data
	 */
	public List allFilters = null;
	/**
	 * The constructor
	 */
	public GetProcInstGridFilters(String userNameIn) 
	{
		// The user name is passed as given, with no check for null or empty.
		userName = userNameIn;
	}

	protected void executeIntern() throws Exception
	{
		// Stays null until execution runs, since nothing else assigns this list.
		allFilters = ProcessMonitorImpl.getProcInstGridFilters(userName);
	}

}
