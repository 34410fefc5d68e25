/* Stand-in for the platform library (mellano.epi.management): base of the services that are started and shut down. */
package mellano.epi.management;

import java.util.HashMap;

/**
 * Base of a service with a life cycle. After it is built and registered it is started
 * ({@link #startService()}, which calls the {@link #start()} hook) unless its
 * <code>auto-start</code> setting is false; {@link #stopService()} calls {@link #shutdown()}.
 */
public abstract class ServiceableCls extends ConfigurableCls implements Serviceable {

    public static final String autoStartCN = "auto-start";

    private final boolean m_AutoStart;
    private volatile boolean m_Started;

    protected ServiceableCls(HashMap initialSettings) throws ManagementException {
        super(initialSettings);
        Object autoStart = initialSettings.get(autoStartCN);
        m_AutoStart = (autoStart == null) || isTrue(autoStart);
    }

    /** Hook run when the service starts. */
    protected void start() {
    }

    /** Hook run when the service stops. */
    protected void shutdown() {
    }

    public boolean isAutoStart() {
        return m_AutoStart;
    }

    public boolean isStarted() {
        return m_Started;
    }

    /** Starts the service once; a second call does nothing. */
    public synchronized void startService() {
        if (!m_Started) {
            start();
            m_Started = true;
        }
    }

    /** Stops a started service. */
    public synchronized void stopService() {
        if (m_Started) {
            m_Started = false;
            shutdown();
        }
    }
}
