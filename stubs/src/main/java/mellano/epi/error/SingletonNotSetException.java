/* Stand-in for the platform library (mellano.epi.error): unchecked; a factory's singleton was asked for before it was set. */
package mellano.epi.error;

/**
 * Thrown when a factory's singleton is asked for before it is set. An additional explanation
 * set by {@link #setAdditionalExplanation(String)} (why a service is disabled, say) is added to
 * the message of every exception built after it.
 */
public class SingletonNotSetException extends EpiIllegalStateException {

    static final long serialVersionUID = 1L;

    private static volatile String s_AdditionalExplanation;

    public SingletonNotSetException(String msg) {
        super(explain(msg));
    }

    /** Sets the text added to the message of every later SingletonNotSetException. */
    public static void setAdditionalExplanation(String explanation) {
        s_AdditionalExplanation = explanation;
    }

    private static String explain(String msg) {
        String extra = s_AdditionalExplanation;
        return extra == null ? msg : msg + " (" + extra + ")";
    }
}
