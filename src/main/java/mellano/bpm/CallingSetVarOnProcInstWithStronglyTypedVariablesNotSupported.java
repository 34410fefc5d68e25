package mellano.bpm;

/**
 * Thrown when setting a variable is not supported on a ProcInst with strongly typed variables.
 */
public class CallingSetVarOnProcInstWithStronglyTypedVariablesNotSupported extends BpmOpFailedException {

    private final static long serialVersionUID = 1L;
    
    /**
     * Carries the message and the underlying cause of the refused operation.
     */
    public CallingSetVarOnProcInstWithStronglyTypedVariablesNotSupported(String msg, Throwable t) {
        super(msg, t);
    }

}
