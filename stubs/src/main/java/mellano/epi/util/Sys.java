/* Stand-in for the platform library (mellano.epi.util): system properties over the product's epi.properties. */
package mellano.epi.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The product's properties: the JVM system properties laid over the classpath resource
 * <code>/epi.properties</code> (a system property of the same name wins).
 */
public class Sys {

    public static final String RESOURCE_NAME = "/epi.properties";

    private static Properties s_Resource;

    /** The property <code>key</code>, or null when neither source has it. */
    public static String getProperty(String key) {
        String v = System.getProperty(key);
        return v != null ? v : resource().getProperty(key);
    }

    /** A new Properties holding the resource's entries with the system properties laid over them. */
    public static Properties getProperties() {
        Properties p = new Properties();
        p.putAll(resource());
        Properties sys = System.getProperties();
        for (Enumeration e = sys.propertyNames(); e.hasMoreElements();) {
            String k = (String)e.nextElement();
            p.setProperty(k, sys.getProperty(k));
        }
        return p;
    }

    private static synchronized Properties resource() {
        if (s_Resource == null) {
            Properties p = new Properties();
            InputStream in = Sys.class.getResourceAsStream(RESOURCE_NAME);
            if (in != null) {
                try {
                    p.load(in);
                }
                catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + RESOURCE_NAME + ": " + e);
                }
                finally {
                    ResourceCloseUtil.closeInputStream(in);
                }
            }
            s_Resource = p;
        }
        return s_Resource;
    }
}
