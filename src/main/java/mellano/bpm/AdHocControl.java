package mellano.bpm;

import mellano.bpm.event.AvailableReason;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Attribute;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An adHoc-control element.
 * 
 */
public abstract class AdHocControl extends SubprocessStepInst
{
	/**
	 * Every method checks Tracer.allowTracingCN and canLogVerbose before building trace arguments,
	 * so no argument array is allocated when verbose logging is off.
	 */
	private static Log _autoLogTracer_log =
		LogManagerFactory.get().find("mellano.bpm.AdHocControl");

	/**
	 * Attribute version of the AllowCreate attribute
	 */
	static final Attribute allowCreateAtrCN =
		Attribute.requireAttribute(
			AdHocControl.class,
			"AllowCreate");

	protected AdHocControl()
	{
	}

	/**
	 * Zero or less: adHoc creation is not allowed,
	 * Any positive number: adHoc creation is allowed
	 */
	protected abstract int getAllowCreate();

	/**
	 * partner routine to getAllowCreate
	 */
	protected abstract void setAllowCreate(int level);

	/**
	 * Changes allowCreate by the given delta
	 */
	protected abstract void incrAllowCreate(int delta);

	@Override
	public void init()
	{
		// Super is initialized first so the parent process instance is available when this control
		// registers itself below.
		super.init();

		// task: initialize allowCreate field to -1 so that
		// we don't carry over the previous state
		setAllowCreate(-1);

		// task: add this new object to procinst's list of AdHocControls
		ProcInst procInst = getParentProcInst();
		// Registering with the process instance lets it find every adHoc control it holds.
		procInst.addAdHocControls(this);
	}

	/**
	* Create an adHoc instance.
	* param adHocCreateInfo
	* Info about the adHoc instance.
	* return
	* The process instance that was created.
	* throws BpmOpFailedException
	* If not called on an adHoc control element, or if the reference process is somehow bad.
	* 
	 */
	public ProcInst createAdHoc(AdHocCreateInfo adHocCreateInfo)
		throws BpmOpFailedException
	{
		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.AdHocControl", "createAdHoc", this,
				new Object[]{adHocCreateInfo});
		}

		SubprocessStep subStep = getSubprocessStep();
		// Only a control whose catcher type is "other" may create adHoc instances; every other
		// catcher type is rejected before any lock or state change.
		if (subStep.getCatcherType() != CatcherType.otherCN)
		{
			throw new EpiIllegalArgumentException(
				Msg.def.get(
					318,
					"" + this,
					"" + subStep.getCatcherType()));
		}

		// The root process instance must be workable before a child is created; this check runs
		// before createAdHocInternal changes any count.
		LockPolicy.sgl.requireRootStatus(this, RootProcInstStatus.workableCN);
		ProcInst procInst = createAdHocInternal(null, adHocCreateInfo);

		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logAfter(_autoLogTracer_log, "mellano.bpm.AdHocControl", "createAdHoc", null, procInst);
		}
		return procInst;
	}

	/**
	* Prevent further adHoc creation on this control.
	* If there are no other known adHocs, finish the adHocControl.
	* throws BpmOpFailedException
	* If not called on an adHoc control element, or, if called on an adHoc control that no
	* longer exists.
	* 
	 */
	public void preventAdHocCreation()
		throws BpmOpFailedException
	{
		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.AdHocControl", "preventAdHocCreation", this,
				new Object[0]);
		}

		// A single-element list lets the single control share the collection path, including its
		// commit and finish handling.
		List adHocControls = Collections.singletonList(this);
		preventAdHocCreationOnCol(this, adHocControls);

		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logAfterVoid(_autoLogTracer_log, "mellano.bpm.AdHocControl", "preventAdHocCreation", null);
		}
	}

	/**
	* Prevents adHoc creation on all the controls in the collection.
	*  
	 */
	static void preventAdHocCreationOnCol( ProcInstElem instElem ,  Collection adHocControls)
		throws BpmOpFailedException
	{
		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.AdHocControl", "preventAdHocCreationOnCol", null,
				new Object[]{instElem, adHocControls});
		}

		// Holds the control being worked on so the failure message can name it; it is reset to
		// null after each control so the message never names one that finished.
		AdHocControl adHocCon = null;

		try
		{
			FinishInfo finishInfo = new FinishInfo();

			for (Iterator iter = adHocControls.iterator(); iter.hasNext();)
			{
				adHocCon = (AdHocControl) iter.next();

				LockPolicy.sgl.preventAdHocCreation(adHocCon, finishInfo);
				adHocCon = null;
			}

			// A commit is needed only when some control reported outstanding work; with none,
			// everything stays in the current transaction.
			boolean commit = finishInfo.needTxn;
			if (commit)
			{
				// task: if there is at least one outstanding adHoc instance,
				// commit the current transaction and start a new one

				LockPolicy.sgl.commitBegin(
					instElem,
					CommitReason.readPostDecrAllowAdHocCreationCN);
			}

			// The second pass runs after the possible commit, so it reads counts that already
			// reflect the first pass.
			for (Iterator iter = adHocControls.iterator(); iter.hasNext();)
			{
				adHocCon = (AdHocControl) iter.next();

				int allowCreate = adHocCon.getAllowCreate();
				int controlCount = adHocCon.getControlCount();

				// allowCreate is expected to be at most 1 here, so it is 0 only after creation was
				// prevented.
				assert controlCount >= 0 : "control count went below zero";
				assert allowCreate <= 1 : "allow adHoc create went above 1";

				// A control finishes only when creation is prevented and no adHoc children remain;
				// a control with children still running stays open.
				if ((allowCreate == 0) && (controlCount == 0))
				{
					adHocCon.finishIntern(null, null);
				}
				adHocCon = null;
			}
		}
		catch (Exception e)
		{
			throw ExceptionFactory.createBpmOpFailed(
				Msg.def.get(
					295,
					"" + adHocCon),
				e);
		}

		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logAfterVoid(_autoLogTracer_log, "mellano.bpm.AdHocControl", "preventAdHocCreationOnCol", null);
		}
	}

	/**
	 * Prevents adHoc creation on the adHoc controls that are
	 * prior steps of the next steps of the given step
	 * @param stepInst The step instance whose next steps are examined
	 * @exception BpmOpFailedException
	 */
	public static void preventAdHocCreationOnPriorsOfNexts(StepInst stepInst)
		throws BpmOpFailedException
	{
		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.AdHocControl", "preventAdHocCreationOnPriorsOfNexts",
				null, new Object[]{stepInst});
		}

		// A set, so a control reached through several flows is processed only once.
		Set adHocControls = new HashSet();


		Set adHocSteps = new HashSet(); // adHoc steps whose controls must be queried

		try
		{
			List nexts = null;
			// Next step instances are read only when already determined; otherwise nexts stays
			// null and every adHoc prior is resolved later by step.
			if (stepInst.isDetermined(StepInst.nextSimpleAtrCN))
			    nexts = stepInst.getNextStepInsts();

			Step step = stepInst.getStep();
			Flow[] outs = step.getOutFlows();

			// For each outgoing flow, the other incoming flows of its target are examined to find
			// adHoc steps that join the same next step.
			for (int o = 0, numO = outs.length; o < numO; o++)
			{
				Step nxt = outs[o].getToStep();

				Flow[] incs = nxt.getInFlows();
				for (int i = 0, numI = incs.length; i < numI; i++)
				{
					Step prior = incs[i].getFromStep();

					if (prior.getIterType() == IterationType.adHocCN)
					{
						// prior is a throw->catch adHoc step
						if (nexts == null)
						{
							// no next step insts: noone to check for predecessors,
							// so just add the adhoc step to adHocSteps
							// required later
							adHocSteps.add(prior);
							// Without known next instances, a specific prior instance cannot be
							// picked, so the step is looked up by neighbors afterwards.
							continue;
						}

						StepInst nextStepInst =
							StepInst.getStepInstForStepFromList(nxt, nexts);
						
						
					
						if (nextStepInst == null)
						{
							// no step instance for the next step,
							// so just add the adhoc step to adHocSteps
							// required later
							adHocSteps.add(prior);
							continue;
						}
						// Unresolved previous-step links are not forced here; the step falls back
						// to the neighbor lookup instead.
						if (!nextStepInst.isDetermined(StepInst.prevsAtrCN))
						{
							adHocSteps.add(prior);
							continue;
						}
						List priorStepInsts = nextStepInst.getPrevStepInsts();
						StepInst priorStepInst =
							StepInst.getStepInstForStepFromList(
								prior,
								priorStepInsts);

						if (priorStepInst == null)
						{
							// no prior step instance found,
							// so just add the adhoc step to adHocSteps
							// required later
							adHocSteps.add(prior);
							continue;
						}

						// found the adHoc, add the adHoc control in
						adHocControls.add(priorStepInst);
					}
				}
			}
			
			// One neighbor query covers all unresolved adHoc steps, skipped entirely when there
			// are none.
			if(adHocSteps.size() > 0)
			{
			    Step[] adHocStepsAr = new Step[adHocSteps.size()];
			    adHocSteps.toArray(adHocStepsAr);
			    List newAdHocCons = StepInst.getNeighbors(stepInst.getParentProcInst(), adHocStepsAr, "end");
			    adHocControls.addAll(newAdHocCons);
			}
			
			
		}
		catch (Exception e)
		{
			// Failures while collecting controls are wrapped with the step instance named, before
			// any control is changed.
			throw ExceptionFactory.createBpmOpFailed(
				Msg.def.get(296, stepInst.toString()),
				e);
		}

		// do it
		preventAdHocCreationOnCol(stepInst, adHocControls);

		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logAfterVoid(_autoLogTracer_log, "mellano.bpm.AdHocControl",
				"preventAdHocCreationOnPriorsOfNexts", null);
		}
	}


	/**
	* Create an adHoc instance that references the given step.
	* param referenceStep
	* The step to use as an center.
	* param adHocCreateInfo
	* Info about the adHoc instance.
	* return
	* The new adhoc process instance that was created.
	* throws BpmOpFailedException
	* If not called on an adHoc control element, or if not called on an
	* adHoc control that can create more processes, or if the referenceStep is somehow bad.
	* 
	 */
	public ProcInst createAdHocReferenceStep(
		Step referenceStep,
		AdHocCreateInfo adHocCreateInfo)
		throws BpmOpFailedException
	{
		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.AdHocControl", "createAdHocReferenceStep", this,
				new Object[]{referenceStep, adHocCreateInfo});
		}

		LockPolicy.sgl.requireRootStatus(this, RootProcInstStatus.workableCN);

		ProcInst procInst = createAdHocInternal(referenceStep, adHocCreateInfo);

		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logAfter(_autoLogTracer_log, "mellano.bpm.AdHocControl", "createAdHocReferenceStep", null,
				procInst);
		}
		return procInst;
	}

	/*
	 * Adds childProcInst 4 the adhoc step instance.
	 * param referenceStep
	 * The reference Step to find and *throw to, or
	 * null to *throw to adhocControl
	 * param adHocCreateInfo
	 * additional info about the adHoc instance
	 * param faultInfo
	 * Whether this step instance was being faulted.
	 * null for most cases.
	 * Passed in as a nonnull for fault
	 * return
	 * The new childProcess
	 * throws BpmOpFailedException
	 * If the referenceStep is not an adHoc Control, or
	 * if can't find the process inst for the referenceStep
	 *
	 */
	ProcInst createAdHocInternal(
		Step referenceStep,
		AdHocCreateInfo adHocCreateInfo,
		FaultInfo faultInfo)
		throws BpmOpFailedException
	{
		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.AdHocControl", "createAdHocInternal", this,
				new Object[]{referenceStep, adHocCreateInfo, faultInfo});
		}

		ProcInst newProcInst;
		try
		{
			// task: if allow create adHoc processes may not increase
			// throw an exception

			if (getAllowCreate() <= 0)
			{
				throw ExceptionFactory.createBpmOpFailed(
					Msg.def.get(294, toString()),
					null,
					this);
			}

			// task: constrain adHoc creation

			LockPolicy.sgl.constrainAdHocAllowed(this);

			// task: increment control count by one

			LockPolicy.sgl.incrControlCount(this, 1);

			// task: figure out the business process definition that should be used,
			// and do all the work to go make the procInstance

			SubprocessStep subStep = getSubprocessStep();

			
			BusinessProcess proxiedProcess = null;
			
			
			// With a reference step its process is used; otherwise adHocCreateInfo must supply
			// one, and that process may be null.
			if (referenceStep != null)
			{
				// reference step, and its process
				proxiedProcess = referenceStep.getParentProcess();
				
			}
			else
			{
				// We're reference the start of the proxied process
			
				proxiedProcess = adHocCreateInfo.getBusinessProcess();
				
			}

			// The chosen process is replaced by the proxied process resolved for the parent
			// instance and its root test tag.
			proxiedProcess = subStep.lookupProxiedProcess(
			        getParentProcInst(), proxiedProcess, getParentProcInst().getRootTestTag());

			Map initialVar = null;
			// Variables are passed only when setVar got a non-null map; otherwise initialVar stays
			// null and the child gets its usual initial variables.
			if( adHocCreateInfo.wasVarSet() )
			{
			    // A map of variables cannot be applied to a process with strongly typed variables,
			    // so creation fails instead of silently ignoring them.
			    if( proxiedProcess.isUseStronglyTypedVars() )
			    {
			        String msg = Msg.def.get(360,proxiedProcess.getFullName());
	                throw new CallingSetVarOnProcInstWithStronglyTypedVariablesNotSupported(msg,null);
			    }
			    else
			    {
				    initialVar = adHocCreateInfo.getVar();
			    }
			}

			// The string "-1" is passed as is to createChildProcInst.
			newProcInst =
				createChildProcInst(
					subStep,
					proxiedProcess,
					"-1",
					adHocCreateInfo.getIterationItem(),
					adHocCreateInfo.getFocus(),
					initialVar,
					referenceStep,
					faultInfo);

			// When requested, only the new begin step is made available, with a fresh FinishInfo
			// separate from the caller's.
			if (adHocCreateInfo.getMakeBeginStepInstAvailable())
			{
				List newNextStepInstsCol =
					Collections.singletonList(newProcInst.getBeginStepInst());

				StepInst.makeAvailIntern(
					newNextStepInstsCol,
					null,
					null,
					AvailableReason.procInstCreatedCN,
					new FinishInfo());
			}

		}
		catch (Exception e)
		{
			throw ExceptionFactory.createBpmOpFailed(
				Msg.def.get(293, toString()),
				e,
				this);
		}

		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logAfter(_autoLogTracer_log, "mellano.bpm.AdHocControl", "createAdHocInternal", null,
				newProcInst);
		}
		return newProcInst;

	}

	/*
	 * Adds ChildProcInst 4 the adhoc step instance.
	 * internal version
	 * param referenceStep
	 * see other createAdHocInternal
	 * param adHocCreateInfo
	 * see other createAdHocInternal
	 * return
	 * see other createAdHocInternal
	 * throws BpmOpFailedException
	 * see other createAdHocInternal
	 *
	 */
	ProcInst createAdHocInternal(
		Step referenceStep,
		AdHocCreateInfo adHocCreateInfo)
		throws BpmOpFailedException
	{
		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.AdHocControl", "createAdHocInternal", this,
				new Object[]{referenceStep, adHocCreateInfo});
		}

		// A null fault info means this creation is not part of faulting a step.
		ProcInst procInst =
			createAdHocInternal(referenceStep, adHocCreateInfo, null);

		if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
		{
			Tracer.logAfter(_autoLogTracer_log, "mellano.bpm.AdHocControl", "createAdHocInternal", null, procInst);
		}
		return procInst;
	}

	/**
	 * Sort the adhoc controls in the list in the order of their rank
	 * in diagram.
	 * @param adHocControls List of adhoc control step instances
	 */
	static void sortAdHocControls(List adHocControls) 
	{
	    // Lists of zero or one element are already in order.
	    if(adHocControls.size()> 1)
	    {
	        Collections.sort(
	                adHocControls,
	                new Comparator() //anonymous
	                {
	                    @Override
	                    public int compare(Object o1, Object o2) {
	                        int id1 = ((StepInst)o1).getStep().getRankInDiagram();
	                        int id2 = ((StepInst)o2).getStep().getRankInDiagram();
	                        
	                        // The difference orders ascending by rank; it assumes ranks are small
	                        // enough that subtraction cannot overflow an int.
	                        return id1 - id2;
	                    }
	                });
	    }
	}
}
