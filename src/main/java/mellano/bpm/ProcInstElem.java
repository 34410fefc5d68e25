package mellano.bpm;

import mellano.bpm.event.AssigneeChangedEvent;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.error.AssertionException;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalCallbackReturnException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.jms.JmsManager;
import mellano.epi.jms.MsgRunnable;
import mellano.epi.lock.LockException;
import mellano.epi.lock.LockManager;
import mellano.epi.lock.LockManagerFactory;
import mellano.epi.lock.LockType;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.reflect.AbstractBusinessObject;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.CanBeTransient;
import mellano.epi.reflect.Transactional;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.params.StringHolder;

import java.util.List;
import java.util.Set;

import javax.jms.Destination;

public abstract class ProcInstElem extends CaseElem implements AbstractBusinessObject, HasId, HasCommitter, HasCommitterThread,
		CanBeTransient, Transactional
{

	public static final String serverAssigneeCN = "BpmInServer";
	public static final String serverSmThrAssigneeCN = "BpmInServerSmThr";
	public static final String jmsAssigneeCN = "BpmJms";

	static final Attribute committerAtrCN = Attribute.requireAttribute(ProcInstElem.class, "Committer");

	// for logging:
	private final static Log _log = mellano.epi.log.LogManagerFactory.get().find(ProcInstElem.class);

	static Attribute committerThreadAtrCN = Attribute.requireAttribute(ProcInstElem.class, "CommitterThread");

	protected ProcInstElem() {}

	/**
	 * Sets the root and parent links for a newly created element. A null parent means this element
	 * is itself the root, so it must be a ProcInst or the cast fails. Otherwise the root is reused
	 * from createInfo if already known, else taken from the parent.
	 */
	void initIntern(BusProcElem busProcElem, ProcInst parentProcInst, CreateInfo createInfo) throws DataManagerException {
		if (parentProcInst == null) {
			createInfo.rootProcInst = (ProcInst)this;
		}
		else if (createInfo.rootProcInst == null) {
			createInfo.rootProcInst = parentProcInst.getRootProcInst();
		}
		// The transient flag is copied from the root, so the whole tree shares the root's
		// transient state. A ReadOnlyAttributeException aborts the remaining setters silently, so
		// an element with read-only links may keep its old transient state.
		try {
			setRootProcInst(createInfo.rootProcInst);
			setParentProcInst(parentProcInst);
			makeTransient(createInfo.rootProcInst.isTransient());
		}
		catch (ReadOnlyAttributeException e) {
		}
	}

	/**
	 * Chooses the initial assignee from the element's assignee type. Only values 0 to 6 assign
	 * anything; 7 is asserted unreachable and any other value throws.
	 */
	void initAssignee(BusProcElem busProcElem, ProcInst parentProcInst, CreateInfo createInfo) {
		switch(busProcElem.getAssigneeType().value) {
			case AssigneeType.creatorEnumValCN:
				setAssigneeIntern(createInfo.createUserName);
				break;
			case AssigneeType.userEnumValCN:
			case AssigneeType.groupEnumValCN:
			try {
				// Types 1 and 2 both evaluate the assignee expression; an evaluation failure
				// becomes an illegal-state error naming this element.
				setAssigneeIntern(evalAssigneeExpr());
				}
				catch (BusProcExprException bpee) {
					throw new EpiIllegalStateException(Msg.def.get(316, this.toString()), bpee);
				}
				break;
			case AssigneeType.serverEnumValCN:
			// steps that don't use the work manager run in a local thread under the server identity
			if (busProcElem instanceof Step &&
						!((Step) busProcElem).getUseWorkManager())
					setAssigneeIntern(ProcInstElem.serverSmThrAssigneeCN);
				else
					setAssigneeIntern(ProcInstElem.serverAssigneeCN);
				break;
			// Inherits the parent's assignee, falling back to the creating user for a root element
			// that has no parent.
			case AssigneeType.inheritEnumValCN:
				if (parentProcInst == null)
					setAssigneeIntern(createInfo.createUserName);
				else
					setAssigneeIntern(parentProcInst.getAssignee());
				break;
			// Type 5 leaves the element unassigned, so getAssignee returns null for it.
			case AssigneeType.noneEnumValCN:
				setAssigneeIntern(null);
				break;
			case AssigneeType.jmsEnumValCN:
				setAssigneeIntern(jmsAssigneeCN);
				break;
			case AssigneeType.noOverrideEnumValCN:
				assert false : "should not reach here";
				break;
			default:
				throw new AssertionException("unhandled enum value: " + busProcElem.getAssigneeType());
		}
	}

	public abstract void setId(String id) throws ReadOnlyAttributeException;

	/**
	 * Returns the user or server-role assigned to this element.
	 * The assignee may be <code>null</code>.
	 * <p>
	 * The value \"<code>BpmInServer</code>\" (or \"<code>BpmInServerSmThr</code>\")
	 * is a special value that indicates that the execution must be done in the server.
	 * Additionally, the value \"<code>BpmJms</code>\"
	 * is a special value that indicates that the execution
	 * must be done via JMS.
	 */
	@Override
	public String getAssignee() {
		return getAssigneeIntern();
	}

	/**
	 * Returns <code>true</code> if this element's assignee is the server
	 * (either local or via JMS) .
	 * <p>
	 */
	public boolean isServerAssigned() {
		return(isServerLocalAssigned() || isServerRemoteAssigned());
	}

	/**
	 * Returns <code>true</code> if this element's assignee is the server
	 * (i.e. <code>serverAssigneeCN</code> or <code>serverSmThrAssigneeCN</code>)
	 * to be executed locally (i.e not in JMS).
	 * <p>
	 * @return true if this element's assignee is the server, else false
	 */
	boolean isServerLocalAssigned() {
		String assignee = getAssignee();
		if (assignee == null) return(false);
		return(assignee.equals(serverAssigneeCN) || assignee.equals(serverSmThrAssigneeCN));
	}

	/**
	 * Returns <code>true</code> if this element's assignee is the server
	 * (i.e. <code>jmsAssigneeCN</code>) to be executed remotely in a JMS
	 * server.<p>
	 *
	 * @return true if this element's assignee is the server, else false
	 */
	boolean isServerRemoteAssigned() {
		String assignee = getAssignee();
		if(assignee == null) return(false);
		return(assignee.equals(jmsAssigneeCN));
	}

	/**
	 * Sets the assignee of this work item.
	 * <p>
	 * Elements assigned to the server cannot be reassigned.
	 */
	@Override
	public void setAssignee(String assignee) {
		// Server and JMS assignees are fixed once set, so any reassignment of them is rejected.
		if (isServerAssigned()) {
			throw new EpiIllegalArgumentException(Msg.def.get(323, this.toString(), assignee));
		}
		// The event is built only when someone listens for it, and it is reported before the
		// change so it carries both the new and the old assignee.
		if (EventManagerFactory.get().hasConsumers(AssigneeChangedEvent.type)) {
			EventManagerFactory.get().report(new AssigneeChangedEvent(this, assignee, getAssignee()));
		}
		setAssigneeIntern(assignee);
	}

	protected abstract String getAssigneeIntern();

	public abstract void setAssigneeIntern(String assignee);

	/**
	 * Returns the step in the business process definition.
	 */
	@Override
	public abstract Step getStep();

	/**
	 * Returns the <code>StepInst</code> at whose begin this element belongs, or <code>null</code>.
	 */
	@Override
	public abstract StepInst getBeginStepInst();

	/**
	 * Returns the <code>StepInst</code> at whose end this element belongs, or <code>null</code>.
	 */
	public abstract StepInst getEndStepInst();

	/**
	 * Returns the element in the business process definition.
	 */
	@Override
	public abstract BusProcElem getBusProcElem();

	@Override
	public void init() {
	}

	/**
	 * Is this inst object newly-created (true) or loaded (false)?
	 */
	@Override
	public abstract boolean isNew();

	/**
	 * Gets the key of my rootProcInst.
	 */
	@SuppressWarnings({"JavadocReference"})
	public abstract String getRootProcInstKey();

	@SuppressWarnings({"JavaDoc"})
	public abstract void setRootProcInstKey(String procInstKey) throws ReadOnlyAttributeException;

	@SuppressWarnings({"JavadocReference"})
	public abstract void setRootProcInst(ProcInst procInst) throws ReadOnlyAttributeException;

	/**
	 * Returns the topmost ProcInst in my history.
	 */
	public abstract ProcInst getRootProcInst() ;

	/**
	 * Get the ProcInst in which I was directly created.
	 * E.g., if A spawns B which spawns C which spawns D,
	 * when you call this on D this returns C, whereas
	 * <code>getRootProcInst</code> would return A.
	 * <p>
	 * @return the parent proc_inst
	 * @see #getRootProcInst
	 */
	public abstract ProcInst getParentProcInst();

	/**
	 * Sets the procInst directly responsible for the creation of this.
	 */
	@SuppressWarnings({"JavadocReference"})
	public abstract void setParentProcInst(ProcInst procInst);

	/**
	 * Returns the procInst containing me, possibly <code>this</code> itself.
	 */
	abstract ProcInst getProcInst();

	/**
	 * Walks up from my ProcInst through its parents and returns the first
	 * FaultInfo being resolved by one of them.
	 *
	 * @see ProcInst#getFaultInfoResolvedByMe
	 * @return may be <code>null</code>
	 * @see #findContainingCancelHandlerStep
	 */
	public FaultInfo findFaultBeingResolved() {
		// Walks from the containing ProcInst toward the root, so the nearest resolving ancestor
		// wins. The do-while means getProcInst must not return null.
		ProcInst procInst = getProcInst();
		do {
			FaultInfo fi = procInst.getFaultInfoResolvedByMe();
			if (fi != null){
				return fi;
			}
			procInst = procInst.getParentProcInst();
		}
		// cope with null parent
		while (procInst != null);
		return null;
	}

	/**
	 * Find the <code>SubprocessStep</code> containing this <code>ProcInstElem</code>
	 * whose catcher is a <code>CancelHandler</code>, walking up through the parent
	 * ProcInsts.
	 *
	 * @return the step, or <code>null</code> if a ProcInst without subprocess step is reached first
	 */
	public SubprocessStep findContainingCancelHandlerStep()
	{
		ProcInst procInst = getProcInst();

		// Stops at the first ProcInst without a subprocess step, which the root presumably is. If
		// a CancelHandler catcher is found on the way, that step is returned.
		while (true) {
			SubprocessStep subprocessStep = procInst.getSubprocessStep();
			if (subprocessStep == null)
				return null;
			CatcherInfo ci = subprocessStep.getCatcherInf();
			if (ci != null && ci instanceof CancelHandler)
				return subprocessStep;
			procInst = procInst.getParentProcInst();
		}
	}

	/**
	 * If my rootProcInst uses pessimistic locking,
	 * takes a write lock on the rootProcInst in the current session.
	 * <p>
	 * {@link LockManager#unlock(mellano.epi.session.EpiSessionContext, Object, String)}.
	 * <p>
 	 * @throws mellano.epi.lock.LockException if any problems
	 */
	public void lockRootProcInst() throws LockException {
     	// Pessimistic locking is decided by the root, and the root is what gets locked, so every
     	// element of one tree shares one write lock. The timeout passed is -1.
     	if (getRootProcInst().isUsingPessimisticLocking()){
			EpiSessionContext session = EpiSessionContext.getCurrentSession();
			@SuppressWarnings("deprecation")
			LockManager manager = LockManagerFactory.get();
			manager.lock(session, getRootProcInst(), LockType.writeCN, -1);
	 	}
	}

	/**
	 * Mirrors lockRootProcInst. It checks the same root flag, so lock and unlock stay paired as
	 * long as the flag does not change in between.
	 */
	public void unlockRootProcInst() {
     	if (getRootProcInst().isUsingPessimisticLocking()){
			EpiSessionContext session = EpiSessionContext.getCurrentSession();
			@SuppressWarnings("deprecation")
			LockManager manager = LockManagerFactory.get();
			manager.unlock(session, getRootProcInst(), LockType.writeCN);
		}
	}

	/**
	 * Strips the package prefix, e.g. "mellano.bpm.StepInst" becomes "StepInst". A class with no
	 * package is returned whole, because lastIndexOf gives -1 and substring starts at 0.
	 */
	static String getBaseClassName(Class cls) {
		String baseClsNm = cls.getName();
		return baseClsNm.substring(baseClsNm.lastIndexOf('.')+1);
	}

	/**
	 * Validates a class returned by a subclassing-policy callback. A null class, or one not
	 * derived from baseClass, throws; the message names the policy getter, e.g.
	 * "<policy>.getStepInstClass".
	 */
	static void checkClass(Class baseClass, Class actualClass, SubclassingPolicy subclassingPolicy) {
		if (actualClass == null || !baseClass.isAssignableFrom(actualClass))
		 	throw new EpiIllegalCallbackReturnException(Msg.def.get(572, "" + actualClass,
		 		subclassingPolicy + ".get" + getBaseClassName(baseClass) + "Class"));
	}

	/**
	 * Only null is rejected; an empty id is accepted.
	 */
	static void checkId(String id, IdGenerator idGenerator) {
		if (id == null)
			throw new EpiIllegalCallbackReturnException(Msg.def.get(326, "" + idGenerator.getClass()));
	}

	static void checkClassAndId(Class baseClass, String id, Class actualClass, SubclassingPolicy subclassingPolicy,
			IdGenerator idGenerator) {
		checkClass(baseClass, actualClass, subclassingPolicy);
		checkId(id, idGenerator);
	}

	abstract void concludeIfControlCountOk(List maybeAvails, Set alreadySeenRends,
										   List offRampAdHocs, List completedProcInsts) throws BpmOpFailedException, DataManagerException;

	/**
	 * Returns the id used when logging this element.
	 */
	@Override
	public String getIdForLogging() {
		return getId();
	}

	/**
	 * Used both to evaluate <code>userExpr</code> and <code>roleExpr</code>.
	 */
	abstract String evalAssigneeExpr() throws BusProcExprException;

	/**
	 * The status of the root ProcInst, as given by the lock policy.
	 */
 	public RootProcInstStatus getRootStatus() {
		return LockPolicy.sgl.lockPolicyGetRootStatus(this);
	}

	protected abstract void doRemove();

	/**
	 * Returns the time at which this will become overdue, in milliseconds.
	 */
	@Override
	abstract public long getOverdueMillisecs();

	/**
	 * Change the time after which this work item will be overdue.
	 */
	abstract public void setOverdueMillisecs(long expectedMsec) throws DataManagerException;

	/**
 * Sends a message to the JMS queue of the root proc inst of this procInstElem,
 * using the root proc inst's priority.
 * <p>
 */
public void sendToJmsRunBean(MsgRunnable msg)
 {
 	// Queue, priority and destination all come from the root ProcInst. Any failure, including a
 	// missing queue name, is rethrown as an EpiIllegalStateException.
 	try {
 		StringHolder jmsQueueNameH = new StringHolder();
 		JmsManager 	jmsManager     = getQueueNameFor(jmsQueueNameH);
		int 		priority       = getPriorityFor();
		Destination destination    = jmsManager.getDestination(jmsQueueNameH.value);
		jmsManager.sendToJmsRunBean(destination, priority, msg);
	}
	catch (Exception e) {
		throw new EpiIllegalStateException(Msg.def.get(374),e);
	}
 }

/**
 * Determines from this procInstElem the jmsQueueName to be used.<p>
 * The jmsQueueName is taken from the root proc inst.<p>
 * If the root proc inst has no jmsQueueName, throws an EpiIllegalStateException
 * @param   jmsQueueNameH to return the jmsQueueName in
 * @return  the JMS manager valid for jmsQueueName
 */
/*PACKAGE*/ JmsManager getQueueNameFor(StringHolder jmsQueueNameH) throws EpiIllegalStateException
{
	ProcInst rootProcInst   = getRootProcInst();
	String   encodedQueue   = rootProcInst.getJmsQueueName();
	// A root without a JMS queue name cannot send, so this fails naming both the element and its
	// business process.
	if (encodedQueue == null) {
		String msg = Msg.def.get(516,this.toString(),getBusProcElem().getBusProc().toString());
		throw new EpiIllegalStateException(msg);
	}
	// The stored name is encoded; decoding fills jmsQueueNameH and picks the JMS manager to use.
	return(ExecutionDomainsCls.decodeQueueName(encodedQueue,jmsQueueNameH));
}

/**
 * Determines from this procInstElem the priority to be used.<p>
 * The priority is taken from the root proc inst.<p>
 * @return  priority
 */
/*PACKAGE*/ int getPriorityFor()  throws EpiIllegalStateException
{
	ProcInst root     = getRootProcInst();
	int      priority = root.getJmsPriority();
	return(priority);
}

/**
 * Determines from this procInstElem the executionDomain to be used.<p>
 * The execution domain is taken from the root proc inst.<p>
 * @return  execution domain of the root proc inst
 */
/* PACKAGE */ ExecutionDomain getExecutionDomainFor() throws EpiIllegalStateException
{
	ProcInst root     = getRootProcInst();
	return(root.getExecutionDomain());
}

	/**
	 * Callback for when the committer may have been set.
	 */
	protected abstract void committerWasMaybeSet(ThreadFaultInfo tfi);

	protected abstract int getControlCount();

	protected abstract void setControlCount(int newControlCount);

	protected abstract void incrControlCount(int deltaCount);

	/**
	 * @return true if my busProcElem has dynamic instantiation.
	 */
	public boolean isDynamicInstantiation() {
		return getBusProcElem().isDynamicInstantiation();
	}

	InstantiationPolicy getInstantiationPolicy() {
		return getBusProcElem().getInstantiationPolicy();
	}

	/**
	 * Return the step whose out-flows lead to the next steps.
	 * <ul>
     *  <li>Usually it is the <code>Step</code> of this inst.
     *  <li>If the step is an end step, it's the subprocessStep of the parent ProcInst,
     *		repeated upwards as long as that subprocessStep is not iterated.
     *</ul>
	 * @return the out-flow step
	 */
	public Step getOutFlowStep() {
		// For end steps, climbs to the enclosing subprocess steps so that their out-flows are
		// used. It stops at the first iterated subprocess step, since that step repeats instead of
		// flowing on, and it also stops at a ProcInst without a subprocess step. An end step needs
		// a non-null parent here.
		Step step = getStep();
		ProcInst parentProcInst = getParentProcInst();
		while (step.isEndStep()) {
			SubprocessStep subprocessStep = parentProcInst.getSubprocessStep();
			if (subprocessStep == null
					|| subprocessStep.getIterType() != IterationType.noneCN)
				break;
			step = subprocessStep;
			parentProcInst = parentProcInst.getParentProcInst();
		}
		return step;
	}

	/**
	 * Create all next stepInsts given that I'm complete.
	 *
	 * @param createInfo holder containing the creation values and containingStep
	 */
	void createNexts(CreateInfo createInfo) throws DataManagerException, BpmOpFailedException,
			BusProcNotFoundException
	{
		// Unlike getOutFlowStep, iterated subprocess steps do not stop the climb here. It stops at
		// createInfo.containingStep or at the first non-end step. Nothing is created for
		// dynamically instantiated parents or for parents that createInfo excludes.
		Step	  step                        = getStep();
		ProcInst parentProcInst = getParentProcInst();
		if (step.isEndStep()) {
			// Go up until there's something to create.
			while (parentProcInst != null) {
				SubprocessStep subprocessStep;
				// On the first pass the step is an end step, so this only matches when it is the
				// containing step; in that case createNextsGivenOutFlowFromStep then returns at
				// once.
				if (step == createInfo.containingStep
						|| !step.isEndStep()) {
					if (!parentProcInst.isDynamicInstantiation()
							&& createInfo.includes(parentProcInst))
						createNextsGivenOutFlowFromStep(step, parentProcInst, createInfo);
					break;
				}
				subprocessStep = parentProcInst.getSubprocessStep();
				step	  = subprocessStep;
				parentProcInst = parentProcInst.getParentProcInst();
			}
		}
		else
			createNextsGivenOutFlowFromStep(step, parentProcInst, createInfo);
	}

	/**
	 * Creates the StepInst at the target of <code>flow</code> and connects it to this.
	 * Called from <code>createNexts</code>.
	 * @param parentProcInst the parent ProcInst into which the new stepInst will go
	 * @param createInfo the creation values
	 */
	StepInst createAndConnectToStepInst(Flow flow, ProcInst parentProcInst, CreateInfo createInfo)
			throws DataManagerException, BpmOpFailedException, BusProcNotFoundException
	{
		assert getOutFlowStep() == flow.getFromStep(): "Bad flow";
		StepInst stepInst = StepInst.createStepInst(flow.getToStep(), parentProcInst, createInfo);
		connectToStepInst(stepInst);
		return stepInst;
	}

	abstract void connectToStepInst(StepInst stepInst);

	/**
	 * Creates and connects the StepInsts for all out-flows of <code>fromStep</code>,
	 * unless <code>fromStep</code> is the containing step of <code>createInfo</code>.
	 * @param toProcInst the ProcInst in which the new StepInsts are created
	 */
	private void createNextsGivenOutFlowFromStep(Step fromStep, ProcInst toProcInst, CreateInfo createInfo)
			throws DataManagerException, BpmOpFailedException, BusProcNotFoundException
	{
		// The containing step's out-flows are handled by whoever created this element, so they are
		// skipped here to avoid creating the next steps twice.
		if (fromStep == createInfo.containingStep)
			return;
		assert fromStep == getOutFlowStep() : "Bad fromStep.";
		Flow[] flows = fromStep.getOutFlows();
		// An empty out-flow array creates nothing; each flow adds one new StepInst connected to
		// this element.
		for (int f = 0, num = flows.length; f < num; f++)
			createAndConnectToStepInst(flows[f], toProcInst, createInfo);
	}
}
