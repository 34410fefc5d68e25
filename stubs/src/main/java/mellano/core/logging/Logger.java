/* Stand-in for the platform library (mellano.core.logging): the core layer's named loggers. */
package mellano.core.logging;

import java.util.Locale;

import mellano.core.strings.LocalizableString;
import mellano.epi.log.Log;
import mellano.epi.log.LogManager;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;

/**
 * A named logger of the core layer. When the log manager in use handles core logging (its
 * setting HandleMellanoCoreLogging, on by default) messages go to its log of the same name;
 * otherwise they go to java.util.logging.
 */
public class Logger {

    private final String m_Name;

    private Logger(String name) {
        m_Name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public String getName() {
        return m_Name;
    }

    private Log epiLog() {
        LogManager m = LogManagerFactory.get();
        if (m instanceof LogManagerCls && !((LogManagerCls)m).isHandlingCoreLogging()) {
            return null;
        }
        return m.find(m_Name);
    }

    public boolean isLoggable(LogLevel level) {
        Log log = epiLog();
        if (log == null) {
            return java.util.logging.Logger.getLogger(m_Name).isLoggable(level.getJdkLevel());
        }
        if (level == LogLevel.SEVERE) {
            return log.canLogError();
        }
        if (level == LogLevel.WARNING) {
            return log.canLogWarning();
        }
        if (level == LogLevel.INFO) {
            return log.canLogInfo();
        }
        return log.canLogDebug();
    }

    public void log(LogLevel level, LocalizableString msg) {
        if (isLoggable(level)) {
            log(level, msg == null ? null : msg.toString(Locale.getDefault()), null);
        }
    }

    public void log(LogLevel level, String msg) {
        log(level, msg, null);
    }

    public void log(LogLevel level, String msg, Throwable t) {
        Log log = epiLog();
        if (log == null) {
            java.util.logging.Logger.getLogger(m_Name).log(level.getJdkLevel(), msg, t);
        }
        else if (level == LogLevel.SEVERE) {
            log.error(msg, t);
        }
        else if (level == LogLevel.WARNING) {
            log.warning(msg, t);
        }
        else if (level == LogLevel.INFO) {
            log.info(msg, t);
        }
        else {
            log.debug(msg, t);
        }
    }
}
