package mellano.bpm;

import mellano.bpm.ejb.ExecMode;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.session.EpiSessionContext;

import java.util.Map;

/**
 * General utilities for process management, for use within a server process.
 * <p>
 * 
 */
public class ProcMgrUtil {

  private final static ThreadLocal s_execMode = new ThreadLocal();



  private static final Log s_Log = LogManagerFactory.get().find(ProcMgrUtil.class);


  /**
   * Cancels the given step instance by calling <code>cancel</code> on the instance itself.
   * 
   * @param stepInst
   *          the step instance to cancel
   * @throws BpmOpFailedException
   *           if any problem occurs which prevents this operation from succeeding
   */
  public static void cancelStepInst(StepInst stepInst)

  throws

  BpmOpFailedException {
    stepInst.cancel();
  }


  /**
   * Set the current execution mode
   * 
   * @param execMode
   * @return the previous execution mode
   */
  public static ExecMode setExecMode(ExecMode execMode) {
    // The previous mode is returned so that callers can restore it afterward.
    ExecMode retval = (ExecMode) s_execMode.get();

    s_execMode.set(execMode);

    // Only a non-null mode is registered for cleanup at the end of the session; clearing with null
    // relies on an earlier registration.
    if (execMode != null) {
      // we set a value in the thread local variable, add it to managed list
      // to get it cleaned at the end of the session
      EpiSessionContext sess = EpiSessionContext.getCurrentSession();

      sess.manageThreadLocal(s_execMode);
    }

    return retval;
  }


  /**
   * Get the current execution mode
   * 
   * @return the current execution mode
   */
  public static ExecMode getExecMode() {
    return (ExecMode) s_execMode.get();
  }

  

		private static void applyReturnCtxMapping(ProcInst rootProcInst, StepInst stepInst, Map outParams) {
			if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
				Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.ProcMgrUtil",
		 			"applyReturnCtxMapping", null,
						new Object[] {rootProcInst, stepInst, outParams});
    // A completed root applies the exit mapping; otherwise only an unfinished show-page step
    // applies its show mapping, and a null step does nothing.
    if (rootProcInst.getStatus() == ProcInstStatus.completeCN) {
      ProcExecutor procExecutor = rootProcInst.getBusProc().getProcExecutor();

      procExecutor.applyExitContextMap(rootProcInst, outParams);
    } else if (stepInst != null) {
      Step step = stepInst.getStep();

      if ((stepInst.getStatusIntern() != StepInstStatus.finishedCN) && (step.getType() == StepType.showpageCN)) {
        ProcExecutor procExecutor = step.getParentProcess().getProcExecutor();

        procExecutor.applyShowContextMap(stepInst, outParams);
      }
    }
				if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())
					Tracer.logAfterVoid(_autoLogTracer_log, "mellano.bpm.ProcMgrUtil",
		 			"applyReturnCtxMapping", null);
  }

  /**
   * Initialized after the static field s_Log in text order; it is used only when the methods run,
   * after class initialization, so the order does not matter here.
   */
  private static Log _autoLogTracer_log =

	LogManagerFactory.get().find("mellano.bpm.ProcMgrUtil");


  


  /**
   * 
   * Run a step instance sequence synchronously and apply the return context mapping
   * 
   * @param stepInst
   * @param rootProcInst
   * @param outParams
   */
  public static StepInst runStepInstSeq(StepInst stepInst, ProcInst rootProcInst, Map outParams)
      throws PreconditionFailedException, BpmOpFailedException {
 
   
  



    
    // Runs synchronously; the mapping is applied to the last step reached, not to the starting
    // step.
    StepInst lastStepInst = InServerExecControllerCls.runStepInstSeq(stepInst);
    
    applyReturnCtxMapping(rootProcInst, lastStepInst,outParams);

    return lastStepInst;
    
  }

  /**
   * Prepare step instance for start - set the current proc inst elem and apply the entry context mapping
   * for foreground user or group steps.
   * 
   * @param stepInst
   */
  public static void prepareStepInstForStart(StepInst stepInst, Map inParams) {
   
    // Recorded first, so that faults raised while applying the mapping are attributed to this
    // step.
    ThreadFaultInfo.setCurrProcInstElem(stepInst);
    
    
    ProcExecutor procExecutor = null;
    Step step = stepInst.getStep();
    AssigneeType assigneeType = step.getAssigneeType();

    // The entry mapping applies only to foreground steps assigned to a user or a group.
    if (step.isForeground() && (assigneeType == AssigneeType.userCN || assigneeType == AssigneeType.groupCN)) {
      procExecutor = step.getParentProcess().getProcExecutor();

      procExecutor.applyEntryContextMap(stepInst, inParams);
    }
  }


  public static boolean isForeground() {

    // Compared by identity; when no mode is set, the result is false.
    return s_execMode.get() == ExecMode.foregroundCN;
  }

  public static class MkStpInstResult {
    private String beginStepInstId;

    private String outermostProcInstId;

    public String getBeginStepInstId() {
      return this.beginStepInstId;
    }

    public void setBeginStepInstId(String beginStepInstId) {
      this.beginStepInstId = beginStepInstId;
    }

    public String getOutermostProcInstId() {
      return this.outermostProcInstId;
    }

    public void setOutermostProcInstId(String outermostProcInstId) {
      this.outermostProcInstId = outermostProcInstId;
    }

  }


  public static MkStpInstResult mkStpInst(ProcInst parentProcInst, Step step) throws

  DataManagerException, BpmOpFailedException, StepNotFoundException {
    // Both creation infos are built from the same parent, so outermostProcInst is filled in during
    // creation only if new process instances are made.
    RootCreateInfo rootCreateInfo = new RootCreateInfo(parentProcInst);
    CreateInfo createInfo = new CreateInfo(rootCreateInfo, parentProcInst);
    createInfo.setDynamicInstantiation(step.isDynamicInstantiation());

    MkStpInstResult retval = new MkStpInstResult();

    StepInst beginStepInst = StepInst.createStepInst(step, parentProcInst, createInfo);
    retval.setBeginStepInstId(beginStepInst.getId());

    // Left null when creation did not record an outermost process instance.
    if (createInfo.outermostProcInst != null) {
      retval.setOutermostProcInstId(createInfo.outermostProcInst.getId());
    }

    return retval;
  }

 
  public static void handlingMaybeNonWorkable(ProcInstElem elem) {
    // A non-workable element hands its root to the lock policy, not the element itself.
    if (!InServerExecControllerCls.isWorkableOrCanHan(elem)) {
      LockPolicy.sgl.handlingNonWorkable(elem.getRootProcInst());
    }
  }


 
}
