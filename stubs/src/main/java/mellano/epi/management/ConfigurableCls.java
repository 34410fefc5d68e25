/* Stand-in for the platform library (mellano.epi.management): base of the services built from a settings map. */
package mellano.epi.management;

import java.util.HashMap;

/**
 * Base of a service built from its settings: <code>new X(HashMap settings)</code>. The common
 * settings are <code>name</code> and <code>verbose</code>; subclasses read their own keys from the
 * same map.
 */
public abstract class ConfigurableCls implements Configurable {

    public static final String nameCN = "name";
    public static final String verboseCN = "verbose";

    private final String m_Name;
    private final boolean m_Verbose;

    protected ConfigurableCls(HashMap initialSettings) throws ManagementException {
        if (initialSettings == null) {
            throw new ManagementException(Msg.def.get(Msg.expNoSettingsCN, getClass().getName()));
        }
        Object name = initialSettings.get(nameCN);
        m_Name = (name != null) ? name.toString() : getClass().getName();
        m_Verbose = isTrue(initialSettings.get(verboseCN));
    }

    public String getName() {
        return m_Name;
    }

    public boolean isVerbose() {
        return m_Verbose;
    }

    public String toString() {
        return "{" + getClass().getName() + " name=\"" + m_Name + "\"}";
    }

    /** True for Boolean.TRUE and for the strings "true" and "yes" (any case). */
    static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue();
        }
        if (value instanceof String) {
            String s = ((String)value).trim();
            return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes");
        }
        return false;
    }
}
