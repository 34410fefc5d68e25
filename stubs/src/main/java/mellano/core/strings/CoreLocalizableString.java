/* Stand-in for the platform library (mellano.core.strings): a message looked up in a resource bundle. */
package mellano.core.strings;

import java.io.Serializable;
import java.util.Locale;

import mellano.epi.util.LocalizedStringMap;

/**
 * A message whose text is the entry <code>key</code> of the resource bundle <code>bundleBase</code>,
 * with $1$, $2$ ... replaced by the parameters; without such an entry it reads
 * "key: param1, param2". LocalizableString parameters are rendered in the same locale.
 */
public class CoreLocalizableString implements LocalizableString, Serializable {

    static final long serialVersionUID = 1L;

    private final String m_BundleBase;
    private final String m_Key;
    private final Object[] m_Params;

    public CoreLocalizableString(String bundleBase, String key, Object[] params) {
        m_BundleBase = bundleBase;
        m_Key = key;
        m_Params = params == null ? new Object[0] : params;
    }

    public String getBundleBase() {
        return m_BundleBase;
    }

    public String getKey() {
        return m_Key;
    }

    public Object[] getParams() {
        return m_Params;
    }

    public String toString(Locale locale) {
        Object[] args = new Object[m_Params.length];
        for (int i = 0; i < args.length; i++) {
            Object p = m_Params[i];
            args[i] = p instanceof LocalizableString ? ((LocalizableString)p).toString(locale) : p;
        }
        return LocalizedStringMap.format(m_BundleBase, locale, m_Key, args);
    }

    public String toString() {
        return toString(Locale.getDefault());
    }
}
