package mellano.bpm;

/**
* Implements an action alarm.
* We just need to return false from isIsolatedTransactionRequired.
* 
 */
public abstract class ActionAlarm extends Alarm
{
	/**
	 * Invoked when the action alarm expires.
	 * param alarmInst
	 * The alarm instance that expired.
	 * throws Exception
	 */
	public abstract void onExpired(AlarmInst alarmInst)
		throws Exception;

	/**
	 * Tells whether an isolated transaction is needed.
	 * param alarmInst
	 * The alarm instance whose onExpired is about to be called.
	 * return
	 * Isolated transaction is never required for ActionAlarms
	 * 
	 */
	public boolean isIsolatedTransactionRequired( AlarmInst alarmInst)
	{
		// Returning false means onExpired runs inside the caller's transaction, so any work it
		// does commits or rolls back together with that transaction.
		return false;
	}

}
