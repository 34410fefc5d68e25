package mellano.bpm.monitor.valueobject;

import mellano.bpm.FaultCause;
import mellano.bpm.FaultStatus;

import java.io.Serializable;
import java.util.Date;

/**
 * This class contains all the info needed for the repair dialog.
 * 
 * 
 */
public class ErrorDetailsVo implements Serializable {
  static final long serialVersionUID = 1L;

  private String faultObjid;
  private String errStepInstId;
  private String errProcInstId;
  private String errRootProcInstId;
  private FaultCause faultCause;
  private String faultCode;
  private String faultMsg;
  private FaultStatus faultStatus;
  private Date faultTime;
  
  
  /**
   * Constructor that sets all the values for this value object
   * 
   * @param faultObjid
   * @param errStepInstId
   * @param errProcInstId
   * @param errRootProcInstId
   * @param faultCause
   * @param faultCode
   * @param faultMsg
   * @param faultStatus
   * @param faultTime
   */
  public ErrorDetailsVo(String faultObjid, String errStepInstId, String errProcInstId, String errRootProcInstId,
                        int faultCause, String faultCode, String faultMsg, int faultStatus, Date faultTime) {
    // The ints faultCause and faultStatus are converted to enums by valueOf, which may reject
    // values it does not recognize; faultTime is kept by reference.
    this.faultObjid = faultObjid;
    this.errStepInstId = errStepInstId;
    this.errProcInstId = errProcInstId;
    this.errRootProcInstId = errRootProcInstId;
    // Conversion happens at construction, so a bad code fails here rather than when it is read.
    this.faultCause = FaultCause.valueOf(faultCause);
    this.faultCode = faultCode;
    this.faultMsg = faultMsg;
    this.faultStatus = FaultStatus.valueOf(faultStatus);
    this.faultTime = faultTime;
  }

  
  public String getFaultObjid() {
    return faultObjid;
  }

  public String getErrStepInstId() {
    return errStepInstId;
  }

  public String getErrProcInstId() {
    return errProcInstId;
  }

  public String getErrRootProcInstId() {
    return errRootProcInstId;
  }

  public FaultCause getFaultCause() {
    return faultCause;
  }

  public String getFaultCode() {
    return faultCode;
  }

  public String getFaultMsg() {
    return faultMsg;
  }
  
  public FaultStatus getFaultStatus() {
    return faultStatus;
  }

  public Date getFaultTime() {
    return faultTime;
  }
}
