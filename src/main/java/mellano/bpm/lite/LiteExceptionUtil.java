package mellano.bpm.lite;

/**
 * Utility for setting the cause of an exception.
 *
 */
public class LiteExceptionUtil {
    /**
     * Returns the same exception so the call can be used inline in a throw.
     */
    public static InternalError initCause(InternalError e, Throwable cause) {
        initCauseIntern(e, cause);
        return e;
    }
    public static LiteIllegalArgumentException initCause(
        LiteIllegalArgumentException e,Throwable cause) {
        initCauseIntern(e, cause);
        return e;
    }
    /**
     * initCause throws IllegalStateException when a cause is already set; ignoring it keeps the
     * first cause.
     */
    private static void initCauseIntern(Throwable e, Throwable cause) {
        try {
            e.initCause(cause);
        } catch (IllegalStateException ise) {
            // cause was already set
        }
    }
}
