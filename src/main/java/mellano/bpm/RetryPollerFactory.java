package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Factory class for a RetryPoller implementation.
 */
public abstract class RetryPollerFactory {

	/**
	 * String for the retry poller service.
	 */
	public static final String serviceNameCN = "BPM Retry Poller";
	
	/**
	 * Private constructor
	 */
	private RetryPollerFactory () {}
    /**
     * The singleton instance of a RetryPoller implementation.
     */
    private static RetryPoller retryPoller;

    /**
     * Return a RetryPoller instance
     * @return RetryPoller  - A fully initialized RetryPoller instance.
     */
    public static RetryPoller get() {
        // Fails fast if no poller has been registered yet, instead of returning null.
        if (retryPoller  == null) {
            throw new SingletonNotSetException(
            		Msg.def.get(
            				263, 
            				RetryPoller.class.getName(), 
            				serviceNameCN));
        }
        return retryPoller;
    }

	/**
	 * Sets the Retry Poller object to be used. 
	 * Can be set only once.
	 * @param retryPoller the retry poller instance to be set.
     * @throws SingletonAlreadySetException if the retry poller is already set.
	 */
	public static void set(
		RetryPoller retryPoller) throws SingletonAlreadySetException {
        // The singleton can be set only once; a second call throws and keeps the first instance.
        if (RetryPollerFactory.retryPoller != null) {
        	throw new SingletonAlreadySetException(
        			Msg.def.get(
        					261, 
        					RetryPoller.class.getName()));
        }
	    // Assignment is not synchronized, so concurrent set calls may both pass the null check.
	    RetryPollerFactory.retryPoller = retryPoller;
	}
}
