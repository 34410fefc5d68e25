/* Stand-in for the platform library (mellano.epi.log): a named log. */
package mellano.epi.log;

/**
 * A named log. The canLogXxx() methods tell whether a message at that level would be written,
 * so callers can skip building it.
 */
public interface Log {

    String getName();

    boolean canLogVerbose();
    boolean canLogDebug();
    boolean canLogInfo();
    boolean canLogWarning();
    boolean canLogError();

    /** True when an operation that took <code>elapsedMillis</code> is to be reported. */
    boolean canLogPerformance(long elapsedMillis);

    void verbose(String msg);
    void debug(String msg);
    void debug(String msg, Throwable t);
    void info(String msg);
    void info(String msg, Throwable t);
    void warning(String msg);
    void warning(String msg, Throwable t);
    void error(String msg);
    void error(String msg, Throwable t);

    /** Reports that an operation took <code>elapsedMillis</code>. */
    void performance(long elapsedMillis, String msg);
}
