/* Stand-in for the platform library (mellano.epi.management.services): the registry agent that reloads business processes on request. */
package mellano.epi.management.services;

/**
 * The registry agent: the process engine registers the handler that reloads its business
 * processes, and the server's refresh request (after a deploy) calls it.
 */
public class RegistryAgent {

    /** Reloads the business processes; answers a report of what was loaded. */
    public interface BpmRegistryAgent {
        String refreshBusProcs() throws Exception;
    }

    private static volatile BpmRegistryAgent s_BpmAgent;

    public static void setBpmRegistryAgent(BpmRegistryAgent agent) {
        s_BpmAgent = agent;
    }

    /** Runs the registered reload; null when no engine registered one. */
    public static String refreshBusProcs() throws Exception {
        BpmRegistryAgent agent = s_BpmAgent;
        return (agent != null) ? agent.refreshBusProcs() : null;
    }
}
