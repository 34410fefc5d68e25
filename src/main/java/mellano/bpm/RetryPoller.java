package mellano.bpm;

/**
 * Interface that deals with the functionality related to the RetryPoller
 * class, in particular it allows to enable/disable the poller at runtime.
 */
public interface RetryPoller {

	/**
     * Enables/disables the RetryPoller execution, ie the RetryPollerCls.doPoll call.
	 * @param bFlag the operation type, enables (true) or disables (false) the poller.
	 */
	public void enablePoll(boolean bFlag);


	/**
	 * @return whether the RetryPoller is currently enabled. 
	 * The activation status does not imply whether the poller is expected to
	 * 	execute according to its rules, but only whether a poll would be expected to function
     * at all if scheduled.
	 * 
	 */
	public boolean isPollEnabled();
}
