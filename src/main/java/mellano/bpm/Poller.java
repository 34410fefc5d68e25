package mellano.bpm;

/**
 * Controls the background polling of subscribers. doPoll triggers one run early, without waiting
 * for the poll interval.
 */
public interface Poller
{
    /**
     * Enable or disable polling.
     */
    public void enablePoll( boolean doEnable );

    /**
     * Returns whether background poll mechanisms are enabled. 
     * @return true if poll is enabled, i.e. can execute subscribers.
     */
    public boolean isPollEnabled();

    /**
     * Wakes up poller thread as if time had elapsed.
     * Of course the individual time periods will usually not have elapsed
     * and subscribers will in turn decide whether to perform anything.
     *
     * @throws Exception on failure
     */
    public void doPoll()
        throws Exception;
}
