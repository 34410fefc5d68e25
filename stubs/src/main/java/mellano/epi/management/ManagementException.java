/* Stand-in for the platform library (mellano.epi.management): failure to configure, register or start a service. */
package mellano.epi.management;

/**
 * Thrown when a service cannot be built from its settings, registered or started.
 */
public class ManagementException extends Exception {

    static final long serialVersionUID = 1L;

    public ManagementException(String msg) {
        super(msg);
    }

    public ManagementException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
