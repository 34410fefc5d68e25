/*
 * Holds the ids of a process instance, its group and its current action, plus a shown-page flag,
 * and converts them to and from a named state CDO. Built from a CDO, it reads the fields at once;
 * built from ids, it creates the CDO on the first getStateCdo call and caches it.
 */
package com.dalvatec.procmgr.webframework;

import com.dalvatec.webframework.Cdo;

/**
 * <p>Name: ProcessState</p>
 * <p>Description: This class encapsulates information about the current
 * ProcessInstance object.</p>
 */
public class ProcessState
{
  // Process Instance objid
  private String m_ProcInstObjid = null;
  // Group Instance objid
  private String m_GroupInstObjid = null;
  // Action Instance objid
  private String m_ActionInstObjid = null;
  // HasShownPage flag
  private boolean m_HasShownPage;
  // State Cdo
  private Cdo m_StateCdo = null;

  public static final String PROCINST_STATE_CDO_NAME = "clfyProcStateCdo";
  public static final String PROCINST_STATE_CDO_PROCINSTOBJID_FNAME = "ProcInstObjId";
  public static final String PROCINST_STATE_CDO_GROUPINSTOBJID_FNAME = "GroupInstObjId";
  public static final String PROCINST_STATE_CDO_ACTIONINSTOBJID_FNAME = "ActionInstObjId";
  public static final String PROCINST_STATE_CDO_HASSHOWNPAGE_FNAME = "HasShownPage";

  /**
   * The CDO is kept as given and read only once; later changes to it do not update the fields.
   */
  public ProcessState(Cdo stateCdo)
  {
    m_StateCdo = stateCdo;
    extractFromStateCdo();
  }

  public ProcessState(String procInstObjid, String groupInstObjid,
    String actionInstObjid, boolean hasShownPage)
  {
    m_ProcInstObjid = procInstObjid;
    m_GroupInstObjid = groupInstObjid;
    m_ActionInstObjid = actionInstObjid;
    m_HasShownPage = hasShownPage;
  }

  /**
   * State built this way reports that no page has been shown.
   */
  public ProcessState(String procInstObjid, String groupInstObjid,
    String actionInstObjid)
  {
    this(procInstObjid, groupInstObjid, actionInstObjid, false);
  }

  public String getProcInstObjid()
  {
    return m_ProcInstObjid;
  }

  public String getGroupInstObjid()
  {
    return m_GroupInstObjid;
  }

  public String getActionInstObjid()
  {
    return m_ActionInstObjid;
  }

  /**
   * The CDO is cached, so repeated calls return the same object.
   */
  public Cdo getStateCdo()
  {
    if (m_StateCdo == null)
      m_StateCdo = createStateCdo();
    return m_StateCdo;
  }

  public boolean hasShownPage()
  {
    return m_HasShownPage;
  }

  private Cdo createStateCdo()
  {
    Cdo stateCdo = new Cdo(PROCINST_STATE_CDO_NAME);
    stateCdo.addField(PROCINST_STATE_CDO_PROCINSTOBJID_FNAME, m_ProcInstObjid);
    stateCdo.addField(PROCINST_STATE_CDO_GROUPINSTOBJID_FNAME, m_GroupInstObjid);
    stateCdo.addField(PROCINST_STATE_CDO_ACTIONINSTOBJID_FNAME, m_ActionInstObjid);
    stateCdo.addField(PROCINST_STATE_CDO_HASSHOWNPAGE_FNAME,
                      Boolean.valueOf(m_HasShownPage).toString());
    return stateCdo;
  }

  private void extractFromStateCdo()
  {
    if (m_StateCdo != null)
    {
      m_ProcInstObjid = m_StateCdo.
                        getFieldValue(PROCINST_STATE_CDO_PROCINSTOBJID_FNAME);
      m_GroupInstObjid = m_StateCdo.
                         getFieldValue(PROCINST_STATE_CDO_GROUPINSTOBJID_FNAME);
      m_ActionInstObjid = m_StateCdo.
                          getFieldValue(PROCINST_STATE_CDO_ACTIONINSTOBJID_FNAME);
      // A CDO without the flag field counts as having shown a page; when the field is present,
      // only "true" in any letter case gives true, e.g. "TRUE" is true and "yes" is false.
      m_HasShownPage = true;
      if (m_StateCdo.containsField(PROCINST_STATE_CDO_HASSHOWNPAGE_FNAME))
      {
        String hasShownStr = m_StateCdo.
                             getFieldValue(PROCINST_STATE_CDO_HASSHOWNPAGE_FNAME);
        m_HasShownPage = Boolean.valueOf(hasShownStr).booleanValue();
      }
    }
  }

}
