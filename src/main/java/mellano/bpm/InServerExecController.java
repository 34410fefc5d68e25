package mellano.bpm;

import mellano.bpm.event.AvailableReason;
import mellano.bpm.event.StepInstsAvailableEvent;
import mellano.epi.management.Serviceable;

import java.util.List;

/** Controls the execution of Procedures for an EPI Server.
* <p>The (server-instance specific) InServerExecController
* makes sure that all Steps that should be executed in
* this server-instance are executed.
*/
interface InServerExecController extends Serviceable
{
	/**
	 * Getter for numExecuted.
	 * @return long
	 */
	long getNumExecuted();

	/**Process a list of available {@link StepInst StepInst}.
	 * @param availStepInsts the list of elements
	 * @param ar the reason the elements became available
	 */
	void processAvailableStepInsts(List availStepInsts, AvailableReason ar);

	/**Process a list of available JMS {@link StepInst StepInst}.
	 * 
	 * @param availJmsStepInsts list of {@link JmsStepInst} NIDs
	 * @param siae the calling Event
	 */
	void processAvailableJmsStepInsts(
		List availJmsStepInsts,
		StepInstsAvailableEvent siae);
	
    /** Should unfinished Step Instances generate warning messages at startup
	*   if found.
	* @return <code>true</code> if unfinished Step Instances should generate 
	*   warning messages on startup
	*/
	boolean getWarnAboutUnfinishedStepInsts();

    /** Move ready&running StepInsts from this node to another.
    * @param nodeName if provided, that's the node we move stuff to, otherwise
    *  LOCAL
    */
	String moveWorkFromNode(String nodeName);
	
	/**Retry a StepInst that's in error mode.*/
	void retryStepInst(StepInst stepInst);

    /** Do Recovery Resume for a particular root Procedure.
    */
    void doResumeRecovery(String rootProcId) throws BpmOpFailedException;
	
}
