/*
 * Base for retriable messages addressed to a called process instance that is identified through a
 * stub step instance id. needsResend looks up the process instance whose rem_step_inst_id matches
 * that id and caches it, and runRetriable passes the cached instance to the subclass's
 * runWithRootProcInst.
 */
package mellano.bpm.ejb;

import mellano.bpm.DbUtil;
import mellano.bpm.ProcInst;

import java.util.ArrayList;
import java.util.List;

public abstract class MsgToCalledProcInst extends RetriableMsg
{
  static final long serialVersionUID = 1L;

  private String stubStepInstId;

  private int numTimesSent = 0;

  /**
   * Transient, so it is null after deserialization until needsResend fills it again.
   */
  private transient ProcInst localProcInst;

  protected void setStubStepInstId(String stubStepInstId)
  {
    this.stubStepInstId = stubStepInstId;
  }

  protected abstract void runWithRootProcInst(ProcInst rootProcInst)
                  throws Exception;

  protected boolean needsResend() throws Exception
  {
    List procInsts = new ArrayList();
    Object[] bindAtrs =
      new String []{ stubStepInstId };
    DbUtil.procInstQuery(
      "from TABLE_BPM_PROC_INST p where rem_step_inst_id = ?",
      bindAtrs,
      procInsts);
    // Keeps the first matching row only. runRetriable reads this field, so it sees null unless
    // needsResend ran first on this same instance.
    localProcInst = procInsts.isEmpty() ? null : (ProcInst)procInsts.get(0);
    // Answers true only when no process instance references the stub step yet.
    return procInsts.size() < 1;
  }

  public final void runRetriable() throws Exception
  {
    runWithRootProcInst(localProcInst);
  }

  protected String contentsToString()
  {
    return " stubStepInstId=" + stubStepInstId + " numTimesSent=" + numTimesSent;
  }
}
