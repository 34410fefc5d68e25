/*
 * Pairs a root process instance objid with an active flag, which defaults to true when omitted.
 * The singleton helpers wrap one entry in a one-element array, and EMPTY_ARRAY is a shared
 * zero-length result. Both fields stay settable after construction.
 */
package mellano.bpm.monitor.valueobject;

import java.io.Serializable;

public class TriggeredRootProcInst implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String objid;
  private boolean active;
  
  public final static TriggeredRootProcInst[] EMPTY_ARRAY = new TriggeredRootProcInst[0];
  
  public static TriggeredRootProcInst[] singleton(String objid)
  {
    return singleton(objid, true);
  }
  
  public static TriggeredRootProcInst[] singleton(String objid, boolean active)
  {
    return new TriggeredRootProcInst[] {new TriggeredRootProcInst(objid, active)};
  }
  
  public TriggeredRootProcInst(String objid)
  {
    this(objid, true);
  }
  
  public TriggeredRootProcInst(String objid, boolean active)
  {
    this.objid = objid;
    this.active = active;
  }

  public String getObjid()
  {
    return objid;
  }

  public void setObjid(String objid)
  {
    this.objid = objid;
  }

  public boolean isActive()
  {
    return active;
  }

  public void setActive(boolean active)
  {
    this.active = active;
  }

}
