/*
 * Holds one process-wide BusProcManager in a static field. set must run before any get: get throws
 * SingletonNotSetException until then, and a second set throws SingletonAlreadySetException.
 */
package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 Factory to get and set the single BusProcManager instance.
*/
public abstract class BusProcManagerFactory
{
	public static final String serviceNameCN = "BPM Business Process Manager";

	private static BusProcManager busProcManager;

	public static BusProcManager get()
	{
		if (busProcManager == null)
		{
			throw new SingletonNotSetException( Msg.def.get(263,
					   BusProcManager.class.getName(), serviceNameCN));
		}
		return busProcManager;
	}

	public static void set( BusProcManager busProcManager)
		throws SingletonAlreadySetException
	{
		if (BusProcManagerFactory.busProcManager != null)
		{
			throw new SingletonAlreadySetException( Msg.def.get(261,
					   BusProcManager.class.getName()));
		}
		// There is no null check, so passing null leaves the slot unset and a later set can still
		// succeed.
		BusProcManagerFactory.busProcManager	 = busProcManager;
	}


}
