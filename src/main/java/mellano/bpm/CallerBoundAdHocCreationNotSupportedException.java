package mellano.bpm;

/**
 * Thrown when creating a caller-bound ad hoc root ProcInst is not supported.
 */
public class CallerBoundAdHocCreationNotSupportedException extends BpmOpFailedException {

    private final static long serialVersionUID = 1L;
    
    /**
     * Wraps the message and the underlying cause for callers.
     */
    public CallerBoundAdHocCreationNotSupportedException(String msg, Throwable t) {
        super(msg, t);
    }

}
