/* Stand-in for the platform library (mellano.epi.management): management interface of a configured service. */
package mellano.epi.management;

/**
 * Management view of a service built from settings.
 */
public interface Configurable {

    /** The service's name (its "name" setting). */
    String getName();
}
