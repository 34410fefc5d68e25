package mellano.bpm;

import java.util.List;

/**
 * Handles the creation of <code>ProcInst</code> objects.
 */
public interface ProcInstManager extends CaseManager {

	/**
	* Key used to obtain the "Application Information"
	* from a particular StepInst.
	*
	* @see StepInst#getAppInfo
 	*/
	public static final String AIF_APP_INFO_KEY_FOR_STEP_INST      = "StepInstId";

	/**
	* Key used to obtain the "Application Information"
	* from the RootProcInst to which the StepInst belongs.
	*
	* @see StepInst#getAppInfo
 	*/
	public static final String AIF_APP_INFO_KEY_FOR_ROOT_PROC_INST = "RootProcInstId";

	/**
	 * Creates a new <code>ProcInst</code> representing a root-level procInst.
	 *
	 * @param busProc The business process whose ProcInst we're creating.
	 * @param id the procInst id, or null to have one generated
	 * @param createInfo values to use for the newly-created procInst
	 * @return The newly-constructed ProcInst
	 */
	public ProcInst createRootProcInst(BusinessProcess busProc, String id, RootCreateInfo createInfo)
			throws BpmOpFailedException;

	/**
	 * Returns an existing <code>ProcInst</code> with a given id.
	 * <p>
	 *
	 * @param id Unique string key of the object to load.
	 * @return The loaded object.
	 * @throws ProcInstNotFoundException If not found.
	 */
	public ProcInst getProcInst(String id) throws ProcInstNotFoundException;

	/**
	 * Returns the Rendezvous with the given id, or throws RendezvousNotFoundException if there is
	 * none.
	 */
	@Override
	public Rendezvous getRendezvous(String id) throws RendezvousNotFoundException;

	/**
	 * Returns the Dependency with the given id, or throws DependencyNotFoundException if there is
	 * none.
	 */
	@Override
	public Dependency getDependency(String id) throws DependencyNotFoundException;

	/**
	 * Returns an object that can traverse the given <code>ProcInst</code>.
	 *
	 * @throws BpmOpFailedException
	 */
	public ProcInstTraversal createProcInstTraversal(ProcInst procInst)
			throws BpmOpFailedException;

	/**
	 * Loads the state of the <code>ProcInst</code> whose id is <code>procInstId</code>
	 * into RAM and returns an object that can traverse it.
	 * <p>
	 *
	 * @throws ProcInstNotFoundException
	 * @throws BpmOpFailedException
	 */
	public ProcInstTraversal loadRootProcInst(String procInstId) throws BpmOpFailedException,
			ProcInstNotFoundException;

	/**
	 * Loads the state of the <code>rootProcInst</code> whose id is <code>procInstId</code>
	 * into RAM and returns an object that can traverse it.
	 * <p>
	 *
	 * @throws BpmOpFailedException
	 * @throws ProcInstNotFoundException
	 */
	public ProcInstTraversal loadRootProcInst(String procInstId, LoadRootProcInstInput input)
			throws BpmOpFailedException, ProcInstNotFoundException;

	 /**
     * Finds the root of the <code>ProcInst</code> whose id is <code>procInstId</code>,
     * loads its state into RAM and returns an object that can traverse it.
	 */
	public ProcInstTraversal loadRootProcInstOfProcInst(String   procInstId)
			throws BpmOpFailedException,ProcInstNotFoundException;

	/**
	 * Finds the root ProcInst of the <code>StepInst</code> whose id is <code>stepInstId</code>,
	 * loads its state into RAM and returns an object that can traverse it.
	 *
	 * @param stepInstId the id of the <code>StepInst</code>
	 * @throws BpmOpFailedException
	 */
	public ProcInstTraversal loadRootProcInstOfStepInst(String stepInstId) throws BpmOpFailedException,
			StepInstNotFoundException;

	/**
	 * Returns the <code>AlarmInst</code> with the given id.
	 *
	 * @throws AlarmInstNotFoundException if not found
	 */
	@Override
	public AlarmInst getAlarmInst(String id) throws AlarmInstNotFoundException;

	/**
	 * The narrower return type overrides the inherited getter; an unknown id throws
	 * StepInstNotFoundException.
	 */
	@Override
	public mellano.bpm.StepInst getStepInst(String id) throws StepInstNotFoundException;

	/**
	 * Returns the FaultInfo with the given id, or throws FaultInfoNotFoundException if it is not
	 * found.
	 */
	public mellano.bpm.FaultInfo getFaultInfo(String id) throws FaultInfoNotFoundException;

	/**
	 * Makes step instances available to be worked. Elements that cannot be worked, or whose
	 * expressions fail, are reported through the declared exceptions. availStepInsts receives the step
	 * instances made available.
	 */
	@Override
	public void makeStepInstsAvail(List stepInstsToCheck, List availStepInsts)
			throws UnworkableProcInstElemException, BusProcExprException, BpmOpFailedException;

	/**
	 * Same as makeStepInstsAvail, except that in-flows are not checked, so the listed step
	 * instances are made available even if their incoming flows are not satisfied.
	 */
	@Override
	public void makeStepInstsAvailIgnoringInFlows(List stepInstsToCheck, List availStepInsts)
			throws BusProcExprException, BpmOpFailedException;

	/**
	 * Takes the name of a dead node and returns a string result. No checked exception is declared, so
	 * any failure surfaces as an unchecked exception.
	 */
	public String moveWorkFromNode(String deadNodeName);

}
