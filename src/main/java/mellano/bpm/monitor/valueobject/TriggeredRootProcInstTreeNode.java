/*
 * Tree node for a root process instance started by a trigger. It builds on the shared process
 * instance node, adding the calling exec domain and the calling remote step instance id. It also
 * keeps an active flag that callers set and that chooses the icon.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.RootProcInstStatus;

import javax.swing.ImageIcon;

public class TriggeredRootProcInstTreeNode extends ProcInstTreeNode implements TriggeredRootProcInstNode {

  private static final long serialVersionUID = 1L;

  private boolean m_Active;

  public static final TriggeredRootProcInstTreeNode[] EMPTY_ARRAY = new TriggeredRootProcInstTreeNode[0];

  public TriggeredRootProcInstTreeNode(
      BusinessProcess busProc,
      String objid,
      String instName,
      RootProcInstStatus rootStatus,
      ProcInstStatus status,
      long startTime,
      String execDomain,
      String callingExecDomain,
      String callingRemoteStepInstObjid
      ) throws Exception {
    // Passes null for two superclass arguments this constructor does not take; m_Active starts
    // false until setActive is called.
    super(busProc, objid, instName, null,
        rootStatus, status, startTime, execDomain,
        callingExecDomain, callingRemoteStepInstObjid,
        null);
  }
  public boolean isActive() {
    return m_Active;
  }
  public void setActive (boolean active) {
    m_Active = active;
  }
  /**
   * Asks for the icon on every call using the current m_Active, so setActive changes the next
   * rendering.
   */
  public ImageIcon getIcon() {
    return ClientLogicFactory.get().getTriggeredProcessIcon(m_Active);
  }
  /**
   * Returns false for every instance.
   */
  public boolean isTopLevelNode() {
    return false;
  }
}
