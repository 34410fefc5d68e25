/* Stand-in for the platform library (mellano.epi.util): string helpers. */
package mellano.epi.util;

/**
 * String helpers.
 */
public class StringUtil {

    /** <code>s</code> with every occurrence of <code>target</code> replaced, no patterns involved. */
    public static String replaceAllLiterally(String s, String target, String replacement) {
        if (s == null || target == null || target.length() == 0) {
            return s;
        }
        return s.replace(target, replacement == null ? "" : replacement);
    }
}
