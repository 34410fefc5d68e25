/*
 * Defines a persisted link between a prerequisite step instance and a dependent step instance, and
 * the rules for creating, evaluating and removing it. The static create methods check their inputs
 * and can run a loop check over the dependents graph. They then build the object through the data
 * manager, attach it to both step instances and update the dependent's counters through
 * LockPolicy.sgl. When the prerequisite reaches the trigger status, evalIsReadyIntern sets a
 * stored ready flag, which isReady reads back. Removal runs doRemoveIntern, then removePreCommit,
 * then commitBegin, then remove, and may end with makeDepAvailOrFin. rootStatusChanged adjusts
 * links whose two step instances sit under different roots.
 */
package mellano.bpm;

import mellano.bpm.event.AvailableReason;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.Persistent;
import mellano.epi.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Dependency implements Persistent, BpmLockable,
		HasId {

	private static final Log log = LogManagerCls.findLog(Dependency.class);

	/**
	 * Every trace call below writes here, and only when both Tracer.allowTracingCN and
	 * canLogVerbose are true.
	 */
	private static Log tracerLog = LogManagerFactory.get().find("mellano.bpm.Dependency");

	public static final String atch$Dependency$PrimaryKey = "Id";

	/**
	 * Handle to the ReadyAtr attribute, looked up once when the class is initialised.
	 */
	static final Attribute isReadyAtrCN = Attribute.requireAttribute(Dependency.class, "ReadyAtr");

	// The registered subclasses, indexed by rank
	private static Class[] subclassAr = null;
	/**
	 * Replaces the whole registry; getClass dereferences the array directly, so it must be set
	 * before any lookup by rank.
	 */
	static void setSubclassAr(Class[] ar) { subclassAr = ar; }
	static Class[] getSubclassAr(){ return subclassAr;}
	
	protected Dependency() {
	}

	//Check for loops in the dependencies.
	private static void doDependencyLoopCheck(Set set, StepInst prereqStepInst, StepInst overallDepStepInst, StepInst stepInst) {
		// Depth-first walk from the new dependent along existing dependents; reaching the
		// prerequisite means the new link would close a cycle. Example: new link A→B, existing B→C
		// and C→A; the walk visits B, C, then A, which equals the prerequisite, so message 403 is
		// thrown.
		if ( stepInst == prereqStepInst ) {
			throw new EpiIllegalArgumentException(Msg.def.get(403, prereqStepInst.getIdForLogging(), overallDepStepInst.getIdForLogging()));
		}

		// The root is read before the early return because it is the lock owner for every
		// dependency in the loop.
		ProcInst rootProcInst = stepInst.getRootProcInst();
		if ( ! stepInst.getHasDependents() ) {
			return;
		}

		List deps = stepInst.getDependents();

		int numD = deps.size();
		for (int d = 0; d < numD; ++d) {
			Dependency dep = (Dependency) deps.get(d);

			// Each dependency is locked against the current step's root, then the dependent's root
			// against the dependency, so locks build up along every path the walk takes.
			LockerFactory.get().lock(rootProcInst, dep, MultiLockReason.dependencyCN);

			StepInst depStepInst = dep.getDependentStepInst();
			ProcInst depRootProcInst = depStepInst.getRootProcInst();

			LockerFactory.get().lock(dep, depRootProcInst, MultiLockReason.dependencyCN);

			// add returns false for a step instance already visited, so each is expanded once and
			// existing cycles that avoid the prerequisite cannot recurse forever.
			if ( set.add(depStepInst) ) {
				doDependencyLoopCheck(set, prereqStepInst, overallDepStepInst, depStepInst);
			}
		}
	}
	
	/**
	 * An empty slot and a rank past the end are treated alike: both throw with the full registry
	 * listed in the message.
	 */
	public static Class getClass(int rank)
	{
		Class retval = null;
		if ( rank < subclassAr.length ) {
			retval = subclassAr[rank];
		}
		if ( retval == null ) {
			String m = Msg.def.get(331, ""+rank, classArrayToString(subclassAr));
			
			throw new EpiIllegalStateException(m);
		}
		return retval;
	}
	
	/**
	 * Lists only non-null entries as index=name, so gaps keep their true ranks; e.g. {null, x.A,
	 * x.B} gives "{1=x.A, 2=x.B}", and an all-null array gives "{}".
	 */
	static String classArrayToString(Class[] classArray){
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		boolean didAdd = false;
		for(int i=0; i<classArray.length; i++){
			Class cls = classArray[i];
			if ( cls != null ) {
				if ( didAdd ) {
					buf.append(", ");
				}
				didAdd = true;
				buf.append(i);
				buf.append("=");
				buf.append(cls.getName());
			}
		}
		buf.append("}");
		return buf.toString();
	}
	
	/**
	 * The rank is the index of the given class's direct superclass, matching the assertion in
	 * create that checks the created object's superclass against the same registry.
	 */
	static int getClassRank(Class parcls){
		parcls = parcls.getSuperclass();
		int retval = ArrayUtil.indexOf(subclassAr, parcls);
		if ( retval < 0 ) {
			throw new EpiIllegalArgumentException(Msg.def.get(404, parcls.getName()));
		}
		return retval;
	}	
	
	
	/**
	 * Uses Dependency.class as the class handed to the data manager, and goes through the same
	 * path as subclass callers of createUtil.
	 */
	public static Dependency create(String id,
			StepInst prereqStepInst, StepInst depStepInst,
			StepInstStatus prereqTriggerStatus,
			boolean sufficesByItself, DependencyCheck check)
	throws BpmOpFailedException {
		return Dependency.createUtil(Dependency.class,id,prereqStepInst,depStepInst,
				prereqTriggerStatus,sufficesByItself, check);
	}
	
	protected static Dependency createUtil(Class dependencySubclass, String id,
			StepInst prereqStepInst, StepInst depStepInst,
			StepInstStatus prereqTriggerStatus,
			boolean sufficesByItself, DependencyCheck check)
			throws BpmOpFailedException {

		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logBefore(tracerLog, Dependency.class.getName(), "createUtil", null, 
					new Object[]{dependencySubclass, id, prereqStepInst, depStepInst, prereqTriggerStatus, new Boolean (sufficesByItself), check});
		}
		// Passing true always fails with message 405, before any other checking or creation.
		if (sufficesByItself) {
			//This feature is not supported
			throw new EpiIllegalArgumentException(Msg.def.get(405, prereqStepInst.toString(), depStepInst.toString()));
		}

		DependencyCreateInfo depInfo = new DependencyCreateInfo();
		depInfo.dependencySubclass = dependencySubclass;
		depInfo.id = id;
		depInfo.prereqStatus = prereqTriggerStatus;
		// Dependencies made here always target the available state, never finished.
		depInfo.dependentStatus = StepInstStatus.availableCN;
		Dependency dependency =  create(prereqStepInst, depStepInst, depInfo);
		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logAfter(tracerLog, Dependency.class.getName(), "createUtil", null, dependency);
		}
		return dependency;
	}

	public static Dependency create(final StepInst prereqStepInst, StepInst depStepInst, DependencyCreateInfo depInfo)
			throws BpmOpFailedException {
		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logBefore(tracerLog, Dependency.class.getName(), "create", null, 
					new Object[]{prereqStepInst, depStepInst, depInfo});
		}

		// Checks run in this order and each throws before anything is created: both steps
		// volatile, dependent status available or finished, the lock policy's status rule, then
		// neither step instance transient.
		if (!prereqStepInst.getStep().isVolatile()) {
			throw new EpiIllegalArgumentException(Msg.def.get(540, prereqStepInst.toString()));
		}
		if (!depStepInst.getStep().isVolatile()) {
			throw new EpiIllegalArgumentException(Msg.def.get(540, depStepInst.toString()));
		}
		if (depInfo.dependentStatus != StepInstStatus.availableCN
				&& depInfo.dependentStatus != StepInstStatus.finishedCN) {
			throw new EpiIllegalArgumentException(Msg.def.get(327));
		}
		if (LockPolicy.sgl.isBadStatusForDependency(depInfo)) {
			throw new EpiIllegalArgumentException(Msg.def.get(329));
		}
		if (prereqStepInst.isTransient()) {
			throw new EpiIllegalArgumentException(Msg.def.get(330, prereqStepInst.toString()));
		}
		if (depStepInst.isTransient()) {
			throw new EpiIllegalArgumentException(Msg.def.get(330, depStepInst.toString()));
		}
		
		// These only run with assertions enabled; the caller is expected to hold locks on both
		// step instances already.
		assert prereqStepInst.checkIsLocked();
		assert depStepInst.checkIsLocked();

		ProcInst prereqRootProcInst = prereqStepInst.getRootProcInst();
		ProcInst depRootProcInst = prereqStepInst.getRootProcInst();

		// The loop walk runs only for the dependency-loop validation value; it starts at the
		// dependent, with the dependent as the first step inspected, and a fresh visited set each
		// time.
		switch(depInfo.validation.getValue()){
		case DependencyCheck.dependencyLoopEnumValCN:
			//Check each time to avoid creating self loops
			doDependencyLoopCheck(new HashSet(53),prereqStepInst,depStepInst, depStepInst);
			break;
		default:
		// No checking
		}

		// Both roots must be workable; this comes after the loop check, whose locks are therefore
		// already held.
		LockPolicy.sgl.requireRootStatus(prereqStepInst, RootProcInstStatus.workableCN);
		LockPolicy.sgl.requireRootStatus(depStepInst, RootProcInstStatus.workableCN);

		IdGenerator idGen = null;
		String id = depInfo.id;
		// With no supplied id, one is generated from the two step instances and checked with
		// checkId before use.
		if (id == null) {
			idGen = IdGeneratorFactory.get();
			id = idGen.getDependencyId(prereqStepInst, depStepInst);
			
			ProcInstElem.checkId(id, idGen);			
		}

		try {

			// Any DataManagerException from here to the end is rethrown as BpmOpFailed with
			// message 394 and depInfo.id, which is null when the id was generated.
			Dependency retval = (Dependency) DataManagerFactory.get().create(depInfo.dependencySubclass, id);
			// The created object's direct superclass must be a registered entry, the same rule
			// getClassRank applies.
			assert ArrayUtil.indexOf(subclassAr, retval.getClass().getSuperclass()) >= 0 : 
				Msg.def.get(349 ,
						retval.getClass().getName(),Dependency.class.getName());		
			
			//initialisable fields that are readonly should be written to
			//here rather than in create as actual subclasses might not support 
			//the attributes
			try{
				// If one setter throws ReadOnlyAttributeException, the setters after it, including
				// the ready-flag reset, are skipped.
				retval.setPrereqStepInst(prereqStepInst);
				retval.setDependentStepInst(depStepInst);
				retval.setPrereqTriggerStatus(depInfo.prereqStatus);
				retval.setDependentStatus(depInfo.dependentStatus);
				retval.setReadyAtr(false);
			}catch(ReadOnlyAttributeException e)
			{/*Do nothing*/}

			// A prerequisite with no dependents gets a one-element list and its flag raised; this
			// flag is what both this branch and the loop walk test first.
			if ( prereqStepInst.getHasDependents() ) {
				prereqStepInst.addDependents(retval);
			} else {
				List deps = Collections.singletonList(retval);
				prereqStepInst.setDependents(deps);
				prereqStepInst.setHasDependents(true);
			}
			depStepInst.addPrereqs(retval);

			// The prerequisite is held to a status earlier than the trigger status, so the trigger
			// can still be reached.
			LockPolicy.sgl.constrainDepStatusEarlierThan(prereqStepInst, depInfo.prereqStatus);

			// An available-type link keeps the dependent at dependencyUnsatisfied or earlier.
			// Under an OR policy the OR count grows but pending is set to 1, so two OR
			// prerequisites still leave one pending; otherwise pending grows by one per link.
			if ( depInfo.dependentStatus == StepInstStatus.availableCN ) {
				LockPolicy.sgl.constrainDepStatusEqualsOrEarlierThan(depStepInst, StepInstStatus.dependencyUnsatisfiedCN);

				if ( LockPolicy.sgl.isOrDependency(depStepInst) ) {

					LockPolicy.sgl.incrNumOrPrereqs(depStepInst);

					depStepInst.setNumPendingPrereqs(1);

				} else {
					FinishInfo finishInfo = new FinishInfo();
					LockPolicy.sgl.incrNumPendingPrereqs(depStepInst, finishInfo, 1);
				}
			} else {
				// A finished-type link instead caps the dependent at returnPending and adds one to
				// its control count.
				LockPolicy.sgl.constrainDepStatusEqualsOrEarlierThan(depStepInst, StepInstStatus.returnPendingCN);
				LockPolicy.sgl.incrControlCount(depStepInst, 1);
			}
			// Subclass hook, run only after the link is fully wired into both step instances.
			retval.init();
			if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
				Tracer.logAfter(tracerLog, Dependency.class.getName(), "create", null, retval);
			}
			return retval;

		} catch (DataManagerException e) {
			throw ExceptionFactory.createBpmOpFailed(Msg.def.get(394), e, depInfo.id);
		}
	}

	/**
	 * A data manager failure and an absent row both become DependencyNotFoundException; only the
	 * first carries a cause.
	 */
	static Dependency getDependency(String dependencyId) throws DependencyNotFoundException {
		Dependency retval = null;
		try {
			
			retval = (Dependency) DataManagerFactory.get().queryByPrimaryKey(Dependency.class,dependencyId);
			
		} catch (DataManagerException e) {
			throw new DependencyNotFoundException(dependencyId,e);
		}

		if (retval == null) {
			throw new DependencyNotFoundException(dependencyId, null);
		}
		return retval;
	}

	public abstract String getId();

	public abstract void setId(String depId)throws ReadOnlyAttributeException;

	public abstract StepInst getPrereqStepInst();

	protected abstract void setPrereqStepInst(StepInst value)throws ReadOnlyAttributeException;

	protected abstract String getPrereqStepInstKey();

	protected abstract void setPrereqStepInstKey(String value)throws ReadOnlyAttributeException;

	public abstract StepInst getDependentStepInst();

	protected abstract void setDependentStepInst(StepInst value)throws ReadOnlyAttributeException;

	protected abstract String getDependentStepInstKey();

	protected abstract void setDependentStepInstKey(String value)throws ReadOnlyAttributeException;
	
	/**
	 * Returns true only when the caller must do more processing, which happens when the new status
	 * is not workable. Links within one root are left unchanged and return false.
	 */
	boolean rootStatusChanged(RootProcInstStatus newStatus, boolean wasSuspendendWithIgnore, FinishInfo finishInfo)
	throws BpmOpFailedException, BusProcExprException, BusProcNotFoundException {

		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logBefore(tracerLog, Dependency.class.getName(), "rootStatusChanged", this, 
					new Object[]{newStatus, new Boolean(wasSuspendendWithIgnore), finishInfo});
		}
		boolean needsMoreProcessing = false;

		StepInst depStepInst = getDependentStepInst();
		StepInst prereqStepInst = getPrereqStepInst();
		if ( depStepInst.getRootProcInst() == prereqStepInst.getRootProcInst() ) {
			// Both step insts share the root procInst, so the dependency is left unchanged.
			boolean result = needsMoreProcessing;
			if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
				Tracer.logAfter(tracerLog, Dependency.class.getName(), "rootStatusChanged", null, result);
			}
			return result;
		}

		if (newStatus == RootProcInstStatus.workableCN) {

			// On return to workable, counters are restored only if the root was suspended with
			// ignore, in the same way create set them: OR sets pending to 1, otherwise pending
			// plus one, and finished-type adds control count.
			if (!wasSuspendendWithIgnore){
				//Nothing to do, the dependency was never left unprocessed
			}else{
				StepInstStatus depStatus = getDependentStatus();
				if (depStatus == StepInstStatus.availableCN) {

					if ( LockPolicy.sgl.isOrDependency(depStepInst) ) {
						depStepInst.setNumPendingPrereqs(1);
					}
					else{
						LockPolicy.sgl.incrNumPendingPrereqs(depStepInst, finishInfo,1);
					}

				}else{
					assert( depStatus == StepInstStatus.finishedCN ) : "unhandled status";

					LockPolicy.sgl.incrControlCount(depStepInst, 1);
				}
			}
		}else{	
			// Any non-workable status makes the dependent ignore this link.
			LockPolicy.sgl.depIgnore(this,depStepInst,finishInfo);	
			needsMoreProcessing = true;
		}
		boolean result = needsMoreProcessing;
		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logAfter(tracerLog, Dependency.class.getName(), "rootStatusChanged", null, result);
		}
		return result;
	}
	
	public abstract StepInstStatus getPrereqTriggerStatus();
	protected abstract void setPrereqTriggerStatus(StepInstStatus value)throws ReadOnlyAttributeException;

	public abstract StepInstStatus getDependentStatus();
	protected abstract void setDependentStatus(StepInstStatus value)throws ReadOnlyAttributeException;

	/**
	 * Ready only when the prerequisite's status equals the trigger status exactly and evalIsReady
	 * agrees; e.g. trigger finished and status finished gives true and stores the flag, while any
	 * other status returns false and leaves the flag unchanged.
	 */
	boolean evalIsReadyIntern(StepInstStatus prereqStatus)  {
		if ( getPrereqTriggerStatus() == prereqStatus ) {
			if ( this.evalIsReady() ) {
				setReadyAtr(true);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Overridable check; this base version only asserts the lock and accepts.
	 */
	public boolean evalIsReady(){
		
		assert this.checkIsLocked();
		
		return true;
	}
	
	protected abstract boolean isReadyAtr();	
	protected abstract void setReadyAtr(boolean bValue);

	/**
	 * Reads the stored flag only; nothing is re-evaluated here.
	 */
	public boolean isReady(){
		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logBefore(tracerLog, Dependency.class.getName(), "isReady", this, new Object[0]);
		}
		assert this.checkIsLocked();
		boolean readyAtr = isReadyAtr();
		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logAfter(tracerLog, Dependency.class.getName(), "isReady", null, readyAtr);
		}
		return readyAtr;
	}

	public void makeUnready(){
		assert this.checkIsLocked();
		setReadyAtr(false);
	}

	/**
	 * The labelled block lets each "break statusCheck" skip the status handling entirely. The
	 * method returns true only for an available-type link when reallyCallMakeAvail is false,
	 * leaving the make-available step to the caller.
	 */
	boolean makeDepAvailOrFin(boolean reallyCallMakeAvail, FinishInfo finishInfo)
	throws BusProcExprException, BpmOpFailedException, BusProcNotFoundException {
		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logBefore(tracerLog, Dependency.class.getName(), "makeDepAvailOrFin", this, 
					new Object[]{new Boolean(reallyCallMakeAvail), finishInfo});
		}
		boolean callerMustDoMakeAvail = false;

		StepInst depStepInst = getDependentStepInst();
		RootProcInstStatus depRootStatus = depStepInst.getRootStatus();

		try{
			statusCheck: {
				switch(depRootStatus.value){
				case RootProcInstStatus.workableEnumValCN:
					break;

				// With an optimistic policy the plain break falls through to normal handling,
				// exactly as for workable.
				case RootProcInstStatus.suspendedEnumValCN:
					// Unless the lock policy is optimistic, the step is made available or finished on resume
					if(!LockPolicy.sgl.isOptimistic()){
						StepInstStatus depStat = getDependentStatus();
						if (depStat == StepInstStatus.availableCN) {
							depStepInst.setDoMakeAvailOnResume(true);
						} else {
							assert depStat == StepInstStatus.finishedCN : "Illegal StepInst Status";

							depStepInst.setDoFinishOnResume(true);
						}
						break statusCheck;
					}
					break;

				// Closed or cancelled roots get no change to the dependent.
				case RootProcInstStatus.closedEnumValCN:
				case RootProcInstStatus.cancelledEnumValCN:
					break statusCheck;

				default:
					assert false : "unexpected root procInst status: " + depRootStatus;
					break statusCheck;
				}

				StepInstStatus depStat = getDependentStatus();

				if (depStat == StepInstStatus.availableCN) {

					if (reallyCallMakeAvail) {
						// The step is made available at once, with dependencyRemovedCN as the
						// reason recorded.
						StepInst.makeAvailIntern(Collections.singletonList(depStepInst), null, null, AvailableReason.dependencyRemovedCN,finishInfo);
						callerMustDoMakeAvail = false;
					} else {
						callerMustDoMakeAvail = true;
					}
				} else {
					// A finished-type dependent is finished only when it waits in returnPending
					// with no remaining control count.
					if ( depStepInst.getStatusIntern() == StepInstStatus.returnPendingCN ) {
						if ( depStepInst.getControlCount() == 0 ) {
							depStepInst.finishIntern(null, null);
						}
					}
					assert depStat == StepInstStatus.finishedCN : "Illegal StepInst Status";
				}
			}

		}catch(DataManagerException ex){
			// Data manager failures here become BpmOpFailed with message 594 and the dependent
			// step's id.
			String msg = Msg.def.get(594);
			throw ExceptionFactory.createBpmOpFailed(msg, ex,depStepInst.getId());

		}
		boolean result =  callerMustDoMakeAvail;
		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logAfter(tracerLog, Dependency.class.getName(), "makeDepAvailOrFin", null, result);
		}
		return result;
	}
	/**
	 * Returns a new list keeping, in order, only links whose two step instances have different
	 * roots; the input is not changed and an empty input gives an empty list.
	 */
	static List omitSameRootProcInstDeps(List deps){

		List prunedList = new ArrayList();
		for(int d=0; d<deps.size();d++){
			Dependency dep = (Dependency)deps.get(d);
			if(dep.getDependentStepInst().getRootProcInst() != dep.getPrereqStepInst().getRootProcInst())prunedList.add(dep);
		}
		return prunedList;

	}
	/* removePreCommit for this dependency - this is a multiroot op
	 */
	boolean removePreCommit(boolean isPrereqDestroyed,boolean isDepDestroyed,FinishInfo finishInfo)
	throws BusProcExprException, BpmOpFailedException, BusProcNotFoundException {

		// Unlinks this dependency from every step instance that survives. Returns true when
		// depIgnore was applied, meaning the dependent must later be made available or finished.
		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logBefore(tracerLog, Dependency.class.getName(), "removePreCommit", this,
					new Object[]{new Boolean(isPrereqDestroyed), new Boolean(isDepDestroyed), finishInfo});
		}
		boolean needsMoreProcessing = false;
		assert this.checkIsLocked();
		// Only roots of surviving step instances are collected, and all of them are locked in one
		// call.
		List lockList = new ArrayList(2); 
		StepInst prereqStepInst = getPrereqStepInst();
		StepInst depStepInst = null;

		// lock the root procInsts of the step insts that are not destroyed
		if ( ! isPrereqDestroyed ) {
			lockList.add(prereqStepInst.getRootProcInst());		
		}    
		if ( ! isDepDestroyed ) {
			depStepInst = getDependentStepInst();
			lockList.add(depStepInst.getRootProcInst());
		}   
		
		LockerFactory.get().lockCollection(this, lockList, MultiLockReason.dependencyCN);    

		if ( ! isPrereqDestroyed ) {
			prereqStepInst.removeDependents(this);
			// The hasDependents flag has to be set to false only here if we are sure that there
			// is only this dependency on this StepInst.
			if ( LockPolicy.sgl.canSetHasDependentForDepRemove(prereqStepInst)){
				prereqStepInst.setHasDependents(false);
			}
		}
		if ( ! isDepDestroyed ) {
			depStepInst.removePrereqs(this);

			// The prerequisite's root is read even when the prerequisite is destroyed, since its
			// suspend state decides whether to ignore.
			ProcInst rootProcInst = prereqStepInst.getRootProcInst();
			RootProcInstStatus prereqRootStatus = rootProcInst.getRootStatus();
			RootProcInstStatus depRootStatus = depStepInst.getRootStatus();
			// Ignore is skipped when a different prerequisite root is suspending or suspended and
			// was suspended with ignore, and also when the dependent's root is cancelling,
			// cancelled, closing or closed.
			if ((! ((prereqRootStatus == RootProcInstStatus.suspendedCN || prereqRootStatus == RootProcInstStatus.suspendingCN)
					&& rootProcInst != depStepInst.getRootProcInst() 
					&& rootProcInst.getWasSuspendendWithIgn()))&&
					depRootStatus != RootProcInstStatus.cancellingCN && 
					depRootStatus != RootProcInstStatus.cancelledCN &&
					depRootStatus != RootProcInstStatus.closingCN && 
					depRootStatus != RootProcInstStatus.closedCN) {
				LockPolicy.sgl.depIgnore(this,depStepInst,finishInfo);
				needsMoreProcessing = true;
			}
		}    

		// The policy is told of the removal in every case, after both sides are unlinked.
		LockPolicy.sgl.depRemove(this);
		boolean result = needsMoreProcessing;
		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logAfter(tracerLog, Dependency.class.getName(), "removePreCommit", null, result);
		}
		return result;
	}

	/**
	 * Removes a link whose two step instances both survive; a missing business process is reported
	 * as BpmOpFailed with message 594.
	 */
	public void doRemove() throws BusProcExprException, BpmOpFailedException {

		try{
			doRemoveIntern(false,false);

		}catch(BusProcNotFoundException ex){
			throw ExceptionFactory.createBpmOpFailed(Msg.def.get(594), ex);
		}
	}

	void doRemoveIntern(boolean isPrereqDestroyed,boolean isDepDestroyed)
	throws BusProcExprException, BpmOpFailedException, BusProcNotFoundException {


		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			Tracer.logBefore(tracerLog, Dependency.class.getName(), "doRemoveIntern", this,
					new Object[]{new Boolean (isPrereqDestroyed), new Boolean (isDepDestroyed)});
		}

		// A single FinishInfo is shared by the pre-commit step and the later make-available or
		// finish call.
		FinishInfo finishInfo = new FinishInfo();
		StepInst depSI =  this.getDependentStepInst();
		boolean doAvailOrFin = removePreCommit(isPrereqDestroyed,isDepDestroyed, finishInfo);   
		// Order matters: unlink and lock first, then begin the commit on the dependent, then
		// delete, and only then change the dependent's status.
		LockPolicy.sgl.commitBegin(depSI, CommitReason.removeAvailDependencyCN);
		this.remove();
		// We must "make available" if this step was in [available, ignoring deps] before removing 
		if (doAvailOrFin) {
			// Passing true makes the method do the make-available itself instead of handing it
			// back to the caller.
			makeDepAvailOrFin(true, finishInfo); // makes it available or finishes it
		}
		// noResult is always null, so tracing always takes the void branch.
		Object noResult = null;
		if ( Tracer.allowTracingCN && tracerLog.canLogVerbose() ) {
			if ( noResult == null ) {
				Tracer.logAfterVoid(tracerLog, Dependency.class.getName(), "doRemoveIntern", null);
			} else {
				Tracer.logAfter(tracerLog, Dependency.class.getName(), "doRemoveIntern", null, noResult);
			}
		}
	}

	public String toString(){
		return Dependency.toStringImpl(this);
	}

	/**
	 * Produces the runtime class name with the id in brackets, e.g. "x.SomeDep[D1]".
	 */
	public static String toStringImpl(Dependency obj) {
		StringBuffer retval = new StringBuffer();
		retval.append(obj.getClass().getName());
		retval.append("[");
		retval.append(obj.getId());
		retval.append("]");
		return retval.toString();
	}

	/**
	 * Returns true so it can sit inside assert statements; any failure has to come from the locker
	 * call itself.
	 */
	boolean checkIsLocked()
	{
		LockerFactory.get().checkIsLocked(this);
		return true;
	}

	public String getIdForLogging() {
		return this.getId();
	}

  /**
   * Empty by default; create calls it as its last step before returning.
   */
  public void init() {}

}
