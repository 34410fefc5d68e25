/*
 * Carries the state shared while process and step instances are created: the parent, root and
 * outermost process instances, the containing step, the creating user and a creation timestamp. In
 * non-dynamic mode it also holds a work stack and lookup maps. doNextStackCreates drains that
 * stack, letting each popped element create its successors with this same object, and then
 * completes pending alarm instances. Newly created objects are recorded per transaction through
 * addNewObj and read back with getNewObjs.
 */
package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.Transaction;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.Factory;
import mellano.epi.util.ImmutableDate;
import mellano.epi.util.StackUnsynch;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.TwoKeyMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/*
 * Used to carry info during creates
 */
class CreateInfo {

	/**
	 * Starts as true; the maps, stack and alarm lists below stay null until
	 * setDynamicInstantiation(false) allocates them.
	 */
	boolean dynamicInstantiation = true;
	TwoKeyMap procInstStepToEndStepIMap;
	TwoKeyMap procInstStepToBeginStepIMap;
	List alarmInsts; // possible AlarmInsts to be created
	List alarmInstParentProcInsts; // corresponding ProcInsts to parents of AlarmInsts

	ProcInst parentProcInst;
	ProcInst outermostProcInst;
	ProcInst rootProcInst;
	Step containingStep;

	StepInst endStepInst;
	StackUnsynch nextStack;
	String createUserName;
	/**
	 * Taken from the TimeManager when this object is constructed.
	 */
	Date creationDate = new ImmutableDate(TimeManagerFactory.get().getCurrentTimeMillis());

	RootCreateInfo rootCreateInfo;
	private String iterSeqNum; // level-specific sequence number, starts at "0"

	/**
	 * Requires a current EpiSessionContext, whose principal becomes createUserName. With a null
	 * parent, rootProcInst stays null.
	 */
	CreateInfo(RootCreateInfo rootCreateInfo, ProcInst parentProcInst) {
		EpiSessionContext session = EpiSessionContext.getCurrentSession();
		createUserName = session.getPrincipalName();
		assert rootCreateInfo != null : "missing RootCreateInfo";
		this.rootCreateInfo = rootCreateInfo;
		this.parentProcInst = parentProcInst;
		if (parentProcInst != null)
			rootProcInst = parentProcInst.getRootProcInst();
		iterSeqNum = "0";
	}

	void setDynamicInstantiation(boolean dynamic) {
		dynamicInstantiation = dynamic;
		// Allocation happens only on the first switch to non-dynamic mode, because a non-null
		// stack means the structures already exist. Switching back to dynamic keeps them.
		if (!dynamic && nextStack == null) {
			procInstStepToBeginStepIMap = new TwoKeyMap();
			procInstStepToEndStepIMap = new TwoKeyMap();
			nextStack = Factory.createStack(80);
			alarmInsts = new ArrayList();
			alarmInstParentProcInsts = new ArrayList();
		}
	}

	String getIterSeqNum() {
		return iterSeqNum;
	}

	void setIterSeqNum(String iterSeqNum) {
		this.iterSeqNum = iterSeqNum;
	}

	static CreateInfo create(ProcInst parent, Step containStep, Focus focus) {
		RootCreateInfo rootCreateInfo = new RootCreateInfo(parent);
		rootCreateInfo.setFocus(focus);
		CreateInfo createInfo = new CreateInfo(rootCreateInfo, parent);
		createInfo.containingStep = containStep;
		return createInfo;
	}

	void doNextStackCreates() throws DataManagerException, BpmOpFailedException, BusProcExprException,
			BusProcNotFoundException {
		if (nextStack != null) {
			// Forced to non-dynamic while draining. The loop runs until the stack is empty, so
			// anything pushed during createNexts is processed too. Alarm instances are completed
			// only after all pending creates.
			dynamicInstantiation = false;
			while (!nextStack.isEmpty()) {
				ProcInstElem elem = (ProcInstElem) nextStack.pop();
				elem.createNexts(this);
			}
			// May have some alarm insts to do:
			AlarmInst.addStepInstsToAlarmInsts(this);
		}
	}

	static void addNewObj(Object obj) {
		EpiSessionContext ses = EpiSessionContext.getCurrentSession();
		Transaction txn = ses.getTransaction();
		// New objects are kept in the transaction-local storage
		Map txnMap = txn.getTransactionLocalStorage();
		List list = (List) txnMap.get(CreateInfo.class);
		// The list is created on first use and keyed by CreateInfo.class, so it lives as long as
		// the transaction's local storage.
		if (list == null) {
			list = new ArrayList();
			txnMap.put(CreateInfo.class, list);
		}
		list.add(obj);
	}

	/**
	 * @return the new objects of the active transaction, or an empty List; never null.
	 */
	static List getNewObjs() {
		Transaction xa = EpiSessionContext.getCurrentSession().getTransaction();
		// An inactive transaction yields EMPTY_LIST even if objects were stored earlier.
		if (xa.isActive()) {
			Map txnMap = xa.getTransactionLocalStorage();
			List list = (List) txnMap.get(CreateInfo.class);
			if (list == null) {
				return Collections.EMPTY_LIST;
			}
			return list;
		}
		return Collections.EMPTY_LIST;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("(");
		buf.append((this.getClass()).getName());
		buf.append("  OutermostProcInst: [");
		buf.append(outermostProcInst);
		buf.append("]");
		buf.append("  CreateUserName: ");
		buf.append(createUserName);
		buf.append("  CreationDate: ");
		buf.append(creationDate);
		buf.append("  CreationDate: ");
		buf.append(creationDate);
		buf.append("  RootProcInst: [");
		buf.append(rootProcInst);
		buf.append("]");
		buf.append("  ContainingStep: [");
		buf.append(containingStep);
		buf.append("]");
		buf.append("  EndStepInst: [");
		buf.append(endStepInst);
		buf.append("]");
		buf.append("  RootCreateInfo: [");
		buf.append(rootCreateInfo);
		buf.append("]");
		buf.append("  IterSeqNum: ");
		buf.append(iterSeqNum);
		buf.append(")");
		return buf.toString();
	}

	/**
	 * True only for a SubprocessStep whose context map has a non-empty entry map. Any other step,
	 * or a null context map, gives false.
	 */
	boolean isMappingChildEnrty() {
		if (!(containingStep instanceof SubprocessStep))
			return false;
		SubprocessContextMap subprocMap = ((SubprocessStep) containingStep).getSubprocContextMap();
		if (subprocMap != null) {
			ContextMapping[] inputMap = subprocMap.getEntryMap();
			return inputMap != null && inputMap.length > 0;
		}
		return false;
	}

	/**
	 * Tells whether the parent ProcInst is the given ProcInst or one of its ancestors.
	 * Always true when there is no parent ProcInst.
	 * @param otherProcInst
	 * @return boolean
	 */
	boolean includes(ProcInst otherProcInst) {
		if (this.parentProcInst == null)
			return true;
		// The walk starts at otherProcInst itself, so it matches when otherProcInst is the parent.
		// Instances are compared by identity (==), not equals.
		ProcInst inst = otherProcInst;
		while (inst != null) {
			if (inst == this.parentProcInst)
				return true;
			inst = inst.getParentProcInst();
		}
		return false;
	}

}
