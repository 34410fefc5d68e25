/* Stand-in for the platform library (mellano.epi.management): the server's bootstrap, which reaches every node of the cluster. */
package mellano.epi.management;

import mellano.epi.jms.RunMsg;
import mellano.epi.session.EpiSessionPool;

/**
 * The server's bootstrap. Its agent runs work on every node of the cluster; the stand-in server
 * is a single node, so the work runs here, at once, in a pooled session.
 */
public class BootstrapFactory {

    private static final Bootstrap s_Bootstrap = new Bootstrap();

    public static Bootstrap get() {
        return s_Bootstrap;
    }

    public static class Bootstrap {
        private final Agent m_Agent = new Agent();

        public Agent getAgent() {
            return m_Agent;
        }
    }

    public static class Agent {
        /** Runs the work on every node (this one); its failure comes back as a ManagementException. */
        public void invokeRunnableOnAllNodes(RunMsg work) throws ManagementException {
            try {
                EpiSessionPool.runInPooledSession(work);
            }
            catch (RuntimeException e) {
                throw new ManagementException(Msg.def.get(Msg.expRunOnNodesFailedCN, String.valueOf(work)), e);
            }
        }
    }
}
