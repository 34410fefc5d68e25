/* Stand-in for the platform library (mellano.epi.lock): holds the lock manager in use. */
package mellano.epi.lock;

import java.util.HashMap;

public class LockManagerFactory {

    private static LockManager s_Manager;

    /**
     * The lock manager in use; a lock manager of this node when none was registered.
     * @deprecated kept for the callers that still take the manager from here
     */
    public static synchronized LockManager get() {
        if (s_Manager == null) {
            s_Manager = new LockManagerCls(new HashMap());
        }
        return s_Manager;
    }

    public static synchronized void set(LockManager mgr) {
        s_Manager = mgr;
    }
}
