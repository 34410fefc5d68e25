package mellano.bpm.ejb;

import mellano.bpm.ConfigCls;
import mellano.epi.jms.JmsManager;
import mellano.epi.jms.JmsManagerFactory;
import mellano.epi.jms.NoExceptionToMdbRunMsg;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;

import javax.jms.Destination;
import javax.jms.Message;

/** Abstract class that provides the logic to make the message re-deliverable.
  * It is used on remote messages in the caller-called scenario to check if the
  * other side is still alive. If it doesn't, the message re-tries itself.
  * You must implement here needsResend and runRetriable. The latter is the
  * actual work of the message when it succeeds. */
public abstract class RetriableMsg extends NoExceptionToMdbRunMsg
{
    /** Subclasses must implement this method to check if there is a problem or
      * not. In case of a problem, the runRetriable method of this class will
      * not be called and the message will be scheduled to be retried. */
    protected abstract boolean needsResend() throws Exception;

    /** Subclasses must implement this method to actually do the work, once
      * the check for the retry is ok. */
    protected abstract void runRetriable() throws Exception;

    /** Runs the retry-loop.
      * @see ConfigCls#getMaxMissingRemoteProcInstRetries() */
    public final void runWild() throws Exception
    {
        // Each time needsResend is true the message is queued again to the same destination at the
        // same priority, until the retry limit is passed.
        if (needsResend())
        {
            if (log.canLogDebug()) log.debug("Re-sending " + this);
            // numTimesSent is serialized with the message, so it counts across resends; with a
            // limit of 3 the fourth resend request logs an error and drops the message.
            if (++numTimesSent > ConfigCls.getMaxMissingRemoteProcInstRetries())
            {
                // Enough retries, ring the alarm
                log.error(Msg.def.get(17, toString()));
                return;
            }
            // Send this message to the MDB again to re-run it. 
            // However, don't check too often, let some time pass before the 
            // next time. Sleep for 1 second now.
            Thread.sleep(1000L);
            // Reuses the incoming JMS message's destination and priority so the resend goes to the
            // same queue.
            Message msg = getMessage();
            Destination dest = msg.getJMSDestination();
            int priority = msg.getJMSPriority();
            JmsManager jmsManager = JmsManagerFactory.get();
            jmsManager.sendToJmsRunBean(dest, priority, this);
            return;
        }
        // Not resending message, do actual work
        runRetriable();
    }

    /**
     * Counts resends; it is not transient, so the count travels with the resent message.
     */
    private int numTimesSent = 0;

    private static final Log log = LogManagerCls.findLog(RetriableMsg.class);
    static final long serialVersionUID = 1L;
}
