/*
 * Holds one row of a dependency grid as a serializable value. The constructor normalizes two of
 * its inputs: it resolves the step instance name from a current and a historic name through
 * ProcessMonitorImpl.getObjectName, and it maps the dependency type from an int to a DepVoType
 * constant. Everything else is stored as given and only read back.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.StepInstStatus;
import mellano.bpm.monitor.ProcessMonitorImpl;

import java.io.Serializable;

/**
 * This class contains all the info for displaying a dependency grid
 * 
 * 
 */

public class DependencyGridVo implements Serializable {
  static final long serialVersionUID = 1L;
  private String m_objid;
  private String m_stepInstObjid;
  private String m_stepInstName;
  private String m_rootProcInstObjid;
  private StepInstStatus m_dependStepInstStatus;
  private StepInstStatus m_triggerStepInstStatus;
  private DepVoType m_depVoType;
  private boolean m_isReady;

  /**
   * Constructor
   * 
   * @param objid
   * @param stepInstObjid
   * @param stepInstName
   * @param historicStepInstName
   * @param rootProcInstObjid
   * @param dependStepInstStatus
   * @param triggerStepInstStatus
   * @param isReady
   * @param depVoType
   */
  public DependencyGridVo(String objid, String stepInstObjid, String stepInstName, String historicStepInstName, String rootProcInstObjid,
                          StepInstStatus dependStepInstStatus, StepInstStatus triggerStepInstStatus, boolean isReady, int depVoType) {
    m_objid = objid;
    m_stepInstObjid = stepInstObjid;
    // historicStepInstName is used only for this call and is not kept, so getStepInstName returns
    // the resolved name alone.
    m_stepInstName = ProcessMonitorImpl.getObjectName(stepInstName, historicStepInstName);
    m_dependStepInstStatus = dependStepInstStatus;
    m_triggerStepInstStatus = triggerStepInstStatus;
    m_rootProcInstObjid = rootProcInstObjid;
    m_isReady = isReady;
    // DepVoType.valueOf maps 0 to dependCN and 1 to prereqCN. Any other int, such as 2, throws
    // NoSuchElementException, so no object is built with an unknown type. Note that the
    // constructor takes isReady before depVoType.
    m_depVoType = DepVoType.valueOf(depVoType);
  }

  /**
   * Get accessors
   */
  public String getObjid() {
    return m_objid;
  }

  public String getStepInstObjid() {
    return m_stepInstObjid;
  }

  public String getStepInstName() {
    return m_stepInstName;
  }

  public String getRootProcInstObjid() {
    return m_rootProcInstObjid;
  }

  public StepInstStatus getDependStepInstStatus() {
    return m_dependStepInstStatus;
  }

  public StepInstStatus getTriggerStepInstStatus() {
    return m_triggerStepInstStatus;
  }

  public DepVoType getDepVoType() {
    return m_depVoType;
  }

  public boolean isReady() {
    return m_isReady;
  }
}
