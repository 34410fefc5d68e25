/* Stand-in for the platform library (mellano.epi.util): message lookup by index into a package's Msg table. */
package mellano.epi.util;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Gives the message at an index of a package's <code>Msg.values</code> table, in the default
 * locale: the bundle text of the key with the arguments filled in, else "key: arg1, arg2".
 * The table is read on the first get(), since a Msg class builds its DynamicLocalMsg before its
 * values. get() never throws: an index outside the table gives "package#index".
 */
public class DynamicLocalMsg implements java.io.Serializable {

    static final long serialVersionUID = 1L;

    private final String m_Package;
    private transient volatile String[] m_Keys;

    public DynamicLocalMsg(String pkg) {
        m_Package = pkg;
    }

    public String getPackageName() {
        return m_Package;
    }

    public String get(int idx, Object... args) {
        return get(Locale.getDefault(), idx, args);
    }

    public String get(Locale locale, int idx, Object... args) {
        try {
            return LocalizedStringMap.format(LocalizedStringMap.bundleBase(m_Package), locale, getKey(idx), args);
        }
        catch (RuntimeException e) {
            return m_Package + "#" + idx;
        }
    }

    /** The key at <code>idx</code>, or "package#idx" when there is none. */
    public String getKey(int idx) {
        String[] keys = keys();
        if (keys != null && idx >= 0 && idx < keys.length && keys[idx] != null) {
            return keys[idx];
        }
        return m_Package + "#" + idx;
    }

    private String[] keys() {
        String[] keys = m_Keys;
        if (keys != null) {
            return keys;
        }
        Class msg = loadMsgClass();
        if (msg == null) {
            return null;
        }
        try {
            Field f = msg.getField("values");
            keys = (String[])f.get(null);
        }
        catch (Exception e) {
            return null;
        }
        // Still null while the Msg class is being initialised; read again next time.
        m_Keys = keys;
        return keys;
    }

    private Class loadMsgClass() {
        String name = m_Package + ".Msg";
        ClassLoader[] loaders = {DynamicLocalMsg.class.getClassLoader(),
            Thread.currentThread().getContextClassLoader()};
        for (int i = 0; i < loaders.length; i++) {
            try {
                return Class.forName(name, true, loaders[i]);
            }
            catch (Throwable e) {
                // try the next loader
            }
        }
        return null;
    }
}
