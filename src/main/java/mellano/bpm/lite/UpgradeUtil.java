package mellano.bpm.lite;

import mellano.bpm.ProcessVariables;

/**
 *	This class allows upgrade code to access methods that are not public.
 */
public class UpgradeUtil
{
	/**
	 * Process-wide instance; setSingleton replaces it for every later sgl() caller.
	 */
	private static UpgradeUtil s_sgl = new UpgradeUtil();

	public static void setSingleton( UpgradeUtil singleton )
	{
		s_sgl = singleton;
	}

	public static UpgradeUtil sgl()
	{
		return s_sgl;
	}

	/**
	 * Gets a relation name for the specified focus type. 
	 *
	 * @param	focusType the name of the focus object (Subscriber, BillingAccount, etc).
	 * @return	The name of the relation.
	 */
	public String getRelationForFocusType( String focusType )
	{
		// For example, "Subscriber" gives "Subscriber2Subscriber".
		return focusType + "2" + focusType;
	}

	/**
	 *	Casts the input object to a <code>LiteProcInst</code> and calls <code>getProcessVariables</code>.
	 *
	 *	@param	liteProcInstInfo an object that implements the LiteProcInstInfo interface.
	 *	@return	The process variables.
	 */
	public static ProcessVariables getProcessVariables( LiteProcInstInfo liteProcInstInfo )
	{
		// Throws ClassCastException when the argument is not a LiteProcInst.
		return ( ( LiteProcInst ) liteProcInstInfo ).getProcessVariables();
	}
}
