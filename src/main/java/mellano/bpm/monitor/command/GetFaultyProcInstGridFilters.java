package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

import java.util.List;

/**
 * command to get all faulty Proc Inst Grid Filters from the DB
 */
public class GetFaultyProcInstGridFilters extends LocalCommand
{
	/**
	 * Local command that lists the stored filters for the faulty process instance grid for one
	 * user.
	 */
	static final long serialVersionUID = 1L;

	/*
	 *  public 'in' fields
	 */
	public String userName = null;
	
	/**
	 * This field is not used by the command itself.
	 */
	public static String[] EMPTY_ARRAY = new String[0];
	/*
	 * public 'out' fields
	 */
	public List allFilters = null;

	/* ---------------------------------------------- command members and constructor ---------------------------------------------- */

	public GetFaultyProcInstGridFilters(String userName)
	{
		this.userName = userName;
	}

	protected void executeIntern() throws Exception
	{
		// allFilters stays null until the command runs, and it uses a raw List with no element
		// type.
		allFilters = ProcessMonitorImpl.getFaultyProcInstGridFilters(userName);
	}
}
