package mellano.bpm.monitor;

import java.io.Serializable;

/**
 * Login data the Process Monitor client sends with the {@link mellano.bpm.monitor.command.CheckConnection
 * CheckConnection} command: user name and password, or an ASM single sign-on ticket.
 * The server hands it to the configured {@link MonitorAuthenticator}.
 */
public class MonitorAuthData implements Serializable
{
    /**
     * The object is serialized between client and server, which must agree on this id.
     */
    static final long serialVersionUID = 1L;

    /**
     * All three start null; the client fills in either the name and password or the ticket.
     */
    private String userName = null;
    private String userPassword = null;
    /**
     * Null when the monitor was started without a ticket.
     */
    private String asmTicket = null;

    public MonitorAuthData()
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

    public String getAsmTicket()
    {
        return asmTicket;
    }

    public void setAsmTicket(String asmTicket)
    {
        this.asmTicket = asmTicket;
    }
}
