package mellano.bpm.monitor;

/**
 * Settings for BPM process monitor.
 *
 * <p><b>Related management class:</b> ProcessMonitorSettingsCls
 */
public interface ProcessMonitorSettings
{
    /**
     * Overridden EJB home JNDI name used for remote connection.
     *
     * @return EJB home JNDI name, or null if not overridden.
     */
    public String getOverriddenRemoteJndiName();

    /**
     * Overridden EJB home JNDI name used for local connection.
     *
     * @return EJB home JNDI name, or null if not overridden.
     */
    public String getOverriddenLocalJndiName();

}
