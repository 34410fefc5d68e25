package mellano.bpm;

import mellano.epi.error.ContractException;

/**
 The root exception for BPM expression errors, such as invalid use of expression functionality
*/
public class BusProcExprException extends ContractException
{
	static final long serialVersionUID = -7285096465869665540L;

	/**
	 * Wraps the exception and builds the message from its text.
	 */
	public BusProcExprException(Exception e)
	{
		super(Msg.def.get(414, e.toString()), e);
	}

	/**
	 * Caller supplies the message; the cause is kept.
	 */
	public BusProcExprException(String errMsg, Exception e)
	{
		super(errMsg, e);
	}
}
