/* Stand-in for the platform library (mellano.epi.log): finds the logs of a domain. */
package mellano.epi.log;

/**
 * Hands out logs by class or name. Obtained from {@link LogManagerFactory#get()}.
 */
public interface LogManager {

    Log find(Class cls);

    Log find(String name);

    /** The performance log of a class: reports operations that take at least the threshold. */
    Log findPerformance(Class cls);

    /**
     * Switches off (true) or on (false) the logging of exceptions (stack traces and
     * self-logging exceptions) for the calling thread. Returns the previous value.
     */
    boolean setExceptionLoggingSuppressed(boolean suppressed);

    /** True when exceptions are to be logged on the calling thread. */
    boolean isExceptionLoggingEnabled();
}
