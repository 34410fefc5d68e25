/* Stand-in for the platform library (mellano.epi.appserver): a named connection to an EJB home. */
package mellano.epi.appserver;

/**
 * A named connection to a session bean's home in an application server.
 */
public interface ClientConnection {

    String getConnectionName();

    /** The bean's home, looked up under the connection's JNDI name. */
    Object lookup() throws ClientConnectionException;

    /** Runs the work under the connection's identity; its exceptions come wrapped. */
    Object doAs(PrivilegedActionHelper action) throws ClientConnectionException;
}
