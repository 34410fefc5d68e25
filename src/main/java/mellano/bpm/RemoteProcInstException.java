package mellano.bpm;

import mellano.epi.error.ContractException;

/** RemoteProcInst exception
 */
public class RemoteProcInstException extends ContractException
{
    static final long serialVersionUID = 1L;

    /** id of the remote step instance at fault.
     */
    private String erStepInstId=null;
    
    /**
	 * Constructs an exception with explanation and cause
	 * @param msg explanation of exception cause
	 * @param cause exception that is the cause of this exception
     */
    RemoteProcInstException(String msg, Exception cause)
	{ super(msg, cause); }
    
	/**
	 * Constructs an exception with no cause
	 * @param msg explanation of exception cause
     */
    public RemoteProcInstException(String msg)
	{   
		// The step instance id stays null with both constructors, so getRemoteFaultStepInstId
		// returns null.
		super(msg);
	} 
	
	/**
	 * returns the id of the remote step instance at fault
	 */
	public String getRemoteFaultStepInstId()
	{
		return erStepInstId;
	}
}
