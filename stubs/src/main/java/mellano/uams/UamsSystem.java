/* Stand-in for the single sign-on service (mellano.uams): the registry of its services. */
package mellano.uams;

import mellano.uams.auth.UamsTicketHelper;

/**
 * The services of single sign-on, by name. The stand-in has one, "UamsTicketHelper"; there is no
 * sign-on server behind it.
 */
public class UamsSystem {

    private static final UamsTicketHelper s_TicketHelper = new UamsTicketHelper();

    private UamsSystem() {
    }

    public static Object getService(Object context, String serviceName) {
        if ("UamsTicketHelper".equals(serviceName)) {
            return s_TicketHelper;
        }
        throw new IllegalArgumentException("UAMS_UNKNOWN_SERVICE: " + serviceName);
    }
}
