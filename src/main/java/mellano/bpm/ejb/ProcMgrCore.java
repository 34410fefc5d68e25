/*
 * Provides the static entry points that create, run and change business-process instances and
 * their step instances: starting root instances, finishing, rerunning and starting steps, backing
 * up through show-page steps, and forcing steps to finish or rerun. A lite process runs to its end
 * in one call; a regular one is created, locked, started and run. Most public methods save the
 * thread's exec mode with ProcMgrUtil.setExecMode, apply the caller's mode, and restore the
 * previous mode in a finally block. Every run of steps goes through runStepInstSeq, which commits
 * the pessimistic transactions before the run and reopens the same number afterwards.
 * doReturnToCallerOutputs then fills the caller's output with the next show page, if there is one.
 * The class holds no per-call state, only a static log and two StepInst attribute handles used
 * while backing up.
 */
package mellano.bpm.ejb;

import mellano.bpm.BpmOpFailedException;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusProcNotFoundException;
import mellano.bpm.BusinessProcess;
import mellano.bpm.CommitReason;
import mellano.bpm.Committer;
import mellano.bpm.ContextObject;
import mellano.bpm.ExecutionDomainFactory;
import mellano.bpm.ExecutionDomainsCls;
import mellano.bpm.FaultInfo;
import mellano.bpm.FaultStatus;
import mellano.bpm.Focus;
import mellano.bpm.IllegalStepInstStatusException;
import mellano.bpm.InServerExecControllerCls;
import mellano.bpm.IterationType;
import mellano.bpm.LockPolicy;
import mellano.bpm.LockReason;
import mellano.bpm.LockerFactory;
import mellano.bpm.PreconditionFailedException;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstNotFoundException;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.ProcMgrUtil;
import mellano.bpm.ProcessType;
import mellano.bpm.RootCreateInfo;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.ServiceCall;
import mellano.bpm.Step;
import mellano.bpm.StepInst;
import mellano.bpm.StepInstNotFoundException;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepType;
import mellano.bpm.SubprocessStep;
import mellano.bpm.SubprocessStepInst;
import mellano.bpm.event.BackStepInstEvent;
import mellano.bpm.lite.LiteExecOutput;
import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteProcInstFactory;
import mellano.bpm.lite.LiteProcInstStatus;
import mellano.bpm.lite.LiteRunInput;
import mellano.bpm.monitor.valueobject.FieldVo;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.event.Event;
import mellano.epi.event.EventException;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.reflect.Attribute;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.session.InvalidSessionIdException;
import mellano.epi.util.BlackHoleMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and the private constructor keeps the class from being instantiated, so
 * it serves as a holder of procedural operations over ProcInst and StepInst.
 */
public abstract class ProcMgrCore {
    private static final int lockWaitTime = -1;

    
    private ProcMgrCore () {
    }

    
    
    /**
     * Each root lifecycle operation hands the work to the root ProcInst; the cancel, close and
     * suspend variants pass along the input's getRendDepAffects value, while resume takes no
     * input.
     */
    public static void cancelRootProcInst( ProcInst rootProcInst, RootCancelInput cancelInput )
        throws ProcInstNotFoundException, BpmOpFailedException
    {
        rootProcInst.cancelRootProcInst(cancelInput.getRendDepAffects());
    }

    public static void closeRootProcInst( ProcInst rootProcInst, RootCloseInput closeInput )
        throws ProcInstNotFoundException, BpmOpFailedException
    {
        rootProcInst.closeRootProcInst(closeInput.getRendDepAffects());
    }

    public static void resumeRootProcInst( ProcInst rootProcInst ) throws ProcInstNotFoundException, BpmOpFailedException
    {
        rootProcInst.resumeRootProcInst();
    }

    public static void suspendRootProcInst( ProcInst rootProcInst, RootSuspendInput suspendInput )
        throws ProcInstNotFoundException, BpmOpFailedException
    {
        rootProcInst.suspendRootProcInst(suspendInput.getRendDepAffects());
    }

    /**
     * When the input asks for the same worker, the session principal is compared with the step's
     * worker, and the lock policy's own same-worker rule is applied, before anything is cancelled;
     * a mismatch throws and leaves the step untouched.
     */
    public static void cancelStepInst( StepInst stepInst, StepInstCancelInput cancelInput )
    throws StepInstNotFoundException, UnauthorizedException, BpmOpFailedException {
        if( cancelInput.isSameWorkerRequired() ) {
            checkRequireSameWorker(stepInst);
            LockPolicy.sgl.requireSameWorker(stepInst);
        }
        ProcMgrUtil.cancelStepInst(stepInst);
    }

    /**
     * Handles both kinds of process: lite processes are run at once and mapped to a
     * RootCreateOutput, while regular ones are created, locked, started and run, with caller
     * outputs filled in only in foreground mode.
     */
    public static RootCreateOutput createRootProcInst(
            BusinessProcess bproc, RootCreateInput rootCreateInput )
    throws BusProcNotFoundException, BpmOpFailedException,
           PreconditionFailedException {
        if( log.canLogDebug() ) {
            log.debug("ProcMgrCore: entering createRootProcInst, busProcName="+bproc.getName()+", busProcVersion="+bproc.getVersion());
        }
        // Private processes are rejected before any instance is created.
        if( bproc.isPrivate() ) {
            throw new BpmOpFailedException(Msg.def.get(40,bproc.getName()), null);
        }

        // The lite path runs the whole instance in this call, using the input's in params as its
        // input context and its out context as the result's out params.
        if( bproc.getType() == ProcessType.liteServerCN ) {
            rootCreateInput.validateForLite();
            LiteProcInstFactory liteFactory = bproc.getLiteProcInstFactory();
            LiteProcInst liteProcInst = liteFactory.create(rootCreateInput.getTestTag());
            LiteRunInput runInput = new LiteRunInput();
            runInput.setInputContext(rootCreateInput.getInParams());
            try {
                LiteExecOutput liteOut = liteProcInst.run(runInput);
                RootCreateOutput regularOut = new RootCreateOutput();
                regularOut.setOutParams(liteOut.getOutputContext());
                String liteProcInstId = liteOut.getProcInstId();
                regularOut.setRootProcInstId(liteProcInstId);
                LiteProcInstStatus liteStatus = liteOut.getStatus();
                // Only two lite statuses are accepted: complete sets the root-complete flag, and
                // aborted sets a FailureSummary with the cancelled root status. Any other status
                // throws inside the try, so the catch below rewraps it as BpmOpFailedException
                // with the same message.
                switch( liteStatus.value ) {
                case LiteProcInstStatus.completeEnumValCN:
                    regularOut.setRootProcInstComplete(true);
                    break;
                case LiteProcInstStatus.abortedEnumValCN:
                    FailureSummary fail = new FailureSummary(RootProcInstStatus.cancelledCN);
                    regularOut.setFailureSummary(fail);
                    break;
                default:
                    throw new EpiIllegalStateException( Msg.def.get(23,bproc.getName(),liteStatus.toString()));
                }
                return regularOut;
            } catch( Exception e) {
                throw new BpmOpFailedException(e.getMessage(),e);
            }
        }

        // newRootCreateInfo leaves the begin step inst unavailable at creation, so nothing runs
        // until startAndRunRootProcInst below starts it under the lock.
        RootCreateInfo rootCreateInfo = newRootCreateInfo(rootCreateInput);
        ProcInst procInst = ProcInstManagerFactory.get().createRootProcInst(bproc, null, rootCreateInfo);
        // For a remote create input, the new instance records the remote step inst id and the
        // execution domain found by its name. The cast assumes the execution domain factory
        // returns an ExecutionDomainsCls.
        if( rootCreateInput instanceof RemoteRootCreateInput ) {
            RemoteRootCreateInput rrci = (RemoteRootCreateInput)rootCreateInput;
            procInst.setRemoteStepInstId(rrci.getRemoteStepInstId());
            ExecutionDomainsCls execDoms = (ExecutionDomainsCls) ExecutionDomainFactory.get();
            procInst.setRemoteExecutionDomain(execDoms.getNamedExecutionDomain(rrci.getRemoteExecutionDomainName()));
        }
        RootCreateOutput retval = new RootCreateOutput();
        // The output shares the caller's out-params map, and the run below fills that same map in
        // place.
        retval.setOutParams( rootCreateInput.getOutParams() );
        retval.setProcInstId(procInst.getId());
        StepInst lastStepInst = null;
        ExecMode execMode = rootCreateInput.getExecMode();
        // setExecMode returns the mode it replaced; the finally block puts it back so the thread's
        // mode is restored even when the run throws.
        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {

            // The root is locked before its begin step is started and run, and the lock reason
            // names the begin step becoming available.
            LockerFactory.get().lockRootProcInst(procInst, LockReason.beginStepInstAvailableCN);
            lastStepInst = startAndRunRootProcInst(procInst,rootCreateInput.getOutParams());
            // Step id, show-page name and parent id are filled in only for foreground callers; in
            // other modes the output carries the instance id and out params.
            if( execMode == ExecMode.foregroundCN ) {
                doReturnToCallerOutputs(procInst,lastStepInst,rootCreateInput,retval);
            }
        } finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
        if( log.canLogDebug() ) {
            log.debug("ProcMgrCore: leaving createRootProcInst");
        }
        return VoFactory.returnOutput(retval,procInst);
    }

    /**
     * Looks up the business process by its objid and delegates to the overload above; a lookup
     * failure surfaces as BusProcNotFoundException.
     */
    public static RootCreateOutput createRootProcInst(
            String processObjid, RootCreateInput rootCreateInput )
    throws BusProcNotFoundException, BpmOpFailedException,
           PreconditionFailedException {
        if( log.canLogDebug() ) {
            log.debug("ProcMgrCore: entering createRootProcInst, processObjid="+processObjid);
        }
        BusinessProcess bproc = BusProcManagerFactory.get().getBusProcByObjid( processObjid );
        RootCreateOutput retval = createRootProcInst(bproc,rootCreateInput);
        if( log.canLogDebug() ) {
            log.debug("ProcMgrCore: leaving createRootProcInst");
        }
        return retval;
    }

    /**
     * Public variant of the async finish, which always passes checkDelay as true to
     * finishAsyncStepInstIntern.
     */
    public static StepInstFinishAsyncOutput finishAsyncStepInst(StepInst stepInst, Map asyncParams, StepInstFinishAsyncInput finishAsyncInput) throws PreconditionFailedException, StepInstNotFoundException, BpmOpFailedException, UnauthorizedException {
        return finishAsyncStepInstIntern(stepInst, asyncParams, finishAsyncInput, true /*checkDelay*/);
    }

    /**
     * The session-principal check runs before the exec mode is changed. The internal
     * finishStepInst is asked to build an output only when the mode is foreground, so in other
     * modes it returns null.
     */
    public static StepInstFinishOutput finishStepInst( StepInst stepInst, StepInstFinishInput finishInput )
    throws PreconditionFailedException, StepInstNotFoundException,
           BpmOpFailedException, UnauthorizedException {
        ProcInst rootProcInst = stepInst.getRootProcInst();
        if( finishInput.isSameWorkerRequired() ) {
            checkRequireSameWorker(stepInst);
        }

        String altOutComeName = finishInput.getFaultInfoId();
        ExecMode execMode = finishInput.getExecMode();
        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {

            ProcMgrUtil.handlingMaybeNonWorkable(stepInst);
            return finishStepInst(stepInst,rootProcInst,finishInput,execMode==ExecMode.foregroundCN);
        } finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
    }

    /**
     * Unlike finishStepInst, this method does no session-principal check; the internal
     * rerunStepInst applies the lock policy's same-worker rule unless a fault info id is given.
     */
    public static StepInstRerunOutput rerunStepInst( StepInst stepInst, StepInstRerunInput runInput )
    throws PreconditionFailedException, StepInstNotFoundException, BpmOpFailedException, UnauthorizedException {
        ProcInst rootProcInst = stepInst.getRootProcInst();
        ExecMode execMode = runInput.getExecMode();
        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {

            ProcMgrUtil.handlingMaybeNonWorkable(stepInst);
            return rerunStepInst(stepInst,rootProcInst,runInput,execMode==ExecMode.foregroundCN);
        } finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
    }

    /**
     * Sets the caller's exec mode around the internal startAndRunStepInst, which builds an output
     * when the mode is foreground or when the step is only prepared on a suspended root.
     */
    public static StepInstStartAndRunOutput startAndRunStepInst( StepInst stepInst, StepInstStartAndRunInput startInput )
    throws PreconditionFailedException, StepInstNotFoundException, BpmOpFailedException {
        ProcInst rootProcInst = stepInst.getRootProcInst();
        ExecMode execMode = startInput.getExecMode();
        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {
            return startAndRunStepInst(stepInst,rootProcInst,startInput,execMode==ExecMode.foregroundCN);
        } finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
    }

    
    
    /**
     * Checks a step inst that backing would land on. Returns false only when checkIfPossible is
     * set and a rule fails, and throws EpiIllegalStateException when it is clear. If the parallel
     * for-each end-step rule passes, the lock policy's backApiRestrictions decides the result.
     */
    private static boolean backRestrictionsForTarget( StepInst stepInst, boolean checkIfPossible ) {
        Step step = stepInst.getStep();
        String msg = null;
        boolean exc = false;
        // The loop runs once; break only serves to leave the checks early once a rule has failed.
        for(;;) {
            if( stepInst.isEndStepOfParallForEach() ) {
                msg = Msg.def.get(47,stepInst.getId().toString());
                exc = true;
                break;
            }
            break;
        }
        if( exc ) {
            if( checkIfPossible ) {
                return false;
            }
            throw new EpiIllegalStateException( msg);
        }
        exc = LockPolicy.sgl.backApiRestrictions( stepInst, checkIfPossible );
        return exc;
    }

    /**
     * Checks the step inst being backed from: merge steps, begin steps of a parallel for-each, and
     * subprocess steps iterating as forEachParallel are refused. Then the target rules are applied
     * as well, so every source must also pass backRestrictionsForTarget.
     */
    private static boolean backRestrictions( StepInst stepInst, boolean checkIfPossible )  {
        Step step = stepInst.getStep();
        String msg = null;
        boolean exc = false;
        for(;;) {
            if( step.isMerge() ) {
                msg = Msg.def.get(46,stepInst.getId().toString());
                exc = true;
                break;
            } else if( stepInst.isBeginStepOfParallForEach() ) {
                msg = Msg.def.get(45,stepInst.getId().toString());
                exc = true;
                break;
            } else if( stepInst instanceof SubprocessStepInst ) {
                SubprocessStep sStep = ((SubprocessStepInst)stepInst).getSubprocessStep();
                if( sStep.getIterType() == IterationType.forEachParallelCN ) {
                    msg = Msg.def.get(48,stepInst.getId().toString());
                    exc = true;
                    break;
                }
            }
            break;
        }
        if( exc ) {
            if( checkIfPossible ) {
                return false;
            }
            throw new EpiIllegalStateException( msg);
        }
        exc = backRestrictionsForTarget(stepInst,checkIfPossible);
        return exc;
    }

    
    
    /**
     * Walks backwards from a show-page step inst, one back link at a time, until it reaches a
     * finished show-page step inst. That step is restarted and the sequence runs from it. Example:
     * with P1 (show page), then S (service), then current P2, the first pass reports P2 to S and
     * removes P2, S becomes the source, the second pass reports S to P1 and removes S, and P1 is
     * started and run. With checkIfPossible, removals, events and status changes are skipped and
     * the method returns at the first refusal or at the show-page target.
     */
    public static StepInstBackOutput back(StepInst stepInst, ProcInst rootProcInst, StepInstBackInput backInput)
        throws InvalidSessionIdException, EpiIllegalStateException,
               EpiSessionNotActiveException, StepInstNotFoundException,
               BpmOpFailedException, UnauthorizedException
    {
        StepInstBackOutput retval = new StepInstBackOutput();
        // The output shares the caller's out-params map, which the final run fills.
        retval.setOutParams(backInput.getOutParams());
        StepInst lastStepInst = null;

        if (log.canLogDebug())
            log.debug("ProcMgrCore: entering back, stepInstId=" + stepInst.getId());

        //ensure that stepInst is a show page step
        if (stepInst.getStep().getType() != StepType.showpageCN) {
            // This is thrown whether or not checkIfPossible is set, so even a check on a
            // non-show-page step fails with an exception rather than a plain output.
            String msg = Msg.def.get(50, stepInst.getId().toString());
            throw new EpiIllegalStateException( msg);
        }

        //ensure that the stepInst status allows going back
        try {
            // In check mode a refusal returns an output without a show-page name; within this
            // method the name is set in check mode only once a reachable show page is found.
            if (!LockPolicy.sgl.requireStepInstStatus(stepInst, backInput.getCheckIfPossible()))
                return VoFactory.returnOutput(retval, rootProcInst);
        } catch (EpiIllegalStateException e) {
            throw e;
        }

        // sourceForEvent is the last step reported, so each BackStepInstEvent spans from it to the
        // new target. Because subprocess step insts are not reported, the next event starts from
        // the step before them.
        StepInst source = stepInst;
        StepInst sourceForEvent = stepInst;
        for(;;) {
            //check restrictions on source: not merge, not begin step of parallel for each,
            //not a parallel for each subprocess step
            try {
                if (!backRestrictions(source, backInput.getCheckIfPossible()))
                    return VoFactory.returnOutput(retval, rootProcInst);
            } catch (EpiIllegalStateException e) {
                throw e;
            }

            //get the backward links for source
            List prevStepInsts = null;
            // An empty back-target list or a DataManagerException both end the walk: they throw
            // unless only checking, and the data failure is wrapped with an empty message.
            try {
                source.setUndetermined(prevsAtrCN);
                prevStepInsts = source.getBackTargetStepInsts();
                if( prevStepInsts.isEmpty() ) {
                    if (!backInput.getCheckIfPossible()) {
                        String msg = Msg.def.get(51, stepInst.getId().toString(), rootProcInst.getId().toString());
                        throw new EpiIllegalStateException( msg);
                    } else {
                        return VoFactory.returnOutput(retval, rootProcInst);
                    }
                }
            } catch (DataManagerException e) {
                if (backInput.getCheckIfPossible()) {
                    return VoFactory.returnOutput(retval, rootProcInst);
                } else {
                    String msg = "";
                    throw new BpmOpFailedException(msg, e);
                }
            }

            // in-flow parent proc inst of the source and its subprocess step inst, if any
            ProcInst sourceInFlowProcInstParent = source.getInFlowProcInstParent();
            // sourceSubSI is non-null when the source's in-flow parent belongs to a subprocess
            // step inst, and this is how a step back out of a subprocess is recognised.
            SubprocessStepInst sourceSubSI = sourceInFlowProcInstParent.getSubprocessStepInst();

            //pick the first one that is finished or is the source's subprocess step inst
            StepInst target = null;
            // Targets are tried in list order and the first acceptable one wins. It must be
            // finished, or be the subprocess step inst owning the source's in-flow parent, so
            // unfinished predecessors are skipped.
            for (int i = 0, num = prevStepInsts.size(); i < num; i++) {
                StepInst temp = (StepInst) prevStepInsts.get(i);
                if( temp.getStatusIntern() == StepInstStatus.finishedCN  ||
                    ( sourceSubSI != null  &&  temp == sourceSubSI ) ) {
                    target = temp;
                    break;
                }
            }
            if( target == null ) {
                if (backInput.getCheckIfPossible()) {
                    return VoFactory.returnOutput(retval, rootProcInst);
                } else {
                    String msg = Msg.def.get(51, stepInst.getId().toString(), rootProcInst.getId().toString());
                    throw new EpiIllegalStateException( msg);
                }
            } else {
                if( !backInput.getCheckIfPossible() ) {
                    //report each step we back over, except backs onto subprocess step insts
                    if( !( target instanceof SubprocessStepInst) ) {
                        // Events are reported only when actually backing; an EventException stops
                        // the walk after earlier removals have already been made.
                        EventManager evtMgr = EventManagerFactory.get();
                        Event evt = new BackStepInstEvent(sourceForEvent, target);
                        try {
                            evtMgr.report(evt);
                            sourceForEvent = target;
                        } catch (EventException e) {
                            throw e; 
                        }
                    }

                    // Under a non-optimistic lock policy, a dynamically instantiated target gets
                    // its control count reset from its step before it is revisited.
                    if( target.isDynamicInstantiation() &&  !LockPolicy.sgl.isOptimistic() ) {
                        target.initControlCount(target.getStep());
                    }
                    if( source.getStep().isBeginStep() ) {
                        //remove the proc insts between the source and its in-flow parent
                        ProcInst parProcInst = source.getParentProcInst();
                        // Climbs parents from the source's parent, removing each one. The loop
                        // stops only at sourceInFlowProcInstParent, so that parent must be an
                        // ancestor on this chain.
                        while( parProcInst != sourceInFlowProcInstParent ) {
                            ProcInst next = parProcInst.getParentProcInst();
                            parProcInst.remove();
                            parProcInst = next;
                        }
                        //if we back out of the subprocess, reset its subprocess step inst
                        //and remove the subprocess proc inst

                        if( target == sourceSubSI ||
                             ( sourceSubSI != null  &&  target.getStep().isEndStep()  &&
                                sourceSubSI == target.getOutFlowProcInstParent().getSubprocessStepInst()
                             )
                         ) {

                            // Backing out of the subprocess, whether onto its step inst or onto an
                            // end step in the same proc inst as that step inst, resets the
                            // subprocess step inst and removes the subprocess proc inst.
                            sourceSubSI.changesForBack();
                            sourceInFlowProcInstParent.remove();
                        }

                    } else if( target.getStep().isEndStep() ) {
                        // When the target is an end step and the source is the subprocess step
                        // inst of the target's proc inst, the walk is moving from that subprocess
                        // step inst back into the subprocess it ran, so the subprocess step inst
                        // gets the same back reset.
                        ProcInst targetOutFlowProcInstParent = target.getOutFlowProcInstParent();
                        //backing from the subprocess step inst into the subprocess
                        SubprocessStepInst targetSubSI = targetOutFlowProcInstParent.getSubprocessStepInst();
                        if( source == targetSubSI ) {
                            targetSubSI.changesForBack();
                        }
                    }
                    if( source != target.getOutFlowProcInstParent().getSubprocessStepInst() ) {
                        //but only if we are not back to a sub proc step inst
                        source.remove();
                        // After the source is removed, the target's NextStepInstsSimple attribute
                        // is marked undetermined.
                        target.setUndetermined(nextSimpleAtrCN);
                    } else {
                        //the source is the subprocess step inst of the target's proc inst:
                        //keep it, waiting for the subprocess to return
                        source.setStatusIntern(StepInstStatus.returnPendingCN);
                    }
                }
            }
            // A diverging target stops the walk in both modes: an early return when checking, an
            // exception otherwise.
            if( target.isDiverge() ) {
                if (backInput.getCheckIfPossible()) {
                    return VoFactory.returnOutput(retval, rootProcInst);
                } else {
                    String msg = Msg.def.get(49, target.getId().toString());
                    throw new EpiIllegalStateException( msg);
                }
            }
            // Only a show-page target ends the walk; any other target becomes the next source at
            // the bottom of the loop.
            if( target.getStep().getType() == StepType.showpageCN ) {
                //check the target restrictions: not end step of parallel for each
                try {
                    if (!backRestrictionsForTarget(target, backInput.getCheckIfPossible()))
                        return VoFactory.returnOutput(retval, rootProcInst);
                } catch (EpiIllegalStateException e) {
                    throw e;
                }

                if( backInput.getCheckIfPossible() ) {
                    retval.setShowPageName(target.getStep().getShowpage().getName());
                    return VoFactory.returnOutput(retval, rootProcInst);
                }

                // The target is set to started directly rather than through a start call, then the
                // back changes are committed before the sequence runs from it.
                target.setStatusIntern(StepInstStatus.startedCN);

                source = null;

                LockPolicy.sgl.commitBegin(rootProcInst, CommitReason.commitBeforeRunStepInstSeqCN );

                // The run is forced onto the calling thread whatever the caller asked for, and
                // outputs are filled afterwards regardless of the input's exec mode.
                ExecMode prevMode = ProcMgrUtil.setExecMode(ExecMode.sameThreadCN);
                try {
                    lastStepInst = runStepInstSeq(target, target.getRootProcInst(), backInput.getOutParams());
                } finally {
                    ProcMgrUtil.setExecMode(prevMode);
                }
                doReturnToCallerOutputs(rootProcInst, lastStepInst, backInput, retval);

                if (log.canLogDebug())
                    log.debug("ProcMgrCore: leaving startAndRunStepInst");
                return VoFactory.returnOutput(retval, rootProcInst);

            } else {
                // Non-show-page targets are passed over, so one back call can cross several
                // service or subprocess steps before reaching a show page.
                source = target;
            }
        }
    }

    /**
     * A step inst with a null worker never matches, because equals on the session name returns
     * false for null, so it throws UnauthorizedException.
     */
    private static void checkRequireSameWorker(StepInst stepInst)
        throws UnauthorizedException {

        String sessionWorker = EpiSessionContext.getCurrentSession().getPrincipalName();
        String stepWorker = stepInst.getWorker();
        if( !sessionWorker.equals(stepWorker) ) {
            throw new UnauthorizedException(sessionWorker, stepWorker);
        }
    }

    /**
     * The three fields are cleared first so values from an earlier use of the output object never
     * survive. A complete root leaves them cleared. A null last step inst only adds a fault-free
     * FailureSummary when the input asks for it. Otherwise the parent id is set, and the step id
     * and show-page name are set only for an unfinished show-page step.
     */
    private static void doReturnToCallerOutputs( ProcInst rootProcInst, StepInst lastStepInst, ForegroundInput input, ExecOutput output) {
        output.setStepInstId(null);
        output.setShowPageName(null);
        output.setParentProcInstId(null);
        if( rootProcInst.getStatus() == ProcInstStatus.completeCN ) {
            //nothing to do.
        } else if( lastStepInst == null ) {
            if( input.shouldComplainAboutNothingToDoYields() ) {
                FailureSummary fs = new FailureSummary(rootProcInst, null); //no fault
                output.setFailureSummary(fs);
            }
        } else {
            output.setParentProcInstId(lastStepInst.getParentProcInst().getId());
            Step lastStep = lastStepInst.getStep();
            if( (lastStepInst.getStatusIntern() != StepInstStatus.finishedCN) &&  lastStep.getType() == StepType.showpageCN ) {
                output.setStepInstId(lastStepInst.getId());
                output.setShowPageName(lastStep.getShowpage().getName());
            }
        }
    }

    
    /**
     * Returns null unless the mode is foreground. The sequence runs only when finishAsyncIntern
     * reports true, and is then started with no step inst. When the input asks for the same
     * worker, only the lock policy's rule is applied, not the session-principal check.
     */
    static StepInstFinishAsyncOutput finishAsyncStepInstIntern(
            StepInst stepInst, Map asyncParams, StepInstFinishAsyncInput finishAsyncInput,
            boolean checkDelay) throws BpmOpFailedException {

        ProcInst rootProcInst = stepInst.getRootProcInst();
        ExecMode execMode = finishAsyncInput.getExecMode();
        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {

            StepInstFinishAsyncOutput retval = null;
            if (log.canLogDebug())
                log.debug("ProcMgrCore: entering finishAsyncStepInstIntern, stepInstId=" + stepInst.getId());
            if( finishAsyncInput.isSameWorkerRequired() )
                LockPolicy.sgl.requireSameWorker(stepInst);
            StepInst lastStepInst = null;
            if( stepInst.finishAsyncIntern(asyncParams, checkDelay, false) ) {
                lastStepInst = runStepInstSeq(null, rootProcInst, finishAsyncInput.getOutParams());
            }
            if (execMode == ExecMode.foregroundCN) {
                retval = new StepInstFinishAsyncOutput();
                retval.setOutParams(finishAsyncInput.getOutParams());
                doReturnToCallerOutputs(rootProcInst,lastStepInst,finishAsyncInput,retval);
                VoFactory.returnOutput(retval,rootProcInst);
            }
            if (log.canLogDebug())
                log.debug("ProcMgrCore: leaving finishAsyncStepInstIntern");
            return retval;

        } finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
    }

    /**
     * With a fault info id, any current fault info is cleared and the same-worker rule is skipped;
     * otherwise the rule applies only when the input asks for it. The step is finished with the in
     * params and the sequence then runs with no start step inst.
     */
    static StepInstFinishOutput finishStepInst(
            StepInst stepInst, ProcInst rootProcInst, StepInstFinishInput finishInput, boolean requireOutput )
        throws PreconditionFailedException, StepInstNotFoundException,
               BpmOpFailedException  {

        StepInstFinishOutput retval = null;

        if( log.canLogDebug() )
            log.debug("ProcMgrCore: entering finishStepInst, stepInstId="+stepInst.getId());

        String altOutComeName = finishInput.getFaultInfoId();
        if( altOutComeName != null ) {
            stepInst.getStatusIntern();
            if( stepInst.getCurrFaultInfo() != null )
                stepInst.setCurrFaultInfo(null);
        } else if( finishInput.isSameWorkerRequired() ) {
            LockPolicy.sgl.requireSameWorker(stepInst);
        }

        stepInst.finishStepInst(finishInput.getInParams());
        StepInst lastStepInst = null;

        lastStepInst = runStepInstSeq(null,rootProcInst, finishInput.getOutParams());

        if( requireOutput ) {
            retval = new StepInstFinishOutput();
            retval.setOutParams(finishInput.getOutParams());
            doReturnToCallerOutputs(rootProcInst, lastStepInst, finishInput, retval);
            VoFactory.returnOutput(retval,rootProcInst);
        }
        if( log.canLogDebug() )
            log.debug("ProcMgrCore: leaving finishStepInst");
        return retval;
    }

    /**
     * Optional values such as focus, JMS priority and test tag are copied only when non-null. The
     * queue name, execution domain, CDO XML, var and in params are copied as they are, even when
     * null.
     */
    private static RootCreateInfo newRootCreateInfo( RootCreateInput rootCreateInput ) {
        RootCreateInfo rootCreateInfo = new RootCreateInfo();
        rootCreateInfo.setMakeBeginStepInstAvailable(false);
        String focusString = rootCreateInput.getFocusString();
        if( focusString != null ) {
            // The focus string must match a Focus constant, since Focus.valueOf does the parsing.
            rootCreateInfo.setFocus(Focus.valueOf(focusString));
        }
        Integer jmsPriority = rootCreateInput.getJmsPriority();
        if( jmsPriority != null ) {
            rootCreateInfo.setJmsPriority(jmsPriority.intValue());
        }
        String testTag = rootCreateInput.getTestTag();
        if( testTag != null ) {
            rootCreateInfo.setTestTag(testTag);
        }
        rootCreateInfo.setJmsQueueName(rootCreateInput.getJmsQueueName());
        rootCreateInfo.setExecutionDomainName(rootCreateInput.getExecutionDomainName());
        rootCreateInfo.setCdoXml(rootCreateInput.getCdoXml());
        rootCreateInfo.setVar(rootCreateInput.getVar());
        rootCreateInfo.setInputMap(rootCreateInput.getInParams());
        
        String requestedPackage = rootCreateInput.getRequestedPackage();
        // The requested package is passed on only when package search is enabled; with
        // getDoPackageSearch false it is dropped even if given.
        if(requestedPackage != null && rootCreateInput.getDoPackageSearch()){
            rootCreateInfo.setRequestedPackage(requestedPackage);
        }
        return rootCreateInfo;
    }

    static StepInstRerunOutput rerunStepInst(StepInst stepInst, ProcInst rootProcInst,StepInstRerunInput runInput,
            boolean requireOutput ) throws PreconditionFailedException, StepInstNotFoundException,  BpmOpFailedException, UnauthorizedException {

        StepInstRerunOutput retval = null;

        if( log.canLogDebug() )
            log.debug("ProcMgrCore: entering rerunStepInst, stepInstId="+stepInst.getId());

        String altOutComeName = runInput.getFaultInfoId();
        if( altOutComeName != null ) {
            if( stepInst.getCurrFaultInfo() != null )
                stepInst.setCurrFaultInfo(null);
        } else {
            // Without a fault info id, the same-worker rule is enforced on every rerun, whatever
            // the input's same-worker flag says. The sequence then runs starting from this step
            // inst itself.
            LockPolicy.sgl.requireSameWorker(stepInst);
        }

        StepInst lastStepInst = null;

        lastStepInst = runStepInstSeq(stepInst,rootProcInst, runInput.getOutParams());

        if( requireOutput ) {
            retval = new StepInstRerunOutput();
            retval.setOutParams(runInput.getOutParams());
            doReturnToCallerOutputs(rootProcInst, lastStepInst, runInput, retval);
            VoFactory.returnOutput(retval,rootProcInst);
        }
        if( log.canLogDebug() )
            log.debug("ProcMgrCore: leaving rerunStepInst");
        return retval;
    }

    /**
     * Brackets every run of steps. The first call commits the pessimistic transactions, starting
     * from a count of 0, and returns how many it committed. The last call begins that many again,
     * so the caller finds the same transaction depth it had before the run.
     */
    private static StepInst runStepInstSeq(StepInst stepInst,ProcInst rootProcInst, Map outParams) throws PreconditionFailedException, BpmOpFailedException {
        
        int numTxns = LockPolicy.sgl.pessimisticCommitAll(rootProcInst, CommitReason.commitBeforeRunStepInstSeqCN, 0);
        StepInst retval = ProcMgrUtil.runStepInstSeq(stepInst, rootProcInst, outParams);
        LockPolicy.sgl.pessimisticBeginN(rootProcInst, numTxns);
        return retval;
    }

    static StepInst startAndRunRootProcInst( ProcInst procInst,  Map outParams )
        throws BpmOpFailedException,
               PreconditionFailedException
    {
        // A null started step inst skips the run and returns null, which doReturnToCallerOutputs
        // treats as nothing left to do unless the root is already complete.
        StepInst startedStepInst = procInst.startAndRunRootProcInst();
        StepInst lastStepInst = null;
        if( startedStepInst != null ) {
            lastStepInst = runStepInstSeq(startedStepInst,procInst.getRootProcInst(), outParams);
        }
        return lastStepInst;
    }

    static StepInstStartAndRunOutput startAndRunStepInst(
            StepInst stepInst, ProcInst rootProcInst,StepInstStartAndRunInput startInput, boolean requireOutput)
    throws PreconditionFailedException, StepInstNotFoundException,  BpmOpFailedException {

        StepInstStartAndRunOutput retval = null;

        if( log.canLogDebug() )
            log.debug("ProcMgrCore: entering startAndRunStepInst, stepInstId="+stepInst.getId());

        ProcMgrUtil.prepareStepInstForStart(stepInst, startInput.getInParams());

        // When the root is suspended and the in-server controller allows work on suspended
        // instances, the step is only prepared: it gets the BpmInServer assignee and is neither
        // started nor run. In that case an output is built even for non-foreground callers, with
        // no last step inst.
        boolean prepareOnly = stepInst.getRootStatus() == RootProcInstStatus.suspendedCN && InServerExecControllerCls.allowOpsOnSuspendedProcInsts();
        StepInst lastStepInst = null;
        if( prepareOnly ) {
            stepInst.setAssigneeIntern("BpmInServer");
        } else {
            stepInst.start();
            lastStepInst = runStepInstSeq(stepInst,rootProcInst, startInput.getOutParams());
        }

        if( requireOutput || prepareOnly ) {
            retval = new StepInstStartAndRunOutput();
            retval.setOutParams(startInput.getOutParams());
            doReturnToCallerOutputs(rootProcInst, lastStepInst, startInput, retval);
            VoFactory.returnOutput(retval,rootProcInst);
        }
        if( log.canLogDebug() )
            log.debug("ProcMgrCore: leaving startAndRunStepInst");
        return retval;
    }

    static void failAsyncStepInst(
            StepInst stepInst, ProcInst rootProcInst,  Throwable throwable, FailAsyncStepInstInput failAsyncStepInstInput)
    throws BpmOpFailedException {
        ExecMode execMode = failAsyncStepInstInput.getExecMode();
        // Failing an async step is refused in foreground and same-thread modes; the mode is
        // checked but never set on the thread.
        if( execMode == ExecMode.foregroundCN || execMode == ExecMode.sameThreadCN )
                throw new EpiIllegalArgumentException( Msg.def.get(22,stepInst.getId()));

        if( log.canLogDebug() )
            log.debug("ProcMgrCore: entering failAsyncStepInst, stepInstId="+stepInst.getId());

        // The throwable is handed to FaultInfo.resolveRunFault for this step inst, with true as
        // the last argument.
        FaultInfo.resolveRunFault(stepInst,throwable,true);

        if( log.canLogDebug() )
            log.debug("ProcMgrCore: leaving startAndRunStepInst");
    }

    public static String recoverFault( String faultInfoId, String committer, String committerThread, boolean isLocal) throws Exception {
        String outcome;
        
        try {
            // The lock policy is flagged as handling fault recovery only for the duration of
            // doFaultRecovery, and the finally clears the flag even if recovery throws.
            LockPolicy.sgl.handlingFaultRecovery(true);
            outcome = InServerExecControllerCls.doFaultRecovery( committer, committerThread, isLocal);
        } finally {
            LockPolicy.sgl.handlingFaultRecovery(false);
        }
        return outcome;
    }

    public static void forceFinishStepInst(StepInst stepInst, ForceFinishStepInstInput forceFinishInput)
      throws BpmOpFailedException
    {
        ExecMode execMode = forceFinishInput.getExecMode();
        // Forced finish is refused in foreground and same-thread modes. It then refuses finished
        // steps, marks the current fault manually resolved and resets alarms before touching
        // outputs.
        if( execMode == ExecMode.foregroundCN || execMode == ExecMode.sameThreadCN )
                throw new EpiIllegalArgumentException( Msg.def.get(22,stepInst.getId()));

        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {

            ProcMgrUtil.handlingMaybeNonWorkable(stepInst);
            ensureNotFinished(stepInst);
    
            stepInst.resolveCurrFaultInfo(FaultStatus.manuallyResolvedCN);
    
            boolean ignoreErrors = forceFinishInput.isIgnoreErrors();
    
            
            AlarmInstUtil.resetAlarmInsts(stepInst, forceFinishInput.getAlarmInstResetInputs(), ignoreErrors);
    
            Map outputs = forceFinishInput.getOutputs();
            // getOutputs must return a map, even an empty one. A non-empty map is accepted only
            // for service steps, since the outputs are split along the service call's contexts.
            if( !outputs.isEmpty() ) {
                Step step = stepInst.getStep();
                if( step.getType() != StepType.serviceCN )
                   throw new EpiIllegalArgumentException( Msg.def.get(18,stepInst.getId()));
                // The step is brought to started, through forceStart if it never started, before
                // either finish call.
                forceStatus(stepInst,false/*forRerun*/,ignoreErrors);
                Map syncOutputs = new HashMap();
                Map asyncOutputs = new HashMap();
                // Example: outputs {a, b, z} with sync context [a] and async context [b] give sync
                // {a} and async {b}; z belongs to neither context and is dropped.
                splitOutputs(step,outputs,syncOutputs,asyncOutputs);
                
                // Both key sets are handed to cleanForFinish together, before the sync finish and
                // then the async finish run.
                stepInst.cleanForFinish(syncOutputs.keySet(),asyncOutputs.keySet());
                if( !syncOutputs.isEmpty() ){
                    try {
                        stepInst.finishStepInst( syncOutputs);
                    } catch (Exception e) {
                        String msg = Msg.def.get(2,stepInst.getId());
                        // With ignoreErrors a failed finish is only logged and the method carries
                        // on to the final status check; otherwise it throws with the step inst id.
                        if( ignoreErrors ) {
                            if( log.canLogError() )
                                log.error(msg,e);
                        } else {
                            throw new BpmOpFailedException(msg,e,stepInst.getId());
                        }
                    }
                }
                if( !asyncOutputs.isEmpty() ){
                    try {
                        stepInst.finishAsyncIntern( asyncOutputs, false, false);
                    } catch (Exception e) {
                        String msg = Msg.def.get(1,stepInst.getId());
                        if( ignoreErrors ) {
                            if( log.canLogError() )
                                log.error(msg,e);
                        } else {
                            throw new BpmOpFailedException(msg,e,stepInst.getId());
                        }
                    }
                }
            } else {
                forceStatus(stepInst,false/*forRerun*/,ignoreErrors);
            }
            
            // This last step covers runs with no outputs, ignored failures, and async-only
            // finishes that left the status unfinished; finishIgnoreStatus finishes the step
            // whatever its status.
            if( stepInst.getStatusIntern() != StepInstStatus.finishedCN )
                stepInst.finishIgnoreStatus();
        } finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
    }

    public static void forceRunStepInst(StepInst stepInst, ForceRunStepInstInput forceRunInput  )
      throws BpmOpFailedException
    {
        ExecMode execMode = forceRunInput.getExecMode();
        if( execMode == ExecMode.foregroundCN || execMode == ExecMode.sameThreadCN )
                throw new EpiIllegalArgumentException( Msg.def.get(22,stepInst.getId()));

        ExecMode prevMode = ProcMgrUtil.setExecMode(execMode);
        try {

            ProcMgrUtil.handlingMaybeNonWorkable(stepInst);
            ensureNotFinished(stepInst);
    
            stepInst.resolveCurrFaultInfo(FaultStatus.manuallyResolvedCN);
    
            boolean ignoreErrors = forceRunInput.isIgnoreErrors();
    
            
            AlarmInstUtil.resetAlarmInsts(stepInst,forceRunInput.getAlarmInstResetInputs(), ignoreErrors);
    
            // forRerun true resets any started step to started, including one that was
            // return-pending or doubtful, before its state is cleaned for a rerun.
            forceStatus(stepInst,true/*forRerun*/,ignoreErrors);
            stepInst.cleanForRerun();
            // The sequence runs from this step with the BlackHoleMap singleton as its out params,
            // not a caller map.
            runStepInstSeq(stepInst,stepInst.getRootProcInst(), BlackHoleMap.singletonCN);
        } finally {
            ProcMgrUtil.setExecMode(prevMode);
        }
    }

    public static ServiceParamVo[] getServiceStepInstParameters(StepInst stepInst)
        throws BpmOpFailedException {
        ServiceParamVo[] params;
        try {
            //get the parameters and the step of the StepInst
            String allParams = stepInst.getAllParams();
            Step step = stepInst.getStep();
            // The step's service parameter fields are built first, then their values are filled
            // from the step inst's combined parameter string restricted to service field types.
            // Each field is wrapped in order, so the result has one entry per field.
            FieldVo[] fields = FieldVo.getSrvParamsFromStep(step,false);
    
            //set the values of the fields based on the parameters
            //of the calling step instance
            fields = FieldVo.mapValuesToFieldVos(fields,allParams,
                    FieldVo.SERVICE_FIELD_TYPES);
    
            //wrap this inside ServiceParamVo's
            params = new ServiceParamVo[fields.length];
            for( int i=0; i<fields.length; i++ )
                params[i] = new ServiceParamVo(fields[i]);
        } catch( Exception e )  {
            // Any failure while reading or mapping parameters becomes BpmOpFailedException
            // carrying the step inst id.
            throw new BpmOpFailedException(e.getLocalizedMessage(),e,stepInst.getId());
        }
        return params;
    }

    
    static void ensureNotFinished( StepInst stepInst ) {
        // Throws IllegalStepInstStatusException for a finished step. Otherwise the lock policy is
        // asked to constrain the status to the value just read.
        StepInstStatus status = stepInst.getStatusIntern();
        if( status == StepInstStatus.finishedCN )
            throw new IllegalStepInstStatusException(stepInst.toString(),status);
        
        LockPolicy.sgl.constrainStatusEqualsTo(stepInst, status);
    }

    static void forceStatus(StepInst stepInst,boolean forRerun, boolean ignoreErrors)
      throws BpmOpFailedException {
        StepInstStatus status = stepInst.getStatusIntern();
        // A started step is left as it is.
        if( status == StepInstStatus.startedCN )
            return;

        boolean resetToStarted = false;
        // A step with no start date goes through forceStart. That method only ever returns true,
        // so on this branch the status is whatever start() left, with no reset and no committer
        // written here.
        if( stepInst.getStartDate() == null ) {
            resetToStarted = !forceStart(stepInst,ignoreErrors);
        } else if( forRerun || ( status != StepInstStatus.returnPendingCN && status != StepInstStatus.doubtfulCN) ) {
            resetToStarted = true;
        }
        // A reset writes the started status and the current Committer together.
        if( resetToStarted ) {
            stepInst.setStatusIntern(StepInstStatus.startedCN);
            stepInst.setCommitter(Committer.get());
        }
    }

    private static boolean forceStart( StepInst stepInst,boolean ignoreErrors )
       throws BpmOpFailedException  {
        // A step that is not yet available is made available while ignoring its impediments. If
        // that fails and ignoreErrors is set, the status is forced to available so start() can
        // still be attempted.
        if( stepInst.getStatusIntern() != StepInstStatus.availableCN ) {
            try {
                stepInst.makeAvailIgnoringAllImpediments();
            } catch ( Exception e) {
                String msg = Msg.def.get(3,stepInst.getId());
                if( ignoreErrors ) {
                    if( log.canLogError() )
                        log.error(msg,e);
                    stepInst.setStatusIntern(StepInstStatus.availableCN);
                } else {
                    throw new BpmOpFailedException(msg,e,stepInst.getId());
                }

            }
        }
        // A failed start is either logged, leaving the step in its previous state, or thrown with
        // the step inst id.
        try {
            stepInst.start();
        } catch ( Exception e ) {
            String msg = Msg.def.get(4,stepInst.getId());
            if( ignoreErrors ) {
                if( log.canLogError() )
                    log.error(msg,e);
            } else {
                throw new BpmOpFailedException(msg,e,stepInst.getId());
            }
        }
        return true;
    }

    private static void splitOutputs(Step step, Map outputs, Map syncOutputs, Map asyncOutputs) {

        ServiceCall serviceCall = step.getServiceCall();
        ContextObject[] asyncContexts;
        // Names are taken from the service call's output contexts, so only outputs declared there
        // are kept. A name declared in both the sync and async contexts is copied into both maps.
        ContextObject[] syncContexts = serviceCall.getOutputContext();
        for( int i=0; i<syncContexts.length; i++ ) {
            String paramName = syncContexts[i].getName();
            if( outputs.containsKey(paramName) ) {
                Object value = outputs.get(paramName);
                syncOutputs.put(paramName,value);
            }
        }
        asyncContexts = serviceCall.getAsyncOutputContext();
        
        for( int i=0; i < asyncContexts.length; i++ ){
            String paramName= asyncContexts[i].getName();
            if( outputs.containsKey(paramName) ){
                Object value = outputs.get(paramName);
                asyncOutputs.put(paramName,value);
            }
        }
    }

    public static void resetAlarmInsts(StepInst stepInst, AlarmInstResetInput[] alarmInstResetInputs)
       throws BpmOpFailedException {
        
        // Resets alarm instances through the two-argument AlarmInstUtil overload, which takes no
        // ignoreErrors flag.
        AlarmInstUtil.resetAlarmInsts(stepInst,alarmInstResetInputs);
    }

    /**
     * The log is used for debug entry and exit traces and for errors swallowed under ignoreErrors.
     */
    private static final Log log;

    /**
     * Attribute handles for the StepInst attributes named NextStepInstsSimple and Prevs; back
     * marks them undetermined on the target and the source.
     */
    static final Attribute nextSimpleAtrCN;
    static final Attribute prevsAtrCN;

    private static Log tracerLog;

    static{
        // Runs once when the class loads; the final fields must be assigned here, before any
        // static method uses them.
        tracerLog = LogManagerFactory.get().find("mellano.bpm.ejb.ProcMgrCore");
        log = LogManagerFactory.get().find(ProcMgrCore.class);
        nextSimpleAtrCN = Attribute.requireAttribute(StepInst.class,"NextStepInstsSimple");
        prevsAtrCN = Attribute.requireAttribute(StepInst.class,"Prevs");
    }
}
