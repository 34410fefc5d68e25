package mellano.bpm;

/**
 * The AlarmExpiredFaultException is exception signalling that alarm has expired.
 */
public class AlarmExpiredFaultException extends Exception {
    /**
     * Fixed serial version so serialized instances remain compatible.
     */
    private static final long serialVersionUID = 3227078025662456464L;

    /**
     * Constructor for AlarmExpiredFaultException
     * 
     * @param msg
     *            the exception message
     */
    public AlarmExpiredFaultException(String msg) {
        // Carries only a message; no cause is attached.
        super(msg);
    }
}
