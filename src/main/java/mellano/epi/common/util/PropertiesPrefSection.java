/*
 * Implements a named preference section on top of java.util.Properties, storing every value as a
 * string. The typed getters parse the stored string and return the default only when the key is
 * absent. getPrefs treats a map of defaults as in-out and replaces each default with the stored
 * value. setPrefs writes a map's entries in comparator order. Every accessor needs prefProps to be
 * non-null, which the no-argument constructor does not provide.
 */
package mellano.epi.common.util;

import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class PropertiesPrefSection implements PrefSection, Serializable
{
    static final long   serialVersionUID  = 1 ;
    
    protected Properties prefProps = null;
    protected String     name      = null;

    /** Orders app-specific keys (containing "::") after all other keys. */
    private static final Comparator prefKeyComparatorCN =
        new Comparator() {
        // Example: "app::x" against "b" returns 1, so "b" sorts first; when both keys are plain or
        // both are app-specific, ordinary string order decides.
        public int compare(Object o1, Object o2) {
            String key1 = (String) o1;
            String key2 = (String) o2;
            boolean isKey1AppSpecific = (key1.indexOf("::") >= 0);
            boolean isKey2AppSpecific = (key2.indexOf("::") >= 0);
            if (isKey1AppSpecific && (!isKey2AppSpecific)) {
                return 1;
            }
            if (isKey2AppSpecific && (!isKey1AppSpecific)) {
                return -1;
            }
            return key1.compareTo(key2);
        }
    };

    /**
     * Instantiates a new properties pref section.  required for deserialization
     */
    public PropertiesPrefSection()
    {
    }
    
    /**
     * Instantiates a new properties pref section.
     * 
     * @param name the name
     */
    public PropertiesPrefSection(String name)
    {
        this.name = name;
        prefProps = new Properties();
    }

    public String getString(String key, String defVal)
    {
        return prefProps.getProperty(key, defVal);
    }
    
    public void setString(String key, String val)
    {
        prefProps.setProperty(key, val);
    }

    /**
     * The default applies only when the key is missing; a stored value such as "12" gives 12,
     * while non-numeric text throws NumberFormatException.
     */
    public int getInt(String key, int defVal)
    {
        String intVal = prefProps.getProperty(key);
        return (intVal != null) ? Integer.valueOf(intVal).intValue() : defVal;
    }
    
    public void setInt(String key, int val)
    {
        prefProps.setProperty(key, String.valueOf(val));
    }

    /**
     * Boolean.valueOf yields true only for "true" in any case; any other stored text gives false,
     * not the default.
     */
    public boolean getBoolean(String key, boolean defVal)
    {
        String boolVal = prefProps.getProperty(key);
        return (boolVal != null) ? Boolean.valueOf(boolVal).booleanValue() : defVal;
    }
    
    public void setBoolean(String key, boolean val)
    {
        prefProps.setProperty(key, Boolean.valueOf(val).toString());
    }

    /**
     * Returns the previous value, or null if the key was not present.
     */
    public Object remove(String key) {
        return prefProps.remove(key);
    }

    /**
     * The type of each map value picks the getter and serves as its default; values are replaced
     * on existing keys only. A null value or an unsupported type throws
     * EpiIllegalArgumentException, and entries handled before it stay updated.
     */
    public void getPrefs(Map prefsMap) {
        for (Iterator i = prefsMap.entrySet().iterator();
             i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            String    key   = (String) entry.getKey();
            Object    defValue = entry.getValue();
            if (defValue instanceof String) {
                prefsMap.put(key,
                             getString(key, (String)defValue));
            }
            else if (defValue instanceof Integer) {
                prefsMap.put(key,
                             JdkCompatibilityHelperFactory.get().makeInteger
                             (getInt(key, ((Integer)defValue).intValue())));
            }
            else if (defValue instanceof Boolean) {
                prefsMap.put(key,
                             getBoolean(key, ((Boolean)defValue).booleanValue()));
            }
            else {
                String className = (defValue == null) ? "<null>" :
                    defValue.getClass().getName();
                String msg = Msg.def.get(Msg.expBadPrefsTypeCN,
                                         className, key);
                throw (new EpiIllegalArgumentException(msg));
            }
        }
    }

    /**
     * Copies into a sorted TreeMap so plain keys are written before app-specific ones; the
     * comparator casts every key to String. origPrefs itself is not modified, and a bad value
     * throws after the earlier keys have already been stored.
     */
    public void setPrefs(Map origPrefs) {
        Map prefs = new TreeMap(prefKeyComparatorCN);
        prefs.putAll(origPrefs);
        for (Iterator i = prefs.entrySet().iterator();
             i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            String    key   = (String) entry.getKey();
            Object    value = entry.getValue();
            if (value instanceof String) {
                setString(key, (String)value);
            }
            else if (value instanceof Integer) {
                setInt(key, ((Integer)value).intValue());
            }
            else if (value instanceof Boolean) {
                setBoolean(key, ((Boolean)value).booleanValue());
            }
            else {
                String className = (value == null) ? "<null>" :
                    value.getClass().getName();
                String msg = Msg.def.get(Msg.expBadPrefsTypeCN,
                                         className, key);
                throw (new EpiIllegalArgumentException(msg));
            }
        }
    }

    /**
     * removeFromParent has no effect here; only the properties are emptied.
     */
    public void clear(boolean removeFromParent)
    {
        prefProps.clear();
    }

    /**
     * Returns a snapshot in hashtable iteration order, not sorted; later changes to the section do
     * not alter the list.
     */
    public List getKeys() {
        return new ArrayList(prefProps.keySet());
    }

}
