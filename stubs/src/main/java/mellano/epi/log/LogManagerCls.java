/* Stand-in for the platform library (mellano.epi.log): the log manager service, writing to the console. */
package mellano.epi.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The log manager service: writes log messages to the console (stderr).
 * <p>
 * Settings (all optional): <code>domainName</code> (prefixed to every line), <code>DefaultLogLevel</code>
 * (verbose, debug, info, warning, error or off; default info), <code>verbose</code> (true lowers the
 * level to verbose), <code>ExceptionLoggingEnabled</code> (false drops stack traces and self-logging
 * exceptions), <code>PerformanceThreshold</code> (milliseconds from which an operation is reported
 * on a performance log; default 1000), <code>HandleMellanoCoreLogging</code> (true routes
 * mellano.core.logging through this manager).
 * <p>
 * Logs found before a manager is registered follow the settings of the manager in use when they write.
 */
public class LogManagerCls implements LogManager {

    private final String m_DomainName;
    private final LogLevel m_Level;
    private final boolean m_ExceptionLoggingEnabled;
    private final long m_PerformanceThreshold;
    private final boolean m_HandleCoreLogging;
    private final Map m_Logs = new HashMap();
    private final ThreadLocal m_Suppressed = new ThreadLocal();

    public LogManagerCls(Map settings) {
        if (settings == null) {
            settings = new HashMap();
        }
        m_DomainName = str(settings.get("domainName"), null);
        LogLevel level = LogLevel.valueOf(str(settings.get("DefaultLogLevel"), null));
        if (level == null) {
            level = LogLevel.infoCN;
        }
        if (bool(settings.get("verbose"), false)) {
            level = LogLevel.verboseCN;
        }
        m_Level = level;
        m_ExceptionLoggingEnabled = bool(settings.get("ExceptionLoggingEnabled"), true);
        m_PerformanceThreshold = Long.parseLong(str(settings.get("PerformanceThreshold"), "1000").trim());
        m_HandleCoreLogging = bool(settings.get("HandleMellanoCoreLogging"), true);
    }

    /** Makes this the log manager in use. */
    public void register() {
        LogManagerFactory.set(this);
    }

    /** The log of a class, from the log manager in use. */
    public static Log findLog(Class cls) {
        return LogManagerFactory.get().find(cls);
    }

    public Log find(Class cls) {
        return find(cls.getName());
    }

    public synchronized Log find(String name) {
        Log log = (Log)m_Logs.get(name);
        if (log == null) {
            log = new ConsoleLog(this, name, false);
            m_Logs.put(name, log);
        }
        return log;
    }

    public synchronized Log findPerformance(Class cls) {
        String key = "performance:" + cls.getName();
        Log log = (Log)m_Logs.get(key);
        if (log == null) {
            log = new ConsoleLog(this, cls.getName(), true);
            m_Logs.put(key, log);
        }
        return log;
    }

    public boolean setExceptionLoggingSuppressed(boolean suppressed) {
        boolean old = m_Suppressed.get() != null;
        m_Suppressed.set(suppressed ? Boolean.TRUE : null);
        return old;
    }

    public boolean isExceptionLoggingEnabled() {
        return m_ExceptionLoggingEnabled && m_Suppressed.get() == null;
    }

    public LogLevel getDefaultLogLevel() {
        return m_Level;
    }

    /** True when mellano.core.logging is to be written through this manager. */
    public boolean isHandlingCoreLogging() {
        return m_HandleCoreLogging;
    }

    void write(String name, LogLevel level, String msg, Throwable t) {
        StringBuffer line = new StringBuffer();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        line.append(' ').append(level.toString().toUpperCase());
        if (m_DomainName != null) {
            line.append(" [").append(m_DomainName).append(']');
        }
        line.append(" [").append(Thread.currentThread().getName()).append("] ");
        line.append(name).append(": ").append(msg);
        boolean withTrace = t != null && isExceptionLoggingEnabled();
        if (t != null && !withTrace) {
            line.append(" (").append(t).append(')');
        }
        PrintStream out = System.err;
        synchronized (out) {
            out.println(line);
            if (withTrace) {
                t.printStackTrace(out);
            }
            out.flush();
        }
    }

    private static String str(Object o, String dflt) {
        return o == null ? dflt : o.toString();
    }

    private static boolean bool(Object o, boolean dflt) {
        if (o == null) {
            return dflt;
        }
        if (o instanceof Boolean) {
            return ((Boolean)o).booleanValue();
        }
        return Boolean.valueOf(o.toString().trim()).booleanValue();
    }

    /**
     * A log that writes through the log manager in use at the time of writing (or the one that
     * made it, if the one in use is not a LogManagerCls).
     */
    static class ConsoleLog implements Log {

        private final LogManagerCls m_Owner;
        private final String m_Name;
        private final boolean m_Performance;

        ConsoleLog(LogManagerCls owner, String name, boolean performance) {
            m_Owner = owner;
            m_Name = name;
            m_Performance = performance;
        }

        private LogManagerCls mgr() {
            LogManager m = LogManagerFactory.get();
            return m instanceof LogManagerCls ? (LogManagerCls)m : m_Owner;
        }

        private boolean can(LogLevel level) {
            return level.isAtLeast(mgr().m_Level) && level != LogLevel.offCN;
        }

        private void log(LogLevel level, String msg, Throwable t) {
            if (can(level)) {
                mgr().write(m_Name, level, msg, t);
            }
        }

        public String getName() {
            return m_Name;
        }

        public boolean canLogVerbose() {
            return can(LogLevel.verboseCN);
        }

        public boolean canLogDebug() {
            return can(LogLevel.debugCN);
        }

        public boolean canLogInfo() {
            return can(LogLevel.infoCN);
        }

        public boolean canLogWarning() {
            return can(LogLevel.warningCN);
        }

        public boolean canLogError() {
            return can(LogLevel.errorCN);
        }

        public boolean canLogPerformance(long elapsedMillis) {
            return m_Performance && elapsedMillis >= mgr().m_PerformanceThreshold && can(LogLevel.infoCN);
        }

        public void verbose(String msg) {
            log(LogLevel.verboseCN, msg, null);
        }

        public void debug(String msg) {
            log(LogLevel.debugCN, msg, null);
        }

        public void debug(String msg, Throwable t) {
            log(LogLevel.debugCN, msg, t);
        }

        public void info(String msg) {
            log(LogLevel.infoCN, msg, null);
        }

        public void info(String msg, Throwable t) {
            log(LogLevel.infoCN, msg, t);
        }

        public void warning(String msg) {
            log(LogLevel.warningCN, msg, null);
        }

        public void warning(String msg, Throwable t) {
            log(LogLevel.warningCN, msg, t);
        }

        public void error(String msg) {
            log(LogLevel.errorCN, msg, null);
        }

        public void error(String msg, Throwable t) {
            log(LogLevel.errorCN, msg, t);
        }

        public void performance(long elapsedMillis, String msg) {
            if (canLogPerformance(elapsedMillis)) {
                mgr().write(m_Name, LogLevel.infoCN, msg + " (" + elapsedMillis + " ms)", null);
            }
        }
    }
}
