/* Stand-in for the platform library (mellano.epi.util): exception helpers. */
package mellano.epi.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public class ExceptionUtil {

    /** The stack trace of <code>t</code>, causes included, as text. */
    public static String getStackTrace(Throwable t) {
        StringWriter w = new StringWriter();
        PrintWriter p = new PrintWriter(w);
        t.printStackTrace(p);
        p.flush();
        return w.toString();
    }

    /** True when <code>s</code> occurs in the message or class name of <code>t</code> or one of its causes. */
    public static boolean searchForString(String s, Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            String m = c.getMessage();
            if ((m != null && m.indexOf(s) >= 0) || c.getClass().getName().indexOf(s) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Sets the cause of <code>t</code> unless it already has one; returns <code>t</code>. */
    public static Throwable initCause(Throwable t, Throwable cause) {
        try {
            t.initCause(cause);
        }
        catch (IllegalStateException e) {
            // the cause was already set
        }
        catch (IllegalArgumentException e) {
            // a throwable cannot be its own cause
        }
        return t;
    }

    /**
     * A throwable any client can deserialize: <code>t</code> itself when it and all its causes are
     * classes of the Java platform, else a chain of {@link RemoteThrowable}s that carry each
     * original's class name, message and stack trace.
     */
    public static Throwable makeUniversallyLoadableThrowable(Throwable t) {
        if (t == null || isUniversallyLoadable(t)) {
            return t;
        }
        return copy(t);
    }

    private static boolean isUniversallyLoadable(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (c.getClass().getClassLoader() != null && !(c instanceof RemoteThrowable)) {
                return false;
            }
        }
        return true;
    }

    private static Throwable copy(Throwable t) {
        Throwable cause = t.getCause();
        RemoteThrowable r = new RemoteThrowable(t.getClass().getName(), t.getMessage(),
            cause == null || cause == t ? null : copy(cause));
        r.setStackTrace(t.getStackTrace());
        return r;
    }

    /**
     * Stands for an exception whose class a client may not have: carries the original's class
     * name, message and stack trace.
     */
    public static class RemoteThrowable extends RuntimeException {

        static final long serialVersionUID = 1L;

        private final String m_OriginalClassName;

        public RemoteThrowable(String originalClassName, String msg, Throwable cause) {
            super(msg, cause);
            m_OriginalClassName = originalClassName;
        }

        public String toString() {
            String m = getLocalizedMessage();
            return m == null ? m_OriginalClassName : m_OriginalClassName + ": " + m;
        }
    }
}
