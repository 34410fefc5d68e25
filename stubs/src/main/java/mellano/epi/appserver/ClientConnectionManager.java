/* Stand-in for the platform library (mellano.epi.appserver): the named client connections. */
package mellano.epi.appserver;

public interface ClientConnectionManager {

    /** The connection with this name. */
    ClientConnection get(String name) throws ClientConnectionException;
}
