package mellano.epi.common.util;

import java.util.List;
import java.util.Map;

/**
 * The Interface PrefSection.
 */
public interface PrefSection
{
    /**
     * Gets the string.
     * 
     * @param key the key
     * @param defVal the def value
     * 
     * @return the string
     */
    public String getString(String key, String defVal);
    /**
     * Typed preference store; getters return defVal when the key is missing.
     */
    public void   setString(String key, String val);

    /**
     * Gets the int.
     * 
     * @param key the key
     * @param defVal the def value
     * 
     * @return the int
     */
    public int  getInt(String key, int defVal);
    public void setInt(String key, int val);

    /**
     * Gets the boolean.
     * 
     * @param key the key
     * @param defVal the def value
     * 
     * @return the boolean
     */
    public boolean getBoolean(String key, boolean defVal);
    public void    setBoolean(String key, boolean val);

    /**
     * Gets the prefs.
     * 
     * @param prefs the prefs
     */
    public void getPrefs(Map prefs);
    
    /**
     * Sets the prefs.
     * 
     * @param prefs the prefs
     */
    public void setPrefs(Map prefs);

    /**
     * Clear.
     * 
     * @param removeFromParent the remove from parent
     */
    public void clear(boolean removeFromParent);


    /**
     * Gets the keys.
     * 
     * @return the keys
     */
    public List getKeys();

}
