package mellano.bpm.monitor;

/**
 * Monitor Authenticator interface
 */

public interface MonitorAuthenticator {

    /**
     * Authenticate access to BPM Monitoring. In the default implementation -
     * MonitorAuthenticatorCls - no actual authentication is performed -
     * only some basic checks are performed such as that 
     * username or password are not empty.
     * Custom implementations may perform actual authentication,
     * setting the authentication and admin state on the result.
     * @param input Input with the authentication data structure used to 
     * authenticate user access
     * @param result Authentication result object used to set the final 
     * authentication state and whether the authenticated user has admin privileges.
     */
    public void authenticate(MonitorAuthData input, MonitorAuthResult result);
}
