package mellano.bpm;

import mellano.epi.datamanager.CardinalityConstraintException;
import mellano.epi.error.ContractException;

/** Cannot manipulate a Step because the Step instance's status does not
* conform to expectations/contraints.
* <p>This is a convenience class used for things like:
* Contract violations of pre/post-conditions
*/
public class IllegalStepInstStatusException //SUPPRESS CHECK TIDC5000
    extends ContractException //SUPPRESS CHECK TIDC8002
{
    /**
     * Keeps serialized instances compatible while the class shape stays the same.
     */
    static final long serialVersionUID = -680340448402596796L;

    /**Constructs an IllegalStepInstStatusException with a message and specific status information.*/
    public IllegalStepInstStatusException(String msg, StepInstStatus actualStatus, StepInstStatus wantedStatus)
    {
    	this(msg, actualStatus, wantedStatus, null);
    }
    
    /**Constructs an IllegalStepInstStatusException with the step instance ID, the actual and the wanted
     * status and an optional cause.*/
    IllegalStepInstStatusException(
    		String stepInstId, StepInstStatus actualStatus, StepInstStatus wantedStatus,
            CardinalityConstraintException excp) {
        // The message is built from the step instance ID and both statuses before the fields are
        // stored; the optional cause is passed to the superclass.
        super(mkMsgForIllStatus(stepInstId, actualStatus, wantedStatus), excp);
        this.stepInstId = stepInstId;
        this.wantedStatus = wantedStatus;
        this.actualStatus = actualStatus;
    }
	
    /**
     * With no actual status message 624 omits it; otherwise 623 includes both. String.valueOf
     * turns a null wanted status into the text "null".
     */
    private static String mkMsgForIllStatus(
    		String stepInstId, StepInstStatus actualStatus, StepInstStatus wantedStatus)
    {
        String msg = null;
        if (actualStatus == null) {
            msg = Msg.def.get(624, stepInstId, String.valueOf(wantedStatus));
        }
        else {
            msg = Msg.def.get(623, stepInstId, 
                String.valueOf(actualStatus), String.valueOf(wantedStatus));
        }
    	return msg;
    }
    
    /**Constructs an IllegalStepInstStatusException with the step instance ID and its actual status.*/
	public IllegalStepInstStatusException(String stepInstId, StepInstStatus actualStatus)
	{
		// Uses message 628; wantedStatus stays null for this constructor, so getWantedStatus
		// returns null.
		super( Msg.def.get(628, stepInstId, String.valueOf(actualStatus)));
		this.stepInstId = stepInstId;
		this.actualStatus = actualStatus;
	}
	

    /*********************************************************
    * getStepInstId
    *********************************************************/
    /**Get the ID of the {@link StepInst StepInst} with the
    * illegal status.
    *
    * @return the ID (<code>null</code> if none exists or
    *         if the ID was not known)
    */
    public String getStepInstId()
    {
        return stepInstId;
    }
    
    /*******************************************
     * getters for the stuff
     ******************************************/
    
	/**Get the wanted status that was expected but wasn't found*/
	public StepInstStatus getWantedStatus()
	{
		return wantedStatus;
	}
	
	/**Get the actual status that didn't match the expectation*/
	public StepInstStatus getActualStatus()
	{
		return actualStatus;
	}
    
    /* *************************************************************
     * Data
     * ************************************************************* */
    /** ID of the illegal Step.  Will be <code>null</code> if not known.
    */
    private String stepInstId;
    /**
     * Either status may be null depending on which constructor built the exception.
     */
    private StepInstStatus wantedStatus;
    private StepInstStatus actualStatus;
}
