package mellano.bpm.monitor.command;

import mellano.bpm.monitor.MonitorAuthData;
import mellano.bpm.monitor.MonitorAuthResult;
import mellano.bpm.monitor.ProcessMonitorImpl;

/**
 * A simple test command which authenticates the monitor user and may be called to test the connection to the
 * process-engine server backend. The command returns the result of a trivial concatenation to ensure that it has been
 * called without errors.
 */
public class CheckConnection extends LocalCommand
{
	/**
	 * Commands are serializable, so a change to the fields' shape should be weighed against this
	 * fixed version id.
	 */
	static final long serialVersionUID = 1L;

	/*
     * public
     * 'in' fields
     */
    public MonitorAuthData monAuthData = null;    
    public MonitorAuthResult monAuthResult = null;
    
    /**
     * Kept private and never sent back; the caller reads only the echoed form in responseStr.
     */
    private String testStr = null;
    
    /*
     *  public 'out' fields
     */
    public String responseStr = null;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
        
    public CheckConnection(String testStr, MonitorAuthData monAuthData, MonitorAuthResult monAuthResult)
    {
        this.testStr = testStr;
        this.monAuthData = monAuthData;
        this.monAuthResult = monAuthResult;
    }
    
    /**
     * Authenticates first; if that throws, responseStr stays null, so a non-null response shows
     * the whole call succeeded.
     */
    protected void executeIntern() 
    {          
    	ProcessMonitorImpl.authenticateMonitorUser(monAuthData, monAuthResult);
    	// For testStr "ping" the response is "<<ping>>", and a null testStr gives "<<null>>".
    	responseStr = "<<" + testStr + ">>";
    }
}
