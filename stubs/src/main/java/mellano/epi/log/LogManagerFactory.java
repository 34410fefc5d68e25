/* Stand-in for the platform library (mellano.epi.log): holds the log manager in use. */
package mellano.epi.log;

import java.util.HashMap;

/**
 * Holds the log manager in use. Until one is registered, a log manager with default settings
 * (level info, written to the console) is used, so logs can be found before any service starts.
 */
public class LogManagerFactory {

    private static volatile LogManager s_Manager;
    private static LogManager s_Default;

    public static LogManager get() {
        LogManager m = s_Manager;
        if (m != null) {
            return m;
        }
        return getDefault();
    }

    /** Makes <code>mgr</code> the log manager in use (replacing the default or an earlier one). */
    public static void set(LogManager mgr) {
        s_Manager = mgr;
    }

    private static synchronized LogManager getDefault() {
        if (s_Default == null) {
            s_Default = new LogManagerCls(new HashMap());
        }
        return s_Default;
    }
}
