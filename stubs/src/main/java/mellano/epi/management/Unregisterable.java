/* Stand-in for the platform library (mellano.epi.management): a service that withdraws its registration when the server stops. */
package mellano.epi.management;

/**
 * A service that undoes its registration when it is taken down.
 */
public interface Unregisterable {

    void unregister();
}
