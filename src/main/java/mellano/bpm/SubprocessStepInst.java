/*
 * Drives the child process instances spawned by a subprocess step, by iteration type: parallel
 * for-each, serial for-each, while-do, do-while, ad hoc and single. iterate starts the step and
 * then does one of three things: creates every child up front, creates the first child through
 * doNextIntern, or only allows ad hoc creation. doNext later either creates the next child or
 * offers the step as finished. A counter kept by subclasses starts at -1 and is bumped before each
 * serial or looping child, so sequence numbers run 0, 1, 2. Serial for-each keeps an iterator and
 * a count of consumed elements across calls, and changesForBack rebuilds both to redo the current
 * iteration.
 */
package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.util.BlackHoleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SubprocessStepInst extends StepInst {

    protected SubprocessStepInst() {
    }

    /**
     * Sequence number of the most recently created child, kept by subclasses; -1 means none yet,
     * so the next bump yields 0.
     */
    protected abstract int getIterCount();

    protected abstract void setIterCount(int value);


    @Override
    public void init() {
        // Starting at -1 lets the first bumpIterCount return 0, the first child's sequence number;
        // the step is made transient exactly when its root process instance is.
        setIterCount(-1);
        makeTransient(getRootProcInst().isTransient());
    }


    public SubprocessStep getSubprocessStep() {
        return (SubprocessStep)getStep();
    }

    /**
     * Delegates to the traversal, which supplies the children; a null traversal throws
     * EpiIllegalArgumentException before any lookup.
     */
    public List getSubprocInsts(final ProcInstTraversal trav) {
        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "getSubprocInsts",
                           this, new Object[] { trav } );
        }
        if (trav == null) {
            throw new EpiIllegalArgumentException(
                          Msg.def.get(547));
        }
        List retval = trav.getSubprocessStepInstSubprocInsts(this);
        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logAfter(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "getSubprocInsts", null, retval);
        }
        return retval;
    }


    /**
     * Appends to outList the begin step instances of the children the step starts with;
     * precondition and unworkable-element failures from iterate are rethrown wrapped in a
     * BpmOpFailedException tied to this step.
     */
    void addBeginStepInsts(final List outList)
    throws BusProcExprException, DataManagerException, BpmOpFailedException,
           BusProcNotFoundException {

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "addBeginStepInsts",
                           this, new Object[] { outList } );
        }

        Exception e = null;
        try {
            iterate(outList);
        } catch (PreconditionFailedException pfe) {
            e = pfe;
        } catch (UnworkableProcInstElemException upe) {
            e = upe;
        }
        if (e != null) {
            throw ExceptionFactory.createBpmOpFailed(
                      Msg.def.get(479), e, this);
        }

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logAfterVoid(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "addBeginStepInsts",
                    new Object[] { outList });
        }
    }

    private void iterate(final List outList)
    throws BusProcExprException, DataManagerException, BpmOpFailedException,
           UnworkableProcInstElemException, PreconditionFailedException,
           BusProcNotFoundException {

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "iterate",
                           this, new Object[] { outList } );
        }

        // The step is started and left pending on its children's return before any child is
        // created.
        startIntern(StartReason.otherCN);
        setStatusReturnPending();

        // Re-iterating restarts numbering, so the counter goes back to -1 and the next child is
        // again sequence 0.
        if (getIterCount() != -1) {
            setIterCount(-1);
        }

        SubprocessStep subStep = getSubprocessStep();
        ProcExecutor pe = subStep.getParentProcess().getProcExecutor();

        IterationType iterType = subStep.getIterType();
        switch (iterType.value) {
        case IterationType.forEachParallelEnumValCN:
            // The whole source is drained first so the control count can be raised by the total
            // before any child exists.
            Iterator iter = pe.evalIterSource(this);
            List iterObjects = new ArrayList(16);
            int numObjs = 0;
            while (iter.hasNext()) {
                iterObjects.add(iter.next());
                numObjs ++;
            }

            // Raised once by the child count here and lowered once per doNextIntern call in the
            // parallel branch.
            LockPolicy.sgl.incrControlCount(this, numObjs);

            int num = iterObjects.size();
            for (int i = 0; i < num; i++) {
                Object myIterElem = iterObjects.get(i);
                // Each child gets its list index as sequence number, e.g. three elements give
                // children 0, 1 and 2.
                ProcInst procInst =
                    createChildProcInst(subStep, null, Integer.toString(i),
                        myIterElem, null, null, null, null);
                outList.add(procInst.getBeginStepInst());
            }

            // An empty source creates no children, so the step finishes at once instead of waiting
            // for returns.
            if (numObjs < 1) {
                finish();
            }
            break;

        case IterationType.forEachSerialEnumValCN:
        case IterationType.whileDoEnumValCN:
        case IterationType.doWhileEnumValCN:
            List toBeFinisheds = new ArrayList(1);
            FinishInfo finishInfo = new FinishInfo();
            // Only while-do tests its condition before the first child; do-while always runs once,
            // and serial for-each ignores the flag.
            doNextIntern(iterType == IterationType.whileDoCN, outList,
                         toBeFinisheds, finishInfo);
            finishIfControlCountOk(toBeFinisheds, finishInfo,
                                   BlackHoleList.create());
            break;

        case IterationType.adHocEnumValCN:
            ((AdHocControl)this).setAllowCreate(1);
            break;

        case IterationType.singleEnumValCN:
            // A single child with sequence number "0" and no iteration element.
            ProcInst procInst =
                createChildProcInst(subStep, null, "0", null, null, null, null, null);
            outList.add(procInst.getBeginStepInst());
            break;

        default:
            assert false : "non-iterative subprocess step is iterating!";
        }

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logAfterVoid(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "iterate",
                    new Object[] { outList });
        }
    }


    /**
     * Builds one child process instance under this step's parent and records its sequence number.
     * It then maps the root context from the iteration element and initial variables, has
     * createInfo perform its next-stack creates, and links the child back to this step. For
     * for-each and ad hoc types the iteration target expression is then evaluated against the
     * child and element.
     */
    ProcInst createChildProcInst(final SubprocessStep subStep,
                                 final BusinessProcess busProc, 
                                 final String iterSeqNum, 
                                 final Object myIterElem,
                                 final Focus focus, 
                                 final Map initialVar,
                                 final Step referenceStep,
                                 final FaultInfo faultInfo)
    throws DataManagerException, BusProcExprException, BpmOpFailedException,
           BusProcNotFoundException {

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "createChildProcInst",
                           this, new Object[] { subStep, busProc, iterSeqNum,
                           myIterElem, focus, initialVar, referenceStep, faultInfo } );
        }

        ProcInst parentProcInst = getParentProcInst();
        CreateInfo createInfo = CreateInfo.create(parentProcInst, subStep,
                                                                  focus);
        createInfo.setIterSeqNum(iterSeqNum);
        StepInst beginSI = subStep.instantiateToProcInst(parentProcInst,
            busProc, myIterElem, createInfo, referenceStep,
            faultInfo);
        // The child returned is the outermost process instance recorded in createInfo, not the
        // begin step instance.
        ProcInst childProcInst = createInfo.outermostProcInst;
        parentProcInst.doRootContextMapping(beginSI, myIterElem, initialVar);
        createInfo.doNextStackCreates();
        childProcInst.setSubprocessStepInst(this);

        IterationType iterType = subStep.getIterType();
        if (iterType == IterationType.forEachParallelCN ||
            iterType == IterationType.forEachSerialCN   ||
            iterType == IterationType.adHocCN) {
            ProcExecutor pe = subStep.getParentProcess().getProcExecutor();
            pe.evalIterTarget(this, childProcInst, myIterElem);
        }

        ProcInst inst = childProcInst;
        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logAfter(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "createChildProcInst", null, inst);
        }
        return inst;
    }

    /**
     * Walks down from si through finished iterations: for each subprocess step instance it queries
     * the end step instance of the child whose sequence number is iterCount - 1, and descends
     * while that result is itself a subprocess step instance. A finished step's counter is one
     * past its last child, e.g. children 0 to 2 leave 3, so sequence 2 is looked up. Returns null
     * if the first lookup does not yield exactly one row.
     */
    StepInst getLastStepInst(final SubprocessStepInst si)
    throws DataManagerException {

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "getLastStepInst",
                           this, new Object[] { si } );
        }

        StepInst temp = si;
        StepInst retval = null;

        List bindAtrList = new ArrayList();
        List queryResult = new ArrayList();

        while (temp instanceof SubprocessStepInst) {
            bindAtrList.clear();

            bindAtrList.add(temp.getId());
            bindAtrList.add(String.valueOf(
                ((SubprocessStepInst)temp).getIterCount() - 1));

            DbUtil.stepInstQuery(getPrevStepInstQueryCN,
                                 bindAtrList.toArray(), queryResult);
            int size = queryResult.size();
            // Zero or several matches stop the walk, keeping the deepest step instance found so
            // far.
            if (size != 1) {
                break;
            }
            temp = (StepInst)queryResult.get(0);
            retval = temp;
        }

        StepInst inst = retval;
        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logAfter(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "getLastStepInst", null, inst);
        }
        return inst;
    }

    /**
     * Rewinds the counter so the current iteration runs again; parallel for-each is left
     * unchanged. For serial for-each the source is re-evaluated and advanced past iterCount
     * elements, e.g. iterCount 2 skips elements 0 and 1, sets cachedCountOfNext to 2 and the count
     * to 1, so the next doNextIntern bumps back to 2, discards nothing and reuses element 2.
     */
    public void changesForBack() {

        SubprocessStep subStep = getSubprocessStep();
        ProcExecutor pe = subStep.getParentProcess().getProcExecutor();

        IterationType iterType = subStep.getIterType();
        int iterCount = getIterCount();
        switch (iterType.value) {
            case IterationType.forEachParallelEnumValCN:
                break;
            case IterationType.forEachSerialEnumValCN:
                iterator = pe.evalIterSource(this);
                for (int i = 0; i < iterCount; i++) {
                    iterator.next();
                }
                cachedCountOfNext = iterCount;
                // falls through to step the count back
            case IterationType.whileDoEnumValCN:
            case IterationType.doWhileEnumValCN:
            case IterationType.singleEnumValCN:
                setIterCount(iterCount - 1);
                break;
            default:
                assert false : "non-iterative subprocess step is iterating!";
        }
    }

    /**
     * Always evaluates the while or do-while condition, unlike the first call made from iterate.
     */
    void doNext(final List maybeAvails, final List maybeFinisheds, FinishInfo finishInfo)
    throws UnworkableProcInstElemException, BusProcExprException,
           BpmOpFailedException, DataManagerException, BusProcNotFoundException {

        doNextIntern(true, maybeAvails, maybeFinisheds, finishInfo);
    }

    /**
     * Either appends the next child's begin step instance to maybeAvails or appends this step to
     * maybeFinisheds, preparing finishInfo; doEvalBoolean false skips the while or do-while
     * condition and treats it as true.
     */
    private void doNextIntern(
            final boolean doEvalBoolean,
            final List maybeAvails,
            final List maybeFinisheds,
            final FinishInfo finishInfo)
    throws UnworkableProcInstElemException, BusProcExprException, BpmOpFailedException,
           DataManagerException, BusProcNotFoundException {

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "doNextIntern",
                           this, new Object[] { doEvalBoolean ? Boolean.TRUE : Boolean.FALSE,
                                                maybeAvails, maybeFinisheds, finishInfo } );
        }

        ThreadFaultInfo.setCurrProcInstElem(this);

        SubprocessStep subStep = getSubprocessStep();
        ProcExecutor pe = subStep.getParentProcess().getProcExecutor();

        IterationType iterType = subStep.getIterType();
        int newIterCount;

        switch (iterType.value) {
        case IterationType.forEachParallelEnumValCN:
        case IterationType.adHocEnumValCN:
            CatcherInfo catcherInfo = subStep.getCatcherInf();
            // Without a catcher each call lowers the control count raised in iterate and offers
            // the step as possibly finished; with a cancel handler the handlers run instead, and
            // any other catcher does nothing here.
            if (catcherInfo == null) {
                LockPolicy.sgl.decrControlCount(this, finishInfo);
                maybeFinisheds.add(this);
            } else {
                  if (catcherInfo instanceof CancelHandler) {
                        FaultInfo.runCancelHandlers(getRootProcInst(), getParentProcInst(),
                                                    Collections.EMPTY_LIST);
                  }
            }
            break;

        case IterationType.forEachSerialEnumValCN:
            // The counter moves first, so newIterCount is the sequence number of the child about
            // to be created.
            newIterCount = bumpIterCount();

            // The iterator is kept between calls; when it is null the source is evaluated afresh
            // and nothing has been consumed yet.
            if (iterator == null) {
                iterator = pe.evalIterSource(this);
                cachedCountOfNext = 0;
            }

            // Skips elements already used by earlier iterations. After a normal previous call the
            // difference is 0; with a fresh iterator at newIterCount 3, elements 0 to 2 are
            // discarded and element 3 is taken. Afterwards the iterator has consumed newIterCount
            // + 1 elements.
            int numIterObjectsToDiscard = newIterCount - cachedCountOfNext;
            cachedCountOfNext = newIterCount + 1;

            boolean gotMyIterElem = false;
            Object myIterElem = null;
            while (iterator.hasNext()) {
                myIterElem = iterator.next();
                if (numIterObjectsToDiscard < 1) {
                    gotMyIterElem = true;
                    break;
                }
                numIterObjectsToDiscard--;
            }

            if (gotMyIterElem) {
                ProcInst procInst =
                    createChildProcInst(subStep, null,
                        Integer.toString(newIterCount), myIterElem, null, null, null, null);
                maybeAvails.add(procInst.getBeginStepInst());
            } else {
                mainLinePrepareToFinish(subStep, finishInfo);
                maybeFinisheds.add(this);
                iterator = null;
            }
            break;

        case IterationType.whileDoEnumValCN:
        case IterationType.doWhileEnumValCN:
            newIterCount = bumpIterCount();
            boolean iterCondResult = true;
            if (doEvalBoolean) {
                iterCondResult = pe.evalIterCond(this);
            }

            // A true condition adds another child numbered by the bumped counter; false finishes
            // without creating one, leaving the counter one past the last child.
            if (iterCondResult) {
                ProcInst procInst =
                    createChildProcInst(subStep, null,
                        Integer.toString(newIterCount), null, null, null, null, null);
                maybeAvails.add(procInst.getBeginStepInst());
            } else {
                mainLinePrepareToFinish(subStep, finishInfo);
                maybeFinisheds.add(this);
            }
            break;

        case IterationType.singleEnumValCN:
            // Fixed at 1, one past the only child's sequence 0, so getLastStepInst looks up
            // sequence 0.
            setIterCount(1);
            mainLinePrepareToFinish(subStep, finishInfo);
            maybeFinisheds.add(this);
            break;

        default:
            assert false : "non-iterative subprocess step is iterating!";
        }

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logAfterVoid(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "doNextIntern",
                    new Object[] { doEvalBoolean ? Boolean.TRUE : Boolean.FALSE,
                                   maybeAvails, maybeFinisheds, finishInfo });
        }
    }


    /**
     * Increments the stored counter and returns the new value, e.g. -1 becomes 0.
     */
    private int bumpIterCount() {
        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "bumpIterCount",
                           this, new Object[] {} );
        }

        int iterCount = getIterCount();
        iterCount++;
        setIterCount(iterCount);

        int i = iterCount;
        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logAfter(_autoLogTracer_log, "mellano.bpm.SubprocessStepInst", "bumpIterCount", null, i);
        }
        return i;
    }


    /**
     * Always throws: the assignee of a subprocess step instance cannot be set from outside.
     */
    @Override
    public void setAssignee(String assignee) {
        String msg = Msg.def.get(460,
                                 toString(), assignee);
        throw new EpiIllegalStateException(msg);
    }

    @Override
    void initAssignee(final BusProcElem busProcElem,
                      final ProcInst parentProcInst,
                      final CreateInfo createInfo) {

        // this represents the invocation of a subprocess, so we do not use the
        // parent's assignee-setting process

        setAssigneeIntern("BpmInServer");
    }


    /**
     * Used only by serial for-each; kept between doNextIntern calls so the source is not
     * re-evaluated each iteration.
     */
    private Iterator iterator;
    /**
     * Number of elements the iterator has consumed, which is also the sequence number whose
     * element comes next.
     */
    private int cachedCountOfNext;

    private static Log _autoLogTracer_log = LogManagerFactory.get().find("mellano.bpm.SubprocessStepInst");

    /**
     * Binds a step instance id and a sequence number, and selects the end step instance of the
     * child process instance whose iteration control points at that step instance with that
     * sequence number.
     */
    private static String getPrevStepInstQueryCN =
        "from TABLE_BPM_STEP_INST s where s.objid = ( select END2STEP_INST " +
        "from TABLE_BPM_PROC_INST where ITER_CTL2STEP_INST = ? and iter_seqnum = ?)";

}
