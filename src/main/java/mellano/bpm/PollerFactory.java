/*
 * Holds a single Poller in one static field. set installs it and refuses a second one until
 * setNull clears the slot. get returns it or throws SingletonNotSetException while the slot is
 * empty. PollerCls.register and unregister drive set and setNull.
 */
package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

public abstract class PollerFactory
{
	/**
	 * Private constructor plus abstract keep the class from being instantiated, so it is used only
	 * through its static methods.
	 */
	private PollerFactory() {}

	//-------------------------------------------------------------------------------------------------------------------

	public static Poller get()
	{
		if( poller == null)
		{
			throw new SingletonNotSetException( Msg.def.get( 262, PollerFactory.class.getName()));
		}
		return poller;
	}

	//-------------------------------------------------------------------------------------------------------------------

	public static void set( Poller poller) throws SingletonAlreadySetException
	{
		if( PollerFactory.poller != null)
		{
			throw new SingletonAlreadySetException( Msg.def.get( 261, Poller.class.getName()));
		}
		PollerFactory.poller = poller;
	}

	//-------------------------------------------------------------------------------------------------------------------

	public static void setNull() {poller = null;}

	//-------------------------------------------------------------------------------------------------------------------

	private static Poller poller;
}
