package mellano.bpm.monitor;

import mellano.epi.management.Configurable;

/**
 * ProcessMonitorSettings Configuration Management Bean
 */
public interface ProcessMonitorSettingsClsMBean extends Configurable
{
}
