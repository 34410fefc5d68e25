/* Stand-in for the platform library (mellano.epi.util): class helpers. */
package mellano.epi.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Class helpers.
 */
public class ClassUtil {

    /** The first class of <code>classes</code> that <code>o</code> is an instance of, or null. */
    public static Class instanceOf(Object o, Collection classes) {
        if (o == null || classes == null) {
            return null;
        }
        for (Iterator it = classes.iterator(); it.hasNext();) {
            Class c = (Class)it.next();
            if (c.isInstance(o)) {
                return c;
            }
        }
        return null;
    }

    /** The first class of <code>classes</code> that <code>o</code> is an instance of, or null. */
    public static Class instanceOf(Object o, Class[] classes) {
        return classes == null ? null : instanceOf(o, java.util.Arrays.asList(classes));
    }
}
