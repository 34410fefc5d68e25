package mellano.bpm.monitor;

/**
 * Monitor Authenticator Class
 */

public class MonitorAuthenticatorCls implements MonitorAuthenticator {
    
    /**
     * Authenticate access to BPM Monitoring. No actual authentication is
     * performed - the user is authenticated as admin when both
     * username and password are not empty.
     * @param input Input with the authentication data structure used to 
     * authenticate user access
     * @param result Authentication result object used to set the final 
     * authentication state and whether the authenticated user has admin privileges.
     */
    public void authenticate(MonitorAuthData input, MonitorAuthResult result){
        // Whitespace-only values count as empty. Any non-empty pair sets both authenticated and
        // admin to true, otherwise both false. Both flags are always written, and a null input
        // throws NullPointerException.
        if ((input.getUserName() == null) ||
            ("".equals(input.getUserName().trim()))||
            (input.getUserPassword() == null) ||
            ("".equals(input.getUserPassword().trim()))){
                result.setAuthenticated(false);
                result.setAdmin(false);
        } else {
            result.setAuthenticated(true);
            result.setAdmin(true);
        }
        
    }

}
