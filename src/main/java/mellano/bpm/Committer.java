/*
 * Supplies a committer name that defaults to the app server node name. A shared static policy
 * decides the name: the base policy returns the node name, while allowPerThreadCommitter swaps in
 * a policy that first checks a thread-local value. setCurrentThreadCommitter stores that value and
 * throws an illegal-state exception unless the swap has already happened.
 */
package mellano.bpm;

import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.error.EpiIllegalStateException;

public class Committer{
    
    public static String get() {
        return s_policy.getCommitter();
    }

    public static void allowPerThreadCommitter() {
        s_policy = new PerThreadCmtrPolicy();
    }

    /**
     * Allow the client to specify a committer for the current thread.  The
     * default is the app server node name.  Requires allowPerThreadCommitter()
     * to have been called first.
     */
    public static void setCurrentThreadCommitter(String committer) {
        if (! (s_policy instanceof PerThreadCmtrPolicy)) {
          throw new EpiIllegalStateException(Msg.def.get(348));
        }
        PerThreadCmtrPolicy ptp = (PerThreadCmtrPolicy)s_policy;
        ptp.setCurrentThreadCommitter(committer);
    }

    private static class CmtrPolicy {

        String getCommitter() {
            return committerCN;
        }

        /**
         * Read once, when CmtrPolicy is first initialized.
         */
        static final String committerCN =
                AppServerInfoFactory.get().getNodeName();
    }

    private static class PerThreadCmtrPolicy extends CmtrPolicy {

        String getCommitter() {
            String retval = (String)s_tls.get();
            // A thread that never set a value, or set null, gets the node name.
            if (retval == null)  retval = super.getCommitter();
            return retval;
        }
        void setCurrentThreadCommitter(String committer) {
            s_tls.set(committer);
        }
        /**
         * Static, so values already set by threads stay visible even after allowPerThreadCommitter
         * installs a new policy object.
         */
        private static final ThreadLocal s_tls = new ThreadLocal();
    }


    /**
     * Shared by all threads; each call to allowPerThreadCommitter replaces it.
     */
    private static CmtrPolicy s_policy = new CmtrPolicy();

}
