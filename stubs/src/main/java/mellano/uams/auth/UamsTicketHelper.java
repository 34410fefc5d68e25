/* Stand-in for the single sign-on service (mellano.uams.auth): checks sign-on tickets. */
package mellano.uams.auth;

/**
 * Checks sign-on tickets. No sign-on server stands behind the stand-in, so no ticket was ever
 * issued: no string is a ticket, none is valid, and none names a principal.
 */
public class UamsTicketHelper {

    public UamsTicketHelper() {
    }

    public boolean isTicket(Object context, String ticket) {
        return false;
    }

    public boolean isValid(Object context, String ticket) {
        return false;
    }

    public String getPrincipalName(Object context, String ticket) {
        throw new IllegalArgumentException("UAMS_NOT_A_TICKET");
    }
}
