/*
 * Supplies the monitor's tree with status-tinted icons and passes data and diagram requests on to
 * DialogHelper and DiagramPanel. Each icon method picks a base icon name from a type or iteration
 * code and appends the colour-intensity string that getIntensityLevel derives from the status. It
 * then looks the combined key up in TreePanel.treeIconsMaps, so every base name used there must be
 * stored once per intensity suffix. The facade methods hold no state: they pass their arguments
 * straight to the static helper and let any exception reach the caller.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.AssigneeType;
import mellano.bpm.CatcherType;
import mellano.bpm.IterationType;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepType;
import mellano.bpm.monitor.IconColorIntensity;
import mellano.bpm.monitor.valueobject.ChildProcInstTreeNode;
import mellano.bpm.monitor.valueobject.ClientLogic;
import mellano.bpm.monitor.valueobject.NestedGridVosContainer;
import mellano.bpm.monitor.valueobject.ProcInstDetailsVo;
import mellano.bpm.monitor.valueobject.ProcessDetailsVo;
import mellano.bpm.monitor.valueobject.ProcessTreeNode;
import mellano.bpm.monitor.valueobject.StepDetailsVo;
import mellano.bpm.monitor.valueobject.StepInstDetailsVo;
import mellano.bpm.monitor.valueobject.StepInstTreeNode;
import mellano.bpm.monitor.valueobject.SubprocessStepInstChildGridVo;
import mellano.bpm.monitor.valueobject.TreeNode;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstGridVo;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstTreeNode;
import mellano.epi.reflect.LocalizedEnum;

import javax.swing.ImageIcon;

public class ClientLogicCls implements ClientLogic {

	public ClientLogicCls() {
	}

	/**
	 * Uses the same process base icon as getChildProcessIcon and only the suffix varies; for
	 * example, a complete instance's key is icon_process followed by normalCN's string form.
	 */
	public ImageIcon getProcessIcon(ProcInstStatus status) {
		return (ImageIcon)TreePanel.treeIconsMaps.get(TreePanel.icon_process+getIntensityLevel(status));
	}

	public ImageIcon getStepIcon(StepInstStatus status, StepType stepType, AssigneeType assigneeType) {
		String iconName = null;
	
		// stepType must not be null, since its value field is read directly. Each step kind maps
		// to one base name, and throwFault and throwException share the fault icon.
		switch (stepType.value) {
		case StepType.serviceEnumValCN:
			iconName = TreePanel.icon_service_step;
			break;
		case StepType.javaEnumValCN:
			iconName = TreePanel.icon_java_step;
			break;
		case StepType.finishFailedStepEnumValCN:
			iconName = TreePanel.icon_finish_failed_step;
			break;
		case StepType.rerunFailedStepEnumValCN:
			iconName = TreePanel.icon_rerun_failed_step;
			break;
		case StepType.noopEnumValCN:
			iconName = TreePanel.icon_noop_step;
			break;
		case StepType.throwFaultEnumValCN:
		case StepType.throwExceptionEnumValCN:
			iconName = TreePanel.icon_fault_step;
			break;
		case StepType.showpageEnumValCN:
			iconName = TreePanel.icon_showpage_step;
			break;
		case StepType.suspendEnumValCN:
			iconName = TreePanel.icon_suspend_step;
			break;
		case StepType.cancelEnumValCN:
			iconName = TreePanel.icon_cancel_step;
			break;
			
		case StepType.remoteProcessEnumValCN:
			iconName = TreePanel.icon_remote_step;
			break;	
			
		// Any step type not listed here falls back to the unverified-step icon instead of failing.
		default:
			iconName = TreePanel.icon_unverified_step;	

		}
		
		// The key is the base name plus the intensity suffix; for example, a finished Java step
		// gives icon_java_step followed by normalCN's string form.
		return (ImageIcon)TreePanel.treeIconsMaps.get(iconName+getIntensityLevel(status) );		
	}
	
	public ImageIcon getChildProcessIcon(ProcInstStatus status) {
		return (ImageIcon)TreePanel.treeIconsMaps.get(TreePanel.icon_process+getIntensityLevel(status));
	}
	
	public ImageIcon getSubprocessStepIcon(StepInstStatus status, IterationType iterType, CatcherType catcherType) {
		String iconName = null;
			
		// iterType must not be null. The adHoc branch is the only one that also reads catcherType,
		// and a null catcherType there keeps the plain ad-hoc icon.
		switch (iterType.value) {
		case IterationType.forEachParallelEnumValCN:
			iconName = TreePanel.icon_iter_parallel;
			break;
		case IterationType.forEachSerialEnumValCN:
			iconName = TreePanel.icon_iter_serial;
			break;
		case IterationType.whileDoEnumValCN:
			iconName = TreePanel.icon_iter_whiledo;
			break;
		case IterationType.doWhileEnumValCN:
			iconName = TreePanel.icon_iter_dowhile;
			break;
		case IterationType.adHocEnumValCN:
			iconName = TreePanel.icon_iter_adhoc;
			if( catcherType!=null) {
				// A fault-resolver catcher shows the error-handler icon and a cancel-handler
				// catcher shows the cancel-handler icon; any other catcher keeps the ad-hoc icon.
				switch (catcherType.value) {
				case CatcherType.faultResolverEnumValCN:
					iconName = TreePanel.icon_err_handler;
					break;
				case CatcherType.cancelHandlerEnumValCN:
					iconName = TreePanel.icon_cancel_handler;
					break;									
				default:
					iconName = TreePanel.icon_iter_adhoc;
					break;
			}
			}
			break;			
		case IterationType.singleEnumValCN:
			iconName = TreePanel.icon_iter_single;
			break;
			
			// Iteration types not listed fall back to the generic subprocess icon.
			default:
				iconName = TreePanel.icon_subprocess;		
		}
		
		return (ImageIcon)TreePanel.treeIconsMaps.get(iconName+getIntensityLevel(status) );
	
	}
	
	
	/**
	 * Maps a status to one of three intensity strings: grey, normal or dimmed. A null status, or
	 * one that is neither a ProcInstStatus nor a StepInstStatus, keeps the grey default. For a
	 * process instance, new gives grey, complete gives normal and every other value gives dimmed.
	 * For a step instance, finished gives normal; the flow-expression-false,
	 * dependency-unsatisfied and precondition-false values give grey; all the rest give dimmed.
	 */
	private static String getIntensityLevel(LocalizedEnum status) {
		String retVal = IconColorIntensity.greyCN.toString();
		if( status!=null) {
			if( status instanceof ProcInstStatus) {
				final ProcInstStatus procInstStatus = (ProcInstStatus)status;
				switch (procInstStatus.value) {
					case ProcInstStatus.newEnumValCN: 
						retVal = IconColorIntensity.greyCN.toString();
						 break;
						
					case ProcInstStatus.completeEnumValCN:
						retVal = IconColorIntensity.normalCN.toString();
						 break;
						 
					default: 
						retVal = IconColorIntensity.dimmedCN.toString();

				}				
			}
			if( status instanceof StepInstStatus) {
				final StepInstStatus stepInstStatus = (StepInstStatus)status;
				switch(stepInstStatus.value) {
				case StepInstStatus.finishedEnumValCN:
					retVal = IconColorIntensity.normalCN.toString();
					break;
				case StepInstStatus.flowExprFalseEnumValCN:
				case StepInstStatus.dependencyUnsatisfiedEnumValCN:
				case StepInstStatus.precondFalseEnumValCN:
					retVal = IconColorIntensity.greyCN.toString();
					break;
				default:
					retVal = IconColorIntensity.dimmedCN.toString();
					break;
				}
			}
		}
		return retVal;
	}
	

	
	//********************************************************************************/
	// facade implementation
	//********************************************************************************/

	public TreeNode[] getProcInstChildrenById(String procInstObjid, String busProcObjid, String execDomain) throws Exception {
		// Pure delegation: this method and the facade methods below add no caching or checks, and
		// any exception from DialogHelper passes straight to the caller.
		return DialogHelper.getProcInstChildrenById(procInstObjid, busProcObjid, execDomain);
	}
	
	public TreeNode[] getBusProcChildrenById(String busProcObjid, String execDomain) throws Exception {
		return DialogHelper.getBusProcChildrenById(busProcObjid, execDomain);
	}
	
	public TreeNode[] getSubprocessStepInstChildrenById(String subprocessStepInstObjid, String execDomain) throws Exception {
		return DialogHelper.getSubprocessStepInstChildrenById(subprocessStepInstObjid, execDomain);
	}
	
	public ChildProcInstTreeNode getRemoteProcInstForStubStepInstId(String stubStepInstObjid, String stubStepObjid, String remProcInstExecDomain) throws Exception {
		return DialogHelper.getRemoteProcInstForStubStepInstId(stubStepInstObjid, stubStepObjid, remProcInstExecDomain);
	}
	
	public ProcessTreeNode getRemoteProcess(String busProcBaseName, String busProcVersion, String stubStepObjid, String execDomain) throws Exception {
		return DialogHelper.getRemoteProcess(busProcBaseName,busProcVersion, stubStepObjid, execDomain);
	}
	
	public ProcInstDetailsVo getProcInstDetailsVoById(String procinstId, String execDomain) throws Exception {
		return DialogHelper.getProcInstDetailsVoById(procinstId, execDomain);
	}
	
	public StepDetailsVo getStepDetailsVoById(String stepDesignId, String execDomain) throws Exception {
		return DialogHelper.getStepDetailsVoById(stepDesignId, execDomain);
	}
	
	public StepInstDetailsVo getStepInstDetailsVoById(String stepinstId, String execDomain) throws Exception {
		return DialogHelper.getStepInstDetailsVoById(stepinstId, execDomain);
	}
	
	public ProcessDetailsVo getProcessDetailsVoById(String processDesignId, String execDomain) throws Exception {
		return DialogHelper.getProcessDetailsVoById(processDesignId, execDomain);
	}
	
	public void refreshDiagramForProcInst(Object diagramPanelAsObj, 
		String procInstObjid, String busProcObjid, String containingStepDesignId, boolean isForIteration, String execDomain) {
		
		// The panel arrives typed as Object, so a caller passing anything other than a
		// DiagramPanel gets a ClassCastException here.
		DiagramPanel diagramPanel = (DiagramPanel)diagramPanelAsObj;
		diagramPanel.refreshForProcInst(procInstObjid, busProcObjid, containingStepDesignId, isForIteration, execDomain);
	}	

	public void refreshDiagramForNestedGrid(Object diagramPanelAsObj, NestedGridVosContainer container) {
		DiagramPanel diagramPanel = (DiagramPanel)diagramPanelAsObj;
		diagramPanel.refreshForNestedGrid(null, container);
	}
	
	public TriggeredRootProcInstTreeNode[] getTriggeredRemoteProcInsts(StepInstTreeNode stepInstNode) throws Exception {
		return DialogHelper.getTriggeredRootProcInsts(stepInstNode);
	}

	public ImageIcon getTriggeredProcessIcon(boolean active) {
		// The intensity comes from the flag instead of a status: active gives normal and inactive
		// gives grey. String concatenation uses the enum's toString, which matches the strings
		// getIntensityLevel returns, so the keys line up with the other icons.
		IconColorIntensity intensity = active ? IconColorIntensity.normalCN : IconColorIntensity.greyCN;
		return (ImageIcon)TreePanel.treeIconsMaps.get(TreePanel.icon_triggeredProc+intensity);
	}

	public TriggeredRootProcInstGridVo[] getTriggeredRemoteProcInstGridVos(String stepInstId, String execDomain) throws Exception {
		return DialogHelper.getTriggeredRootProcInstGridVos(execDomain, stepInstId);
	}

	public SubprocessStepInstChildGridVo[] getSubprocessStepInstChildGridVos(
		String subprocessStepInstId, String subprocessStepDesignId, String execDomain) throws Exception {
			
		return DialogHelper.getSubprocessStepInstChildGridVos(subprocessStepInstId, subprocessStepDesignId, execDomain);
	}
}
