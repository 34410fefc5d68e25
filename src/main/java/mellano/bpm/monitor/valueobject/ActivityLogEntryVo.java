/*
 * Holds one activity log entry as a serializable value: a parent objid, a name, additional info, a
 * user name and a creation date. All of them are set once in the constructor and then only read
 * back through getters.
 */
package mellano.bpm.monitor.valueobject;

/**
 * This class contains all the info for displaying an Activity Log Entry
 * 
 * 
 */

public class ActivityLogEntryVo implements java.io.Serializable {
  static final long serialVersionUID = 1L;
  private String m_parentObjid;
  private String m_name;
  private String m_additionalInfo;
  private String m_userName;
  private java.util.Date m_createDate;

  /**
   * Each argument is stored as given with no null checks, so any field may be null, and the Date
   * reference is kept rather than copied.
   */
  public ActivityLogEntryVo(String parentObjid, String name, String additionalInfo, String userName, java.util.Date createDate) {
    m_parentObjid = parentObjid;
    m_name = name;
    m_additionalInfo = additionalInfo;
    m_userName = userName;
    m_createDate = createDate;
  }

  public String getParentObjid() {
    return m_parentObjid;
  }

  public String getName() {
    return m_name;
  }
  
  public String getAdditionalInfo() {
    return m_additionalInfo;
  }

  public String getUserName() {
    return m_userName;
  }

  public java.util.Date getCreateDate() {
    return m_createDate;
  }
}
