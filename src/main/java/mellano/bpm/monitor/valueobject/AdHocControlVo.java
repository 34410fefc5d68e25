/*
 * Carries the settings of an ad-hoc control as a serializable value: its objid, a bound process
 * name, the parent focus kind, type and objid, two boolean flags, and arrays of BusinessProcessVo
 * and ReferenceStepVo entries. The single constructor fixes every value, and there are no setters,
 * so readers see exactly what the constructor was given.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.FocusKind;

import java.io.Serializable;

/**
 * ad-hoc structure business object
 */


public class AdHocControlVo implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String objid;
  private String boundProcess;
  private boolean usingLatest;
  private FocusKind parentFocusKind;
  private String parentFocusType;
  private String parentFocusObjid;
  private boolean allowOverride;
  private BusinessProcessVo []processes;
  private ReferenceStepVo []referenceSteps;

  // ----------------------------------------------------------------------------
  /**
   * Constructor
   */
  public AdHocControlVo(
      String objid, String boundProcess, boolean usingLatest,
      FocusKind parentFocusKind, String parentFocusType, String parentFocusObjid,
      boolean allowOverride,
      BusinessProcessVo []processes, ReferenceStepVo []referenceSteps)
  {
    this.objid = objid;
    this.boundProcess = boundProcess;
    this.usingLatest = usingLatest;
    this.parentFocusKind = parentFocusKind;
    this.parentFocusType = parentFocusType;
    this.parentFocusObjid = parentFocusObjid;
    this.allowOverride = allowOverride;
    // Both arrays are stored as passed, and null is accepted. Callers of getProcesses and
    // getReferenceSteps therefore share the same array objects as the code that built this value.
    this.processes = processes;
    this.referenceSteps = referenceSteps;
  }
  

  // ----------------------------------------------------------------------------
  /**
   * Get accessors
   */
  public String getObjid()
  {
    return objid;
  }

  public String getBoundProcess()
  {
    return boundProcess;
  }

  public FocusKind getParentFocusKind()
  {
    return parentFocusKind;
  }

  public String getParentFocusType()
  {
    return parentFocusType;
  }

  public String getParentFocusObjid()
  {
    return parentFocusObjid;
  }

  /**
   * The boolean flags are read through usingLatest() and allowOverride(), which have no get or is
   * prefix, so JavaBeans-style property lookup would not find them.
   */
  public boolean usingLatest()
  {
    return usingLatest;
  }

  public boolean allowOverride()
  {
    return allowOverride;
  }

  public BusinessProcessVo[] getProcesses()
  {
    return processes;
  }

  public ReferenceStepVo[] getReferenceSteps()
  {
    return referenceSteps;
  }
}

// End of file
