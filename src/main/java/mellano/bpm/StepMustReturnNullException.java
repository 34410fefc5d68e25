package mellano.bpm;

import mellano.epi.error.ApplicationException;

/**
	Exception thrown when a step returns a non NULL value where NULL is required.
**/

public class StepMustReturnNullException extends ApplicationException {

    static final long serialVersionUID = 1;

    /**
	    @param	stepInstId	the id of the step
	    @param	methodName	the name of the method that returned a value
    **/

    public StepMustReturnNullException(
    									String stepInstId,
    									String methodName) {

        // Message 631 takes the method name first, then the step instance id.
        super(	Msg.def.get(631, methodName, stepInstId), null);
    }
}
