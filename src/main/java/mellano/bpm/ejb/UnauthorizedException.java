package mellano.bpm.ejb;

import mellano.epi.error.ContractException;

/**
 * This is a context is when you are trying to make something (like a
 * SegmentSubscriber entry) that both current and the principal need
 * to be authorized for and you are not authorized.
 */
public class UnauthorizedException extends ContractException {
    /**
     * Keeps both principal names so callers can report which pair failed authorization.
     */
    static final long serialVersionUID = 1L;

    private String currentPrincipalName;
    private String principalName;

    public UnauthorizedException(String currentPrincipalName, String principalName) {
        // Builds the message from both names before storing them in the fields.
        super(Msg.def.get(54, currentPrincipalName, principalName));

        this.currentPrincipalName = currentPrincipalName;
        this.principalName = principalName;
    }

    public String getCurrentPrincipalName() {
        return currentPrincipalName;
    }

    public String getPrincipalName() {
        return principalName;
    }


}
