/* Stand-in for the platform library (mellano.epi.appserver): facts about the application server the engine runs in. */
package mellano.epi.appserver;

import javax.naming.NamingException;

/**
 * What the engine needs to know of its application server.
 */
public interface AppServerInfo {

    /** Name of this node (server instance), stable across restarts. */
    String getNodeName();

    /** Identifies the application server (its naming context for client connections). */
    String getAppServerIdentifier();

    /** True while an XA (global) transaction is active on the calling thread. */
    boolean isXATransactionActive();

    /** False: the engine itself registers the consumers of its JMS queues. */
    boolean supportsEjb12();

    /** The local home of the session bean bound under this JNDI name. */
    Object lookupLocalEjbHome(String jndiName) throws NamingException;
}
