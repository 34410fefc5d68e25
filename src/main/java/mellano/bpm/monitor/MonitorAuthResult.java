package mellano.bpm.monitor;

import java.io.Serializable;

/**
 * Result of authenticating a Process Monitor user, filled in on the server by the
 * {@link MonitorAuthenticator} and {@link ProcessMonitorImpl#authenticateMonitorUser} and copied
 * into {@link ApmMain#monAuthResult} on the client.
 * The client enables the administrative actions only when {@link #isAdmin()} is true.
 */
public class MonitorAuthResult implements Serializable
{
    /**
     * Serialized from server to client, so both sides must agree on this id.
     */
    static final long serialVersionUID = 1L;

    private String userName = null;
    /**
     * The password travels back to the client along with the result.
     */
    private String userPassword = null;
    /**
     * Both flags start false, so a result nobody set denies the login and the administrative
     * actions.
     */
    private boolean authenticated = false;
    private boolean admin = false;
    /**
     * Package the user works in; null when none was set, which the filters read as no package.
     */
    private String currentPackage = null;

    public MonitorAuthResult()
    {
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserPassword()
    {
        return userPassword;
    }

    public void setUserPassword(String userPassword)
    {
        this.userPassword = userPassword;
    }

    public boolean isAuthenticated()
    {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated)
    {
        this.authenticated = authenticated;
    }

    public boolean isAdmin()
    {
        return admin;
    }

    public void setAdmin(boolean admin)
    {
        this.admin = admin;
    }

    public String getCurrentPackage()
    {
        return currentPackage;
    }

    public void setCurrentPackage(String currentPackage)
    {
        this.currentPackage = currentPackage;
    }
}
