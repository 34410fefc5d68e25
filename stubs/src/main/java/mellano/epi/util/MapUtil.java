/* Stand-in for the platform library (mellano.epi.util): map helpers. */
package mellano.epi.util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Map helpers.
 */
public class MapUtil {

    /**
     * The entries of <code>map</code> as "{key=value, ...}", one per line when <code>multiLine</code>;
     * keys in sorted order when they are all comparable.
     */
    public static String toString(Map map, boolean multiLine) {
        if (map == null) {
            return "null";
        }
        Map m = map;
        try {
            m = new TreeMap(map);
        }
        catch (RuntimeException e) {
            m = map;
        }
        StringBuffer b = new StringBuffer("{");
        String sep = multiLine ? "\n  " : "";
        boolean first = true;
        for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            if (!first) {
                b.append(',');
                if (!multiLine) {
                    b.append(' ');
                }
            }
            first = false;
            b.append(sep).append(e.getKey()).append('=').append(e.getValue());
        }
        if (multiLine && !first) {
            b.append('\n');
        }
        return b.append('}').toString();
    }
}
