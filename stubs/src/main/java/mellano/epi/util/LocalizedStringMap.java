/* Stand-in for the platform library (mellano.epi.util): the base of the packages' message tables. */
package mellano.epi.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of a package's message table (its <code>Msg</code> class), whose getContents() gives the
 * message keys. The texts, where there are any, are in the optional resource bundle
 * <code>&lt;package&gt;.Messages</code> (a properties file), keyed by the same names, with
 * $1$, $2$ ... standing for the arguments.
 */
public abstract class LocalizedStringMap {

    /** Name of the bundle, within the package, that holds the texts. */
    public static final String BUNDLE_NAME = "Messages";

    private static final Map s_MissingBundles = new HashMap();

    private final Class m_MsgClass;
    private final Locale m_Locale;

    protected LocalizedStringMap(Class msgClass, Locale locale) {
        m_MsgClass = msgClass;
        m_Locale = locale;
    }

    /** The message keys of the package. */
    public abstract String[] getContents();

    /**
     * The text of <code>key</code> in this table's locale with the arguments filled in, or null when
     * the package has no text for it.
     */
    public String getString(String key, Object[] args) {
        String pkg = m_MsgClass.getName();
        int dot = pkg.lastIndexOf('.');
        pkg = dot < 0 ? "" : pkg.substring(0, dot);
        return findString(m_Locale, pkg, key, args);
    }

    /**
     * The text of <code>key</code> in the bundle of package <code>pkg</code> for the locale, with
     * $n$ replaced by <code>args[n-1]</code>; null when there is no bundle or no such key.
     */
    public static String findString(Locale locale, String pkg, String key, Object[] args) {
        String text = lookup(bundleBase(pkg), locale, key);
        return text == null ? null : fill(text, args);
    }

    /**
     * The text of <code>key</code> in the bundle <code>bundleBase</code>, arguments filled in; when
     * there is none, "key: arg1, arg2" (just the key without arguments).
     */
    public static String format(String bundleBase, Locale locale, String key, Object[] args) {
        String text = lookup(bundleBase, locale, key);
        if (text != null) {
            return fill(text, args);
        }
        StringBuffer b = new StringBuffer(String.valueOf(key));
        if (args != null && args.length > 0) {
            b.append(": ");
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    b.append(", ");
                }
                b.append(args[i]);
            }
        }
        return b.toString();
    }

    static String bundleBase(String pkg) {
        return pkg == null || pkg.length() == 0 ? BUNDLE_NAME : pkg + "." + BUNDLE_NAME;
    }

    private static String lookup(String bundleBase, Locale locale, String key) {
        if (key == null || bundleBase == null) {
            return null;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String cacheKey = bundleBase + "|" + locale;
        synchronized (s_MissingBundles) {
            if (s_MissingBundles.containsKey(cacheKey)) {
                return null;
            }
        }
        ResourceBundle bundle;
        try {
            ClassLoader cl = LocalizedStringMap.class.getClassLoader();
            bundle = cl == null ? ResourceBundle.getBundle(bundleBase, locale)
                : ResourceBundle.getBundle(bundleBase, locale, cl);
        }
        catch (MissingResourceException e) {
            synchronized (s_MissingBundles) {
                s_MissingBundles.put(cacheKey, Boolean.TRUE);
            }
            return null;
        }
        try {
            return bundle.getString(key);
        }
        catch (MissingResourceException e) {
            return null;
        }
    }

    /** Replaces $1$, $2$ ... in <code>text</code> by the arguments; unmatched ones stay. */
    static String fill(String text, Object[] args) {
        if (args == null || args.length == 0 || text.indexOf('$') < 0) {
            return text;
        }
        StringBuffer b = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '$') {
                int end = text.indexOf('$', i + 1);
                if (end > i + 1) {
                    String num = text.substring(i + 1, end);
                    int n = -1;
                    try {
                        n = Integer.parseInt(num);
                    }
                    catch (NumberFormatException e) {
                        n = -1;
                    }
                    if (n >= 1 && n <= args.length) {
                        b.append(args[n - 1]);
                        i = end + 1;
                        continue;
                    }
                }
            }
            b.append(c);
            i++;
        }
        return b.toString();
    }
}
