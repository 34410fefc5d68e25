/* Stand-in for the platform library (mellano.epi.util): holds the JdkCompatibilityHelper in use. */
package mellano.epi.util;

/**
 * Holds the JdkCompatibilityHelper for the running Java version.
 */
public class JdkCompatibilityHelperFactory {

    private static final JdkCompatibilityHelper s_Helper = new JdkCompatibilityHelper();

    public static JdkCompatibilityHelper get() {
        return s_Helper;
    }
}
