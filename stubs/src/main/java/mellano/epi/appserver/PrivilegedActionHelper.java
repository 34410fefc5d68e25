/* Stand-in for the platform library (mellano.epi.appserver): work run under a client connection's identity. */
package mellano.epi.appserver;

import java.security.PrivilegedExceptionAction;

/**
 * Work a client connection runs under its identity ({@link ClientConnection#doAs}).
 */
public abstract class PrivilegedActionHelper implements PrivilegedExceptionAction {

    public abstract Object runIntern() throws Exception;

    public Object run() throws Exception {
        return runIntern();
    }
}
