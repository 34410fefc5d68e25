/*
 * Passes each request for a focus object for alarm, fault info, process or step instances to the
 * CboHelper given at construction. The helper builds the object; the core session goes only to the
 * superclass.
 */
package mellano.bpm;

import mellano.core.CoreSession;

public class CrmFocusObjectHelper extends FocusObjectHelper {

  private CboHelper cboHelper;

  public CrmFocusObjectHelper(CoreSession coreSession, CboHelper cboHelper) {
    super(coreSession);
    this.cboHelper = cboHelper;
  }

  public Object newFocusObjectForAlarmInst(AlarmInst alarmInst) {
    return cboHelper.newSamFocusObjectForAlarmInst(alarmInst);
  }

  public Object newFocusObjectForFaultInfo(LazyFaultInfoObjidComputer faultInfo) {
    return cboHelper.newSamFocusObjectForFaultInfo(faultInfo);
  }

  public Object newFocusObjectForProcInst(ProcInst procInst) {
    return cboHelper.newSamFocusObjectForProcInst(procInst);
  }

  public Object newFocusObjectForStepInst(StepInst stepInst) {
    return cboHelper.newSamFocusObjectForStepInst(stepInst);
  }

}
