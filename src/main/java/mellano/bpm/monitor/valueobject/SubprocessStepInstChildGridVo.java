/*
 * Serializable grid row for one child process instance started by a subprocess step instance. The
 * constructor loads the child's BusinessProcess by its design objid and derives the display name,
 * version and focus text from it. The row keeps the containing subprocess step's instance id and
 * design id, so getAllNestedGridVos() can reload every child row of that step through
 * ClientLogicFactory. getBusProcElem() and getProcInstElem() look up the live process definition
 * and instance by the stored ids, rethrowing not-found errors as EpiRuntimeException.
 */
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

public class SubprocessStepInstChildGridVo implements
  Serializable, ProcInstElemNode, NestedGridVo
{
  static final long serialVersionUID = 1L;
  static DynamicLocalMsg msg = Msg.def;

  private String subprocessStepInstId;
  private String subprocessStepDesignId;
  private String objid;
  private int index;
  private String name;
  private String version;
  private String focusObj;
  private String iterSeqNum;
  private String focus;
  private String designId;
  private String m_ExecDomain;

  public SubprocessStepInstChildGridVo(String subprocessStepInstId_, String subprocessStepDesignId_,
          String objid_,
          String instName, String execDomain, String process2process, String focusObj_, String focusPathId, String iterSeqNum_, int index_)
    throws Exception
  {
    BusProcManager busProcMgr = BusProcManagerFactory.get();
    // process2process is the child process's design objid; it is also stored as designId, and a
    // lookup failure aborts construction.
    BusinessProcess busProc = busProcMgr.getBusProcByObjid(process2process);

    objid = objid_;
    m_ExecDomain = execDomain;
    subprocessStepInstId = subprocessStepInstId_;
    subprocessStepDesignId = subprocessStepDesignId_;
    // A public process shows its base name and a private one shows the display name from TreeNode;
    // either result is then overridden by the instance name where getObjectName picks that.
    name = !busProc.isPrivate() ? busProc.getBaseName()
            : TreeNode.getProcessDisplayName(busProc);
    // resolve the displayed name from the instance name and the process name
    name = ProcessMonitorImpl.getObjectName(instName, name);
    version = busProc.getVersion();
    iterSeqNum = iterSeqNum_;
    index = index_;
    focusObj = focusObj_;
    designId = process2process;
    // Example: focus kind K, focus type T and path id p1 give "K:T(p1)"; with no focus the text is
    // message 15.
    focus = busProc.getFocusKind() != FocusKind.noFocusCN ? 
            busProc.getFocusKind().toString() + ":" + busProc.getFocusType().toString() + "(" + focusPathId + ")" :
            msg.get(15);
  }

  public String getObjid() {
    return objid;
  }

  public int getIndex() {
    return index;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public String getFocus() {
    return focus;
  }

  public String getFocusObj() {
    return focusObj;
  }

  public String getIterSeqNum() {
    return iterSeqNum;
  }

  public String getDesignId() {
    return designId;
  }

  public String getContainingStepInstId()
  {
    return subprocessStepInstId;
  }

  public String getContainingStepDesignId()
  {
    return subprocessStepDesignId;
  }

  public String getExecDomain() {
    return m_ExecDomain;
  }

  public BusProcElem getBusProcElem()
  {
    try {
      return BusProcManagerFactory.get().getBusProcByObjid(getDesignId());
    }
    catch(BusProcNotFoundException e) {
      throw new EpiRuntimeException(e.getLocalizedMessage(), e);
    }
  }

  public ProcInstElem getProcInstElem()
  {
    try {
      // objid is the child process instance id, so the element returned is the process instance
      // itself.
      return ProcInstManagerFactory.get().getProcInst(getObjid());
    }
    catch(ProcInstNotFoundException e) {
      throw new EpiRuntimeException(e.getLocalizedMessage(), e);
    }
  }

  public ProcInstElemType getType()
  {
    return ProcInstElemType.childProcInstCN;
  }

  public String getNodeName() {
    return name;
  }

  public void setNodeName(String name)
  {
    if(name == null || name.length() == 0)
      throw new EpiIllegalArgumentException(Msg.def.get(5));

    this.name = name;
  }

  public NestedGridVo[] getAllNestedGridVos() throws Exception
  {
    // Reloads all sibling child rows of the same subprocess step instance, not just this one.
    return ClientLogicFactory.get().
              getSubprocessStepInstChildGridVos(subprocessStepInstId,
                      subprocessStepDesignId, getExecDomain());
  }

  public String getDrillCountTitle() {
    return msg.get(0);
  }

}
