package mellano.bpm.monitor;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.util.ExceptionUtil;

import java.io.Serializable;

import javax.naming.InitialContext;

/**
 * Base for servlet commands. execute() never throws; failures travel back to the client inside the
 * object.
 */
public abstract class ServletExecutorCls implements ServletExecutor, Serializable
{
    /**
     * Fixed so the client and server copies of a command stay serialization-compatible.
     */
    static final long serialVersionUID = 1L;
    private static final Log s_Log = LogManagerFactory.get().find(ServletExecutorCls.class);
    
    public Throwable exception = null;
    public InitialContext context = null;

    /**
     * A displayable error stripped of its nested exception stack trace, if any, 
     * indicating what all went wrong.  For certain use cases, this message is 
     * what is shown to the user.  
     * For cases when this is null, we'll just display the exception stack trace, 
     * but it won't be very pretty.  Returns null if not set.
     */
    private String humanReadableError = null;

    /**
     * True if fatal errors should cause all popups to be closed; false otherwise.  Some faults,
     * such as disconnection from the server, require that walk-away from this situation and so
     * from the engine's perspective, this is a fatal error.  The UI client, at least right now, 
     * handles this by closing all popups when such a fault is encountered.
     */
    private boolean shouldClosePopups = false;


    public Throwable getException() 
    {
        return exception;
    }

    public void setException(Throwable t) 
    {
        // The stored exception is passed through makeUniversallyLoadableThrowable, as in
        // execute().
        exception = ExceptionUtil.makeUniversallyLoadableThrowable(t);
    }

	/**
     * Sets an error, stripped of its nested exception parameters, stack trace or 
     * anything else a regular user doesn't need to know, that the user can understand.
	 */
	public void setHumanReadableError(String msg)
	{
		humanReadableError = msg;
	}
	
	
    /**
     * Gets an error, stripped of its nested exception parameters, stack trace or 
     * anything else a regular user doesn't need to know, that the user can understand.
     * Returns null if not set.
     */
    public String getHumanReadableError()
    {
    	return humanReadableError;
    }

	
	/**
	 * This indicates if the fault requires that all popups be closed.  Certain faults (such
	 * as when the server becomes unreachable) requires that we walk-away from this situation,
	 * so right now, we do this by closing all popups and then exiting all frames.
	 */
	public void closePopups(boolean shouldClose)
	{
		shouldClosePopups = shouldClose;
	}
	
	
	/**
	 * True if the fault handler should close all open popups and exit all frames, false otherwise.
	 * This occurs on faults like trying to reach the server.
	 */
	public boolean shouldClosePopups()
	{
		return shouldClosePopups;
	}
	
	//Does the work of executing this object on the server
    public void execute() 
    {
        try 
        {
        	// Any Throwable, including Errors, is caught and stored rather than thrown.
        	executeIntern();
        } 
        catch (Throwable t) 
        {
        	// Users of this API like to make error messages that a user can read.
        	// The problem is that various problems don't have such messages.  So,
        	// if its one of ours that derive from MonitorOperationFailedException,
        	// it has a human readable message, so lets set that here.
            if (t instanceof MonitorOperationFailedException)
            {
                // Only MonitorOperationFailedException supplies user text and the close-popups
                // flag. Other failures leave both as they were.
                setHumanReadableError(((MonitorOperationFailedException) t).getHumanReadableMessage());
                closePopups(((MonitorOperationFailedException) t).shouldClosePopups());
            }
            exception = ExceptionUtil.makeUniversallyLoadableThrowable(t);
        } 
    }
    
    /**
     * Subclasses do the real work here and throw to report failure.
     */
    protected abstract void executeIntern() throws Exception;
}
