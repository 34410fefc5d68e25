/*
 * Alarm action that, when its alarm expires, creates an ad hoc process instance on a subprocess
 * step of the running process, and can then close that step to further ad hoc creation. endData
 * validates and completes the configuration: it fixes the step for caller-bound alarms and caches
 * the step's binding type. onExpired relies on that cached type, so endData must run first. For
 * creator-bound steps, the process to start is named by evaluating the binding expression.
 */
package mellano.bpm;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.xml.XmlWrapup;

public class CreateAdHocAlarm extends ActionAlarm implements XmlWrapup {

	private static final Log log = LogManagerCls.findLog(CreateAdHocAlarm.class);

	private SubprocessStep adHocStep;
	private boolean isCallerBoundAdHoc;
	private String procBindingExpr;
	private boolean closeAdHoc;
	private ProcessBindingType bindingType;

	public SubprocessStep getAdHocStep() {
		return adHocStep;
	}

	public void setAdHocStep(SubprocessStep adHocStep) {
		this.adHocStep = adHocStep;
	}

	public String getProcBindingExpr() {
		return procBindingExpr;
	}

	public void setProcBindingExpr(String procBindingExpr) {
		this.procBindingExpr = procBindingExpr;
	}

	public boolean getCloseAdHoc() {
		return closeAdHoc;
	}

	public void setCloseAdHoc(boolean closeAdHoc) {
		this.closeAdHoc = closeAdHoc;
	}

	public boolean getIsCallerBoundAdHoc() {
		return isCallerBoundAdHoc;
	}

	public void setIsCallerBoundAdHoc(boolean isCallerBoundAdHoc) {
		this.isCallerBoundAdHoc = isCallerBoundAdHoc;
	}

	/**
	 * A binding expression is required exactly when the step is creator-bound. Any other
	 * combination raises CorruptBusProcDataException, as does a missing step or a caller-bound
	 * alarm whose process has no caller-bound ad hoc step.
	 */
	public void endData() throws CorruptBusProcDataException {
		super.endData();
		if (isCallerBoundAdHoc) {
			BusinessProcess bproc = getTriggerStep().getParentProcess();
			adHocStep = bproc.getCallerBoundAdHocStep();
			if (adHocStep == null)
				throw new CorruptBusProcDataException(Msg.def.get(301, this.toString(), bproc.toString()));
		}
		if (adHocStep == null)
			throw new CorruptBusProcDataException(Msg.def.get(303, toString()));
		bindingType = adHocStep.getProcessBindingType();
		if ((bindingType == ProcessBindingType.creatorBoundCN && procBindingExpr == null)
				|| (bindingType != ProcessBindingType.creatorBoundCN && procBindingExpr != null))
			throw new CorruptBusProcDataException(Msg.def.get(300, this.toString(), adHocStep.toString()));
	}

	public void onExpired(AlarmInst alarmInst) throws Exception {
		alarmInst.setDueDate(null);
		ProcInst procInst = alarmInst.getParentProcInst();
		AdHocControl adHocControl = procInst.getAdHocControl(adHocStep);
		AdHocCreateInfo adHocCreateInfo = new AdHocCreateInfo();

		if (isCallerBoundAdHoc)
			adHocCreateInfo.setFocus(procInst.getFocus());
		if (bindingType == ProcessBindingType.creatorBoundCN) {
			ProcExecutor procExecutor = procInst.getBusProc().getProcExecutor();
			String busProcName = procExecutor.evalAlarmAdHocProcBindExpr(alarmInst);
			// A null or empty process name, or a name that matches no process, fails with
			// BpmOpFailedException using message 469.
			if (busProcName == null || busProcName.equals(""))
				throw new BpmOpFailedException(Msg.def.get(469, alarmInst.toString(), busProcName), null);
			BusinessProcess busProc;
			try {
				busProc = BusProcManagerFactory.get().getBusProcByName(busProcName);
			} catch (BusProcNotFoundException ex) {
				throw new BpmOpFailedException(Msg.def.get(469, alarmInst.toString(), busProcName), ex);
			}
			adHocCreateInfo.setBusinessProcess(busProc);
			if (log.canLogDebug())
				log.debug(Msg.def.get(102, adHocStep.toString(), alarmInst.toString(), busProc.toString()));
		}
		ProcInst adHocProcInst = adHocControl.createAdHoc(adHocCreateInfo);
		if (log.canLogDebug())
			log.debug(Msg.def.get(101, alarmInst.toString(), adHocProcInst.toString(), adHocStep.toString()));
		// Closing happens after creation, so this alarm's own ad hoc instance is still created
		// before further creation is prevented.
		if (closeAdHoc) {
			adHocControl.preventAdHocCreation();
			if (log.canLogDebug())
				log.debug(Msg.def.get(100, adHocStep.toString(), alarmInst.toString()));
		}
	}

	/**
	 * Any other combination returns false; for example, closeAdHoc false under optimistic locking
	 * gives false.
	 */
	public boolean isIsolatedTransactionRequired(AlarmInst alarmInst) {
		// Closing the ad hoc under optimistic locking runs in its own transaction
		if (!closeAdHoc || !LockPolicy.sgl.isOptimistic()) {
			return false;
		}
		return true;
	}

	public String toString() {
		return super.toString() + ", adhocStep=" + adHocStep;
	}
}
