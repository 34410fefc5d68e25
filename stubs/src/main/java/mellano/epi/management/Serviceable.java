/* Stand-in for the platform library (mellano.epi.management): management interface of a service that is started and shut down. */
package mellano.epi.management;

/**
 * Management view of a service with a life cycle: started after it is registered and shut down
 * when the server stops.
 */
public interface Serviceable extends Configurable {

    /** True between a successful start and the shutdown. */
    boolean isStarted();
}
