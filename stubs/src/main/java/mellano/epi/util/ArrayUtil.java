/* Stand-in for the platform library (mellano.epi.util): array helpers. */
package mellano.epi.util;

/**
 * Shared empty arrays and array searches.
 */
public class ArrayUtil {

    public static final String[] emptyStringArrayCN = new String[0];
    public static final Object[] emptyObjectArrayCN = new Object[0];

    /** Index of the first element equal to <code>o</code> (null matches null), or -1. */
    public static int indexOf(Object[] array, Object o) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (o == null ? array[i] == null : o.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
