/* Stand-in for the platform library (mellano.epi.concurrent): holds the named thread pools of the server. */
package mellano.epi.concurrent;

import java.util.HashMap;

public class ThreadPoolFactory {

    private static ThreadPoolManager s_Manager;

    /** The thread pools in use; only the default pool when none were configured. */
    public static synchronized ThreadPoolManager get() {
        if (s_Manager == null) {
            s_Manager = new ThreadPoolManager(new HashMap());
        }
        return s_Manager;
    }

    public static synchronized void set(ThreadPoolManager mgr) {
        s_Manager = mgr;
    }
}
