/*
 * Carries a FailureSummary alongside the usual failure and uses the summary's description as the
 * exception message.
 */
package mellano.bpm.ejb;

import mellano.bpm.BpmOpFailedException;

public class BpmOpFailedWithFaultException extends BpmOpFailedException
{
	private static final long serialVersionUID = 2876064273207245454L;
	
    /**
     * failureSummary must be non-null, since its description is read before it is stored.
     */
    public BpmOpFailedWithFaultException( FailureSummary failureSummary, Throwable t )
    {
		super( failureSummary.getDescription( ), t );
		this.failureSummary = failureSummary;
    }
    
    public BpmOpFailedWithFaultException( FailureSummary failureSummary, Throwable t, String procInstElemId )
    {
		super( failureSummary.getDescription( ), t, procInstElemId );
		this.failureSummary = failureSummary;
    }

    public FailureSummary getFailureSummary()
    {
    	return failureSummary;
    }

	private FailureSummary failureSummary;
}
