/* Stand-in for the platform library (mellano.epi.log): writes the entry and exit of traced methods to a log. */
package mellano.epi.log;

/**
 * Writes method entries and exits to a log at verbose level. The traced code checks
 * {@link #allowTracingCN} and the log's canLogVerbose() before calling.
 */
public class Tracer {

    /** Tracing may happen at all; each log's level decides whether it does. */
    public static final boolean allowTracingCN = true;

    public static void logBefore(Log log, String className, String method, Object self, Object[] args) {
        StringBuffer b = new StringBuffer("-> ").append(className).append('.').append(method).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    b.append(", ");
                }
                b.append(describe(args[i]));
            }
        }
        b.append(')');
        if (self != null) {
            b.append(" on ").append(describe(self));
        }
        log.verbose(b.toString());
    }

    public static void logAfter(Log log, String className, String method, Object self, Object result) {
        StringBuffer b = new StringBuffer("<- ").append(className).append('.').append(method)
            .append(" returns ").append(describe(result));
        if (self != null) {
            b.append(" on ").append(describe(self));
        }
        log.verbose(b.toString());
    }

    public static void logAfterVoid(Log log, String className, String method, Object self) {
        StringBuffer b = new StringBuffer("<- ").append(className).append('.').append(method);
        if (self != null) {
            b.append(" on ").append(describe(self));
        }
        log.verbose(b.toString());
    }

    /** The text of a value; a toString() that fails is reported rather than propagated. */
    private static String describe(Object o) {
        if (o == null) {
            return "null";
        }
        try {
            return String.valueOf(o);
        }
        catch (RuntimeException e) {
            return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o))
                + " (toString failed: " + e + ")";
        }
    }
}
