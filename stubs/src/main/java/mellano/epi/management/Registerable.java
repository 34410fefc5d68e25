/* Stand-in for the platform library (mellano.epi.management): a service that makes itself known (sets its factory) once built. */
package mellano.epi.management;

/**
 * A service that registers itself, usually by setting the factory its users read, right after it
 * is built from its settings.
 */
public interface Registerable {

    void register() throws ManagementException;
}
