/*
 * Implements the process-instance manager by forwarding each lookup, creation and traversal-load
 * call to static methods on the domain types (ProcInst, Rendezvous, Dependency, StepInst,
 * FaultInfo, ProcInstTraversal) or to the in-server execution controller. Only getAlarmInst reads
 * storage itself, through the data manager's primary-key query. The class declares no instance
 * fields of its own, so calls need no particular order on this object.
 */
package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

import java.util.List;

/**
 * A runtime class implementing the methods of <code>ProcInstManager</code>.
 * <p>
 * 
 */
public class ProcInstManagerCls extends CaseManagerCls implements ProcInstManager {

  private static final Log log = LogManagerFactory.get().find(ProcInstManagerCls.class);



  /**
   * Constructor.
   */
  public ProcInstManagerCls() {
  }


  // implements ProcInstManager.createRootProcInst
  public ProcInst createRootProcInst(BusinessProcess busProc, String id, RootCreateInfo rootCreateInfo)
      throws BpmOpFailedException {

    return ProcInst.createRootProcInst(busProc, id, rootCreateInfo);
  }


  // implements ProcInstManager.getProcInst
  public ProcInst getProcInst(String procInstId) throws ProcInstNotFoundException {

    return ProcInst.getProcInst(procInstId);
  }


  // implements ProcInstManager.getRendezvous
  public Rendezvous getRendezvous(String rendezvousId) throws RendezvousNotFoundException {

    return Rendezvous.getRendezvous(rendezvousId);
  }


  // implements ProcInstManager.getDependency
  public Dependency getDependency(String dependencyId) throws DependencyNotFoundException {

    return Dependency.getDependency(dependencyId);
  }


  // implements ProcInstManager.createProcInstTraversal
  public ProcInstTraversal createProcInstTraversal(ProcInst cse) throws BpmOpFailedException {

    if (cse == null)
      throw new EpiIllegalArgumentException(Msg.def.get(547));

    // A child instance, or one whose children are already loaded, is traversed in memory from the
    // given object. A root whose children are not loaded is instead reloaded by id with
    // noAlarmsCN, not the defaultCN that the one-argument loadRootProcInst uses.
    if (cse.getParentProcInst() != null || cse.areChildrenLoaded())
      return new ProcInstTraversal(cse);
    else
      return ProcInstTraversal.loadRootProcInst(cse.getId(), LoadRootProcInstInput.noAlarmsCN);
  }


  // implements ProcInstManager.loadRootProcInst[2]
  public ProcInstTraversal loadRootProcInst(String rootProcInstId) throws

  BpmOpFailedException, ProcInstNotFoundException {

    // Supplies defaultCN so callers without load options get the standard load.
    return ProcInstTraversal.loadRootProcInst(rootProcInstId, LoadRootProcInstInput.defaultCN);
  }


  // implements ProcInstManager.loadRootProcInst[2]
  public ProcInstTraversal loadRootProcInst(String rootProcInstId, LoadRootProcInstInput loadRootProcInstInput) throws

  BpmOpFailedException, ProcInstNotFoundException {

    // A null input is rejected here, before any storage access; only the one-argument overload
    // fills in a default.
    if (loadRootProcInstInput == null)
      throw new EpiIllegalArgumentException(Msg.def.get(541, "loadRootProcInstInput"));

    return ProcInstTraversal.loadRootProcInst(rootProcInstId, loadRootProcInstInput);
  }


  // implements ProcInstManager.loadRootProcInstOfProcInst
  public ProcInstTraversal loadRootProcInstOfProcInst(String procInstId) throws

  BpmOpFailedException, ProcInstNotFoundException {

    return ProcInstTraversal.loadRootProcInstOfProcInst(procInstId);
  }


  // implements ProcInstManager.loadRootProcInstOfStepInst
  public ProcInstTraversal loadRootProcInstOfStepInst(String stepInstId) throws

  BpmOpFailedException, StepInstNotFoundException {

    return ProcInstTraversal.loadRootProcInstOfStepInst(stepInstId);
  }



  // implements ProcInstManager.getAlarmInst
  public AlarmInst getAlarmInst(String alarmInstId) throws AlarmInstNotFoundException {

    AlarmInst retval;

    try {
      // The data manager returns a plain Object keyed by class and id, so the cast relies on it
      // honouring the AlarmInst class argument.
      retval = (AlarmInst) DataManagerFactory.get().queryByPrimaryKey(AlarmInst.class, alarmInstId);
    } catch (DataManagerException e) {
      // A store failure is reported as not-found with the original exception kept as the cause, so
      // callers handle one exception type for both failure kinds.
      throw new AlarmInstNotFoundException(alarmInstId, e);
    }
    // A null result means no record matched the key; this case carries no cause.
    if (retval == null) {
      throw new AlarmInstNotFoundException(alarmInstId, null);
    }
    return retval;
  }


  // implements ProcInstManager.getStepInst
  public StepInst getStepInst(String stepInstId) throws StepInstNotFoundException {

    return StepInst.getStepInst(stepInstId);
  }



  // implements ProcInstManager.getFaultInfo
  public FaultInfo getFaultInfo(String faultInfoId) throws FaultInfoNotFoundException {

    return FaultInfo.getFaultInfo(faultInfoId);
  }


  // implements ProcInstManager.makeStepInstsAvail
 public void makeStepInstsAvail(List stepInstsToCheck, List availStepInsts) throws

  UnworkableProcInstElemException, BusProcExprException, BpmOpFailedException {

    // Checks the instances in stepInstsToCheck and adds the available ones to availStepInsts.
    // Unlike the variant below, it declares UnworkableProcInstElemException.
    StepInst.makeAvail(stepInstsToCheck, availStepInsts);
  }


  // implements ProcInstManager.makeStepInstsAvailIgnoringInFlows
  public void makeStepInstsAvailIgnoringInFlows(List stepInstsToCheck, List availStepInsts) throws

      BusProcExprException, BpmOpFailedException {

    // Same inputs as makeStepInstsAvail, but in-flows are ignored when deciding availability.
    StepInst.makeAvailIgnoringInFlows(stepInstsToCheck, availStepInsts);
  }


  // implements ProcInstManager.moveWorkFromNode
  public String moveWorkFromNode(String deadNodeName) {
    // Hands the dead node's name to the configured controller and returns its string unchanged.
    return InServerExecControllerFactory.get().moveWorkFromNode(deadNodeName);
  }
}
