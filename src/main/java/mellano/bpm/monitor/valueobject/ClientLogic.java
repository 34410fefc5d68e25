/*
 * Declares the client-side operations the monitor's value objects rely on: choosing icons,
 * fetching child tree nodes and details value objects, and refreshing diagrams, mostly keyed by
 * objid strings and an execution domain. Tree nodes reach an implementation only through
 * ClientLogicFactory.get, as ChildProcInstTreeNode does for its icon, details and children.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.AssigneeType;
import mellano.bpm.CatcherType;
import mellano.bpm.IterationType;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepType;

import javax.swing.ImageIcon;

/**
 * Client-side logic that should not use BPM objects
 */
public interface ClientLogic {
  /**
   * The icon methods choose an ImageIcon from status and type values alone and declare no checked
   * exceptions, unlike the lookups below.
   */
  public abstract ImageIcon getProcessIcon(ProcInstStatus status);

  public abstract ImageIcon getStepIcon(StepInstStatus stepInstStatus, StepType stepType, AssigneeType assigneeType);
  
  public abstract ImageIcon getChildProcessIcon(ProcInstStatus status);
  
  public abstract ImageIcon getSubprocessStepIcon(StepInstStatus stepInstStatus, IterationType iterType, CatcherType rcatcherType);
  
  public abstract ImageIcon getTriggeredProcessIcon(boolean triggered);


  /**
   * ChildProcInstTreeNode.getChildren calls this with its own objid, design id and execution
   * domain, and returns the array unchanged.
   */
  public abstract TreeNode[] getProcInstChildrenById(String procInstId, String designId, String execDomain) throws Exception;
  public abstract TreeNode[] getBusProcChildrenById(String busProcId, String execDomain) throws Exception;

  public abstract TreeNode[] getSubprocessStepInstChildrenById(String ssObjid, String execDomain) throws Exception;

  public abstract ChildProcInstTreeNode getRemoteProcInstForStubStepInstId(String objid, String stubStepObjid, String execDomain) throws Exception;


  public abstract ProcessTreeNode getRemoteProcess(String busProcBaseName, String busProcVersion, String stubStepObjid, String execDomain) throws Exception;
  
  /**
   * ChildProcInstTreeNode.refreshNode returns this result directly as its DetailsVo.
   */
  public abstract ProcInstDetailsVo getProcInstDetailsVoById(String procInstObjid, String execDomain) throws Exception;
  public abstract StepDetailsVo getStepDetailsVoById(String stepId, String execDomain) throws Exception;
  public abstract StepInstDetailsVo getStepInstDetailsVoById(String stepInstObjid, String execDomain) throws Exception;
  public abstract ProcessDetailsVo getProcessDetailsVoById(String busProcObjid, String execDomain) throws Exception;

  /**
   * The diagram parameter is typed Object, so the implementation decides what diagram type it
   * accepts, and neither refresh method returns a value.
   */
  public abstract void refreshDiagramForProcInst(Object diagram, String procInstId, String busProcObjid, String containingStepDesignId, boolean isForIteration, String execDomain);
  public abstract void refreshDiagramForNestedGrid(Object diagram, NestedGridVosContainer nestedGridVos);

  public TriggeredRootProcInstTreeNode[] getTriggeredRemoteProcInsts(StepInstTreeNode stepInstNode) throws Exception;

  SubprocessStepInstChildGridVo[] getSubprocessStepInstChildGridVos(String subProcStepInstId, String subprocessStepDesignId, String execDomain) throws Exception;

  TriggeredRootProcInstGridVo[] getTriggeredRemoteProcInstGridVos(String stepInstId, String execDomain) throws Exception;
}
