package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusProcElem;
import mellano.bpm.BusProcManager;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusProcNotFoundException;
import mellano.bpm.BusinessProcess;
import mellano.bpm.FocusKind;
import mellano.bpm.ProcInstElem;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstNotFoundException;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiRuntimeException;
import mellano.epi.util.DynamicLocalMsg;

import java.io.Serializable;

/**
 * Grid value object for a root process instance that was triggered
 * by a step instance.
 */
public class TriggeredRootProcInstGridVo implements Serializable, ProcInstElemNode, NestedGridVo {

  static final long serialVersionUID = 1L;
  static DynamicLocalMsg msg = Msg.def;

  public static final TriggeredRootProcInstGridVo[] EMPTY_ARRAY = new TriggeredRootProcInstGridVo[0];

  private String triggeringStepInstId;
  private String triggeringStepDesignId;
  private String objid;
  private String name;
  private String version;
  private String focus;
  private String designId;
  private String m_ExecDomain;

  public TriggeredRootProcInstGridVo (
      StepInstNode triggeringStepInst,
      String objid,
      String instName,
      String execDomain,
      String process2process,
      String focusPathId) throws Exception {
    // Both lookups run before any field is set, so a missing design makes construction fail with
    // no half-built node.
    BusProcManager busProcMgr = BusProcManagerFactory.get();
    BusinessProcess busProc = busProcMgr.getBusProcByObjid(process2process);
    // The triggering step instance supplies the ids, so it and its step must be non-null.
    this.triggeringStepInstId = triggeringStepInst.getObjid();
    this.triggeringStepDesignId = triggeringStepInst.getStep().getObjid();
    this.objid = objid;
    this.m_ExecDomain = execDomain;
    // get process name
    this.name = (!busProc.isPrivate()) ? busProc.getBaseName() :
      TreeNode.getProcessDisplayName(busProc);
    // The design-derived name is the fallback; ProcessMonitorImpl decides whether the instance
    // name overrides it.
    this.name = ProcessMonitorImpl.getObjectName (instName, this.name);
    this.version = busProc.getVersion();
    this.designId = process2process;
    // A focused process shows "kind:type(path)", e.g. focusPathId "a/b" gives
    // "<kind>:<type>(a/b)"; unfocused ones show localized message 15.
    this.focus = (busProc.getFocusKind() != FocusKind.noFocusCN) ?
      (busProc.getFocusKind().toString() + ":" +
          busProc.getFocusType().toString() + "(" + focusPathId + ")") :
          msg.get(15);
  }

  /**
   * implements method of ProcInstElemNode
   * @return the objid of the process instance
   */
  public String getObjid() {
    return objid;
  }

  /**
   * implements method of ProcInstElemNode
   * @return the process instance name.
   */
  public String getName() {
    return name;
  }

  /**
   * implements method of ProcInstElemNode
   * @return the version for this process instance.
   */
  public String getVersion() {
    return version;
  }

  /**
   * implements method of ProcInstElemNode
   * @return the focus of the process instance
   */
  public String getFocus() {
    return focus;
  }

  /**
   * implements method of ProcInstElemNode
   * @return the design id of the process instance - busProcId
   */
  public String getDesignId() {
    return designId;
  }

  /**
   * implements method of ProcInstElemNode
   * @return the execution domain of the process instance
   */
  public String getExecDomain() {
    return m_ExecDomain;
  }

  /**
   * implements method of ProcInstElemNode
   * @return the <code>BusProcElem</code> for this process instance.
   */
  public BusProcElem getBusProcElem() {
    // Fetched fresh on every call rather than cached, so the design is looked up again each time.
    try {
      return BusProcManagerFactory.get().getBusProcByObjid(getDesignId());
    } catch (BusProcNotFoundException e) {
      // The checked lookup failure is wrapped so this interface method can stay free of checked
      // exceptions.
      throw new EpiRuntimeException(e.getLocalizedMessage(), e);
    }
  }

  /**
   * implements method of ProcInstElemNode
   * @return the <code>ProcInstElem</code> for this process instance.
   */
  public ProcInstElem getProcInstElem() {
    try {
      return ProcInstManagerFactory.get().getProcInst(getObjid());
    } catch (ProcInstNotFoundException e) {
      throw new EpiRuntimeException(e.getLocalizedMessage(), e);
    }
  }

  public ProcInstElemType getType() {
    return ProcInstElemType.rootProcInstCN;
  }

  public String getNodeName() {
    return name;
  }

  public void setNodeName(String name) {
    // Null or empty names are rejected, so a node name is never cleared.
    if ((name == null) || (name.length() == 0)) {
      throw new EpiIllegalArgumentException(Msg.def.get(5));
    }
    this.name = name;
  }

  /**
   * implements method of ProcInstElemNode
   * @return the design id of the triggering step, which caused this process to be driven.
   */
  public String getContainingStepDesignId() {
    return triggeringStepDesignId;
  }

  /**
   * implements method of ProcInstElemNode
   * @return the instance id of the triggering step, which caused this process to be driven.
   */
  public Object getContainingStepInstId() {
    return triggeringStepInstId;
  }

 /**
   * implements method of NestedGridVo
   * @return an array of NestedGridVo objects that represents all descendants of this
   * object.  For example, if this is a process, the output is the array of all currently
   * running task instances within this process.
   */
  public NestedGridVo[] getAllNestedGridVos() throws Exception {
    // Children are looked up by the triggering step instance id, not this process's own objid.
    return ClientLogicFactory.get().getTriggeredRemoteProcInstGridVos(triggeringStepInstId, getExecDomain());
  }

    /**
     * Uses this package's msg table, not the ui Msg constants.
     */
    public String getDrillCountTitle ()
    {
      return msg.get(1);
    }

}
