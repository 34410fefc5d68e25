package mellano.bpm;

import mellano.epi.management.Serviceable;

/**
 * JMX management view of the in-server controller; getThreadPool is exposed here but not on
 * InServerExecController.
 */
public interface InServerExecControllerClsMBean
    extends Serviceable
{
	/**
	 * Getter for numExecuted.
	 * @return long
	 */
	long getNumExecuted();
	
    /** Return information about the thread pool.
	 * <br>JMX method
     * @return the thread pool information
     */
    public String getThreadPool();

    /** Move ready&running StepInsts from this node to another.
    * <br>JMX method
    */
	String moveWorkFromNode(String nodeName);

	// SUPPRESS CHECK TIDC5000
}
