/*
 * Immutable pair of a root process instance objid and a step instance objid, both fixed at
 * construction with no null check. EMPTY_ARRAY is a shared zero-length array for results that have
 * no entries.
 */
package mellano.bpm.monitor.valueobject;

import java.io.Serializable;

/**
 * Entry identifying the root proc inst and step inst of asynchronous trigger event.
 */
public class TriggeredRootProcInstEntry implements Serializable 
{
  private static final long serialVersionUID = 1L;
  private final String rootProcInstObjId;
  private final String stepInstObjId;
  public final static TriggeredRootProcInstEntry[] EMPTY_ARRAY = new TriggeredRootProcInstEntry[0];
  
  public TriggeredRootProcInstEntry(final String rootProcInstObjId, final String stepInstObjId)
  {
    this.rootProcInstObjId = rootProcInstObjId;
    this.stepInstObjId = stepInstObjId;
  }
  
  public String getRootProcInstObjId()
  {
    return this.rootProcInstObjId;
  }

  public String getStepInstObjId()
  {
    return this.stepInstObjId;
  }
  
}
