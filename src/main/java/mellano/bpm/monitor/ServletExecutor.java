package mellano.bpm.monitor;

/**
 * A command object that is serialized to the server, executed there by execute(), and sent back
 * carrying its result or exception. Implementations must therefore survive Java serialization in
 * both directions.
 */
public interface ServletExecutor 
{
    /**
     * Returns the exception thrown during execution of this command object at the server
     */
    public Throwable getException();

    /**
     * Sets the exception thrown during execution of this command object at the server
     */
    public void setException(Throwable exception);
    
    /**
     * Executes the command
     */ 
    public void execute();


    /**
     * Gets the execution domain in which this command will run
     */
    public String getExecDomain();
    
    /**
     * For faults that might be human-understandable, this is where we put such an explanation.
     * @param humanReadableError. The explanation of the fault.
     */
    public void setHumanReadableError(String humanReadableError);

    /**
     * When we try to display for a human-understandable explanation of a fault, this is the
     * the call to obtain one.  If this fault has no such explanation, this will return null.
     */
    public String getHumanReadableError();

    /**
     * This indicates if the fault requires that all popups be closed.  Certain faults (such
     * as when the server becomes unreachable) requires that walk-away from this situation,
     * so right now, we do this by closing all popups and then exiting all frames.
     */
    public void closePopups(boolean shouldClose);

    /**
     * True if the fault handler should close all open popups and exit all frames, false otherwise.
     * This occurs on faults like trying to reach the server.
     */
    public boolean shouldClosePopups();
}
