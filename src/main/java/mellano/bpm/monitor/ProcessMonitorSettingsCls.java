package mellano.bpm.monitor;

import mellano.epi.common.util.SqlFilterMgr;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.management.ConfigurableCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.util.HashMap;

/**
 * Management class for {@link ProcessMonitorSettings ProcessMonitorSettings}.
 */
public class ProcessMonitorSettingsCls extends ConfigurableCls implements ProcessMonitorSettings, ProcessMonitorSettingsClsMBean, Registerable
{
    // configable static fields
    private static int monitorMaxGridSize = 500;
    /**
     * These are static, so every instance shares them. Each constructor call overwrites them, and
     * the setters below change them for the whole JVM. Until then, the defaults of 500, 10000 and
     * false apply.
     */
    private static int monitorMaxQuerySize = 10000;
    private static boolean enableForecasting = false;
    private static final String monitorMaxGridSizeCN = "MonitorMaxGridSize";
    private static final String monitorMaxQuerySizeCN = "MonitorMaxQuerySize";
    private static final String monitorAuthenticatorClassCN = "MonitorAuthenticatorClass";
    private static final String adhocBindingFilterClassCN = "AdhocBindingFilterClass";
    private static final String monitorDataCustomizationClassCN = "MonitorDataCustomizationClass";
    private static final String enableForecastingCN = "EnableForecasting";

    public static final String serviceNameCN = "BPM Process Monitor Settings";
    
    // Keys for overriding the EJB home JNDI names.
    // The fields hold the overridden value and will be null if not overridden.
    private static final String overriddenLocalJndiNameKeyCN = "LocalJndiName";
    private static final String overriddenRemoteJndiNameKeyCN = "RemoteJndiName";
    private final String overriddenLocalJndiName;
    private final String overriddenRemoteJndiName;

    /**
     * Constructor required for dynamic factory initialization.
     */
    public ProcessMonitorSettingsCls(HashMap initialSettings) throws ManagementException
    {
        super(initialSettings);
        try
        {
            // Sets up the filter manager with this table and column list before any of the
            // factories below are set.
            SqlFilterMgr.initSqlFilterMgr(new MonitorSqlFilterMgr(), "table_bpm_mon_filter", "objid, name, owner, target_table, creator, data, view_type, is_shared");

            // The default is null and null is not allowed, so this key is required. If it is
            // missing, getFromConfig throws EpiIllegalStateException.
            MonitorAuthenticator monitorAuth = (MonitorAuthenticator) getFromConfig(initialSettings, monitorAuthenticatorClassCN, MonitorAuthenticator.class, null);
            MonitorAuthenticatorFactory.set(monitorAuth);

            // Optional. If the key is absent, the allow-all filter is used.
            AdHocBindingFilter adHocBindingFilter = (AdHocBindingFilter) getFromConfig(initialSettings, adhocBindingFilterClassCN, AdHocBindingFilter.class, new AdHocBindingAllowAll());
            AdHocBindingFilterFactory.set(adHocBindingFilter);

            MonitorDataCustomization monitorDataCustomization = (MonitorDataCustomization) getFromConfig(initialSettings, monitorDataCustomizationClassCN, MonitorDataCustomization.class, new MonitorDataCustomization());
            MonitorDataCustomizationFactory.set(monitorDataCustomization);

            // The default is the current static value, so when the key is absent an earlier value
            // carries over. A configured value must already be an Integer; a String here is taken
            // as a class name.
            Integer monitorMaxGridSize = (Integer) getFromConfig(initialSettings, monitorMaxGridSizeCN, Integer.class, JdkCompatibilityHelperFactory.get().makeInteger(this.monitorMaxGridSize));
            this.monitorMaxGridSize = monitorMaxGridSize.intValue();

            Integer monitorMaxQuerySize = (Integer) getFromConfig(initialSettings, monitorMaxQuerySizeCN, Integer.class, JdkCompatibilityHelperFactory.get().makeInteger(this.monitorMaxQuerySize));
            this.monitorMaxQuerySize = monitorMaxQuerySize.intValue();

            Boolean enableForecasting = (Boolean) getFromConfig(initialSettings, enableForecastingCN, Boolean.class, Boolean.FALSE);
            this.enableForecasting = enableForecasting.booleanValue();

            // Check the initialSettings for overridden JNDI names.
            String key = overriddenLocalJndiNameKeyCN;
            // A missing, empty or whitespace-only value counts as not overridden and is stored as
            // null. A non-blank value is kept as given, untrimmed.
            String strVal = (String) initialSettings.get(key);
            if (strVal == null || strVal.trim().length() == 0)  {
                overriddenLocalJndiName = null;
            } else {
                overriddenLocalJndiName = strVal;
            }

            key = overriddenRemoteJndiNameKeyCN;
            strVal = (String) initialSettings.get(key);
            if (strVal == null || strVal.trim().length() == 0)  {
                overriddenRemoteJndiName = null;
            } else {
                overriddenRemoteJndiName = strVal;
            }
        } catch(SingletonAlreadySetException sase) {
                // Raised when any factory above was already set, for example when this class is
                // constructed a second time.
                String msg = mellano.bpm.Msg.def.get(376);
                throw new EpiIllegalStateException(msg, sase);
        }
    }

    /**
     * Dynamic factory registration method.  Must be called before getting any objects
     * from ProcessMonitorSettingsFactory.
     * @throws ManagementException If this can not be done for any reason.
     */
    public void register() throws ManagementException {
        // The factory accepts only one settings object. A second registration is reported as a
        // ManagementException naming this object.
        Exception excep = null;
        try {
            ProcessMonitorSettingsFactory.set(this);
        } catch (SingletonAlreadySetException sase) {
            excep = sase;
        }

        if (excep != null) {
            throw new ManagementException (Msg.def.get(Msg.errProcessMonitorSettingsCN, toString()), excep);
        }
    }

    /** Helper method to extract attributes from initial settings map for certain data types */
    private Object getFromConfig(HashMap config, String key, Class desiredClass, Object defaultValue) {
        // Null default with null not allowed: the key is required.
        return getFromConfig(config, key, desiredClass, defaultValue, false);
    }

    /** Helper method to extract attributes from initial settings map for certain data types */
    private Object getFromConfig(HashMap config, String key, Class desiredClass, Object defaultValue, boolean isNullOkForDefault) {
        // take the value from the map
        Object o = config.get(key);

        // If not found, then thats an error, unless were trying to pass in a null argument, then its okay
        if (o == null) {
            // A missing key returns the default. With a null default it throws, unless
            // isNullOkForDefault is set, in which case it returns null.
            if (defaultValue == null && !isNullOkForDefault) {
                String msg = mellano.bpm.Msg.def.get(497, key);
                throw new EpiIllegalStateException(msg);
            } else {
                return defaultValue;
            }
        } else {
            // If were passed a string, but were not trying to return a string from this call, then
            // go forward and see whether his class is a class name or an instance of a class.  Either way,
            // we should end up with an instance of the same class as the desiredClass parameter
            if (o.getClass() == String.class && desiredClass != String.class) {
                String className = (String) o;

                // A String value is a class name. For a Class request only the class is loaded.
                // Otherwise an instance is made through its no-argument constructor, and any
                // failure becomes EpiIllegalStateException.
                if (desiredClass == Class.class) {
                    try {
                        o = Class.forName(className);
                    } catch (Exception e) {
                        String msg = mellano.bpm.Msg.def.get(325, className, key, "Process Monitor Settings");
                        throw new EpiIllegalStateException(msg, e);
                    }
                } else {
                    try {
                        o = Class.forName(className).newInstance();
                    } catch (Exception e) {
                        String msg = mellano.bpm.Msg.def.get(375, key, className);
                        throw new EpiIllegalStateException(msg, e);
                    }
                }
            } else { // The value is not of the desired class, so throw an error.
                // A value of any other type must be assignable to desiredClass. A String passes
                // here only when a String is requested.
                if (!desiredClass.isAssignableFrom(o.getClass())) {
                    String msg = mellano.bpm.Msg.def.get(655, key, desiredClass.getName(), o.getClass().getName());
                    throw new EpiIllegalStateException(msg);
                }
            }
        }
        return o;
    }

    public String getMonitorAuthenticatorClass() {
        // Class.toString() output, so the text starts with "class " or "interface " before the
        // name.
        return MonitorAuthenticatorFactory.get().getClass().toString();
    }

    public static int getMonitorMaxGridSize() {
        return monitorMaxGridSize;
    }

    public static void setMonitorMaxGridSize(int monitorMaxGridSize) {
        ProcessMonitorSettingsCls.monitorMaxGridSize = monitorMaxGridSize;
    }

    public static int getMonitorMaxQuerySize() {
        return monitorMaxQuerySize;
    }

    public static void setMonitorMaxQuerySize(int monitorMaxQuerySize) {
        ProcessMonitorSettingsCls.monitorMaxQuerySize = monitorMaxQuerySize;
    }

    // Overridden JNDI names, null if not provided.
    public String getOverriddenLocalJndiName() {
        return overriddenLocalJndiName;
    }

    public String getOverriddenRemoteJndiName() {
        return overriddenRemoteJndiName;
    }

    public static boolean getEnableForecasting() {
        return enableForecasting;
    }

    public static void setEnableForecasting(boolean enableForecasting) {
        ProcessMonitorSettingsCls.enableForecasting = enableForecasting;
    }
}
