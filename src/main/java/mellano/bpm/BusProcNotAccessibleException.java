package mellano.bpm;

import mellano.epi.error.ContractException;

import java.util.Arrays;

/**
 Thrown when the current test tag is not among the testers allowed to access a business process.
*/
public class BusProcNotAccessibleException extends ContractException
{
	private String procName;
	private String[] validTesters;   // the list of allowed testers
	private String currentTestTag;   // the executing entity's testing tag


	BusProcNotAccessibleException( String procName, String[] testers, String lastAttemptedTestTag)
	{
		// testers must not be null, since it is listed in the message.
		super( Msg.def.get(640, procName, lastAttemptedTestTag, Arrays.asList( testers).toString()));
		// The array is stored as given and returned by getValidTesters as the same array.
		validTesters = testers;
		currentTestTag = lastAttemptedTestTag;
		this.procName = procName;
	}


	public String[] getValidTesters()
	{
		return validTesters;
	}

	public String getCurrentTestTag()
	{
		return currentTestTag;
	}

	/**
	 * same as getCurrentTestTag.
	 */
	public String getCurrentUser()
	{
		return currentTestTag;
	}

	public String getBusProcName()
	{
		return procName;
	}

	static final long serialVersionUID = 6621630199313894857L;
}
