/* Stand-in for the platform library (mellano.epi.session): the session manager service built from its settings. */
package mellano.epi.session;

import java.util.Map;

/**
 * The session manager service. Setting <code>SessionTimeout</code>: idle minutes after which an
 * expiring client session ends (default 30).
 */
public class SessionManagerCls implements SessionManager {

    public static final String sessionTimeoutCN = "SessionTimeout";

    static final long defaultTimeoutMillisCN = 30L * 60L * 1000L;

    private final long m_TimeoutMillis;
    private volatile boolean m_GracefulShutdown;

    public SessionManagerCls(Map settings) {
        Object timeout = (settings != null) ? settings.get(sessionTimeoutCN) : null;
        m_TimeoutMillis = (timeout != null)
            ? Long.parseLong(timeout.toString().trim()) * 60L * 1000L
            : defaultTimeoutMillisCN;
    }

    /** Makes this the session manager in use. */
    public void register() {
        SessionManagerFactory.set(this);
    }

    public void unregister() {
        SessionManagerFactory.set(null);
    }

    public boolean isGracefulShutdown() {
        return m_GracefulShutdown;
    }

    public void setGracefulShutdown(boolean gracefulShutdown) {
        m_GracefulShutdown = gracefulShutdown;
    }

    public long getSessionTimeoutMillis() {
        return m_TimeoutMillis;
    }
}
