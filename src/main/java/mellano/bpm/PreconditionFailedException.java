package mellano.bpm;

import mellano.epi.error.ContractException;

/**
 * Signals a failed precondition for the step instance with the given id.
 */
public class PreconditionFailedException extends ContractException {

	/**
	 * Fixed serial version so serialized instances stay compatible.
	 */
	static final long serialVersionUID = -7707184410295415464L;
    private String stepInstId;
	PreconditionFailedException( String stepInstId) {
		super( Msg.def.get( 575, stepInstId));
		this.stepInstId = stepInstId;
	}

	public String getStepInstId() {
		return stepInstId;
	}
}
