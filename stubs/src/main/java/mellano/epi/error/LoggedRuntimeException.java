/* Stand-in for the platform library (mellano.epi.error): unchecked; an exception that is logged when it is built. */
package mellano.epi.error;

import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;

/**
 * Unchecked exception that writes its message to the log of its class when it is built, so
 * throwing it is enough to record it (unless exception logging is off for the thread).
 */
public class LoggedRuntimeException extends EpiRuntimeException {

    static final long serialVersionUID = 1L;

    public LoggedRuntimeException(String msg) {
        super(msg);
        logThis();
    }

    public LoggedRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
        logThis();
    }

    private void logThis() {
        if (!LogManagerFactory.get().isExceptionLoggingEnabled()) {
            return;
        }
        LogManagerCls.findLog(getClass()).warning(getClass().getName() + ": " + getMessage(), getCause());
    }
}
