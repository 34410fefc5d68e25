package mellano.bpm.monitor;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Factory for ProcessMonitorSettings.
 * 
 * Factory will not be initialized unless the management class
 * for this interface is created.
 */
public abstract class ProcessMonitorSettingsFactory
{
     private static ProcessMonitorSettings processMonitorSettings;

    /**
     * Gets the instance of ProcessMonitorSettings
     *
     * @return The instance, can not be null.
     */
    public static ProcessMonitorSettings get()
    {
        // Throws rather than returning null when the settings have not been registered.
        if (processMonitorSettings == null) {
            throw new SingletonNotSetException(mellano.bpm.Msg.def.get(263, ProcessMonitorSettings.class.getName(), ProcessMonitorSettingsCls.serviceNameCN));
        }
        return processMonitorSettings;
    }

    /**
     * Sets the class that performs the monitor settings. This can only be
     * done once.
     * @throws SingletonAlreadySetException If the process monitor has already
     * been set.
     */
    public static void set(ProcessMonitorSettings processMonitorSettings) throws SingletonAlreadySetException {
        // One-time set. Passing null while unset leaves it unset, so a later set still succeeds.
        if (ProcessMonitorSettingsFactory.processMonitorSettings!= null) {
            throw new SingletonAlreadySetException(mellano.bpm.Msg.def.get(261, ProcessMonitorSettings.class.getName()));
        }
        ProcessMonitorSettingsFactory.processMonitorSettings = processMonitorSettings;
    }
}
