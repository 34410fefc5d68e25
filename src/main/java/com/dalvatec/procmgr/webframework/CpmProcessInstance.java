package com.dalvatec.procmgr.webframework;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.AuthorizationException;
import com.dalvatec.procmgr.ProcessManager;
import com.dalvatec.procmgr.ProcessManagerException;
import com.dalvatec.procmgr.data.ConfigItemVO;
import com.dalvatec.procmgr.data.ProcessTree;
import com.dalvatec.procmgr.data.ProcessTreeFactory;
import com.dalvatec.procmgr.data.dao.ConfigItemDBUtil;
import com.dalvatec.procmgr.engine.ActionExec;
import com.dalvatec.procmgr.engine.Engine;
import com.dalvatec.procmgr.engine.ExecStatus;
import com.dalvatec.procmgr.engine.GroupExec;
import com.dalvatec.procmgr.engine.ProcessExec;
import com.dalvatec.procmgr.tools.log.Logger;
import com.dalvatec.procmgr.util.DbString;
import com.dalvatec.procmgr.util.Utilities;
import com.dalvatec.sam.FocusObject;
import com.dalvatec.webframework.Cdo;
import com.dalvatec.webframework.CdoManager;
import com.dalvatec.xvo.ProcessVo;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Corresponds to the Script Process Manager (SPM).
 */
public class CpmProcessInstance implements Serializable {

	static final long serialVersionUID = 1;


	private transient Engine             m_ProcessEngine = null;
	private String m_ProcInstObjid       = null;
	private String m_GroupInstObjid      = null;
	private String m_ActionInstObjid     = null;
	private transient boolean            m_IsForeground = false;
	private transient CdoManager         m_CdoManager = null;

	/**
	 * Transient fields are lost on serialization; only the instance objids, status and the two
	 * flags survive.
	 */
	private transient String             m_ProcessId = null;
	private transient String             m_Revision = null;
	private transient int                m_Version = 0;

	private transient String             m_ProcessObjid = null;

	private transient FocusObject        m_FocusObject = null;

	private transient String             m_ShowpageObjid = null;
	private transient String             m_ShowPageWorkerBeanName = null;
	private transient boolean            m_ColdProceed = false;

	private transient String             m_ClientId;
	private transient Calendar           m_LastClientRqstTime;
	private transient String             m_Message = "";
	private int                          m_Status = 0;
	private boolean                      m_AuthotizationChecked=false;
    private boolean                      m_IsRbaOn              = true;

	/**
	 * <li><code>PM_ERROR</code> An error event was raised.</li>
	 * <li><code>PM_SHOW_PAGE</code> A Showpage was encountered, so the Showpage must be
	 * displayed by the Client following up the ProcesManager Call.  </li>
	 * <li><code>PM_XFER_TO_CLIENT</code> A RPC event was raised.
	 * This means the Web Server must stop BEFORE the AType is processed.
	 * The web client must execute the RPC event.  Then
	 * ProcessManger.proceed must be called (by the web client) to
	 * continue to the process. </li>
	 * <li><code>PM_BACKGROUND</code> A background event was encountered, so
	 * we must process until all SYS(server) and RPC(client) action types are done,
	 * or until an event is raised. </li>
	 * <li><code>PM_COMPLETE</code> Process completed processing ok. There are no events
	 * outstanding. </li>
	 * <li><code>PM_CLIENT_MISMATCH</code> Client Id or last_client_rqst_time is different
	 * from the execution record in the database.</li>
	 * <li><code>PM_CANCELLED</code> The process instance is cancelled.</li>
	 */
	public static final int PM_ERROR = 0;
	public static final int PM_SHOW_PAGE = 1;
	public static final int PM_XFER_TO_CLIENT = 2;
	public static final int PM_BACKGROUND = 3;
	public static final int PM_COMPLETE = 4;
	public static final int PM_CLIENT_MISMATCH = 5;
	public static final int PM_CANCELLED          = 6;

	public static final String PROCESS_STATUS_CDO_NAME = "clfyProcStatusCdo";
	public static final String PROCESS_STATUS_CDO_STATUS_FNAME = "status";
	public static final String PROCESS_STATUS_CDO_SHOWPAGE_OBJID = "showpage_objid";
	public static final String PROCESS_STATUS_CDO_WBNAME_FNAME = "wb_name";
	public static final String PROCESS_STATUS_CDO_CLIENT_ID_FNAME = "client_id";
	public static final String PROCESS_STATUS_CDO_LAST_CLIENT_RQST_TIME_FNAME = "last_client_rqst_time";
	public static final String PROCESS_STATUS_CDO_STATUS_MESSAGE = "message";
	public static final String PROCESS_STATUS_CDO_STATUS_PROC_INST_OBJID = "proc_inst_objid";
	private static final String CLASS_NAME = "ProcessInstance";

	public CpmProcessInstance (String processId, String version,
							FocusObject focusObject) {
		m_ProcessId = processId;
		m_Revision = version;
		m_FocusObject = focusObject;
	}


	public CpmProcessInstance(String processObjid, FocusObject focusObject) {
		m_ProcessObjid = processObjid;
		m_FocusObject = focusObject;
	}

	public CpmProcessInstance (ProcessState processState)
	{
		m_ProcInstObjid = processState.getProcInstObjid();
		m_GroupInstObjid = processState.getGroupInstObjid();
		m_ActionInstObjid = processState.getActionInstObjid();

	}

	public void setCdoManager(CdoManager cdoManager)
	{
		m_CdoManager = cdoManager;
	}

	public void setColdProceed(boolean coldProceed) {
		m_ColdProceed = coldProceed;
	}


	//-----------------------------------------------------------------------
	/**
	* Returns the process instance objid of the process.
	*
	* @return Returns the process instance objid.
	*/
	public String getProcInstObjid() {
		return m_ProcInstObjid;
	}

	/**
	 * Returns the group instance objif of the process.
	 *
	 * @return Returns group instance objid.
	 */
	public String getGroupInstObjid() {
		return m_GroupInstObjid;
	}

	/**
	 * Returns Action instance objid of the process.
	 *
	 * @return Returns Action instance objid.
	 */
	public String getActionInstObjid() {
		return m_ActionInstObjid;
	}

	/**
	 * Gets FocusObject used by the process.
	 *
	 * @return Returns FocusObject
	 */
	public FocusObject getFocusObject() {
		return m_FocusObject;
	}

	/**
	 * Gets process statue.
	 *
	 * @return Returns process status
	 * <li><code>PM_ERROR</code> Process has encountered error.
	 * <li><code>PM_SHOW_PAGE</code> Process has encountered showpage.  A client
	 * will have to display the showpage(s).
	 * <li><code>PM_BACKGROUND</code> Process is running in background.
	 * <li><code>PM_COMPLETE</code> Process has completed.
	 * <li><code>PM_CLIENT_MISMATCH</code> Process's client id and last client request
	 *     timer mismatches the records in the database.  This means another client has
	 *     proceed the same process.
	 * <li><code>PM_CANCELLED</code> Process is cancelled.
	 */
	public int getStatus() {
		return m_Status;
	}

	/**
	 * Gets showpage objid of the process.
	 *
	 * @return A showpage object id.
	 */
	public String getShowpageObjid() {
		return m_ShowpageObjid;
	}

	/**
	 * Gets a worker bean name for the showpage of the process.
	 *
	 * @return A worker bean xml configuration name
	 */
	public String getWorkerBeanName() {
		return m_ShowPageWorkerBeanName;
	}

	/**
	 * Returns the SPM's CdoManager.
	 */
	public CdoManager getCdoManager() {
		return m_CdoManager;
	}

	/**
	 * Not supported; always returns null.
	 */
	public HashMap getCdoNameMap() {
		return null;
	}

	/**
	 * Returns true if process is running in foreground; false otherwise.
	 */
	public boolean isForeground() {
		return m_IsForeground;
	}

	public void proceed(Session clfySession) {

		if(Logger.TIMING.isEnabled()) {
			Logger.log(Logger.TIMING, CLASS_NAME, "proceed", "ENTRY");
		}

		ExecStatus execStatus = null;

        // On the first call authorization is checked against the process id; on later calls the
        // session check is disabled for the run.
        if ( m_AuthotizationChecked ) {
            clfySession.setItem("Misc.DisableAuthorization", Boolean.TRUE);
        } else {
            if ( !clfySession.isOpObjidAuthorized(4, m_ProcessId , null, null ) ) {
                String userId = (String) clfySession.getItem("user.login_name");
                throw new AuthorizationException(clfySession, CLASS_NAME, "PM_AUTHORIZATION_CHECK_ERROR", new String[]{userId, "Process"});
            }
			// If the session already had authorization disabled, m_IsRbaOn stays false so the flag
			// is not turned back on at the end.
			if(((Boolean)clfySession.getItem("Misc.DisableAuthorization")).booleanValue()){
				m_IsRbaOn = false;
			}
			else
				clfySession.setItem("Misc.DisableAuthorization", Boolean.TRUE);
			m_AuthotizationChecked = true;
        }

		m_ClientId = Utilities.getClientId(clfySession);
		m_LastClientRqstTime = clfySession.getCurrentDate();

		if (m_ProcessEngine == null) {

			if (m_ProcInstObjid == null) {

				ProcessExec processExec = new ProcessExec();

				try {
					if (m_ProcessObjid == null) {
						// A set revision, or neither revision nor version, goes by revision; only
						// a positive version with no revision is turned into a revision string.
						if ( ((m_Revision == null) && (m_Version <= 0)) ||
								(m_Revision != null) ) {
							execStatus = processExec.createForeground(clfySession, m_ProcessId, m_Revision,
									m_FocusObject, m_CdoManager);
						} else {//handle the old method by the version number instead of revision character
							m_Revision = String.valueOf(m_Version);
							execStatus = processExec.createForeground(clfySession, m_ProcessId, m_Revision,
									m_FocusObject, m_CdoManager);
						}
					}
					else {
						execStatus = processExec.createForeground(clfySession, m_ProcessObjid, m_FocusObject, m_CdoManager);
					}
				} catch (ProcessManagerException pme) {
					// A creation failure becomes an ExecStatus built with 0, which the switch
					// below maps to PM_ERROR, keeping the message.
					execStatus = new ExecStatus(0);
					execStatus.setMessage(pme.getMessage());
				}

			} else {
				if (m_ActionInstObjid != null) {
					ActionExec actionExec = new ActionExec();
					execStatus = actionExec.recommenceForeground(clfySession, m_ProcInstObjid, m_ActionInstObjid, m_CdoManager, m_ColdProceed);
				} else  {
					GroupExec groupExec = new GroupExec();
					execStatus = groupExec.recommenceForeground(clfySession, m_ProcInstObjid, m_GroupInstObjid, m_CdoManager);
				}
			}

		} else {
			execStatus = m_ProcessEngine.proceed(clfySession, m_ProcInstObjid, m_GroupInstObjid, m_ActionInstObjid, m_CdoManager);
		}

		// Engine status 6 is a client mismatch; the stored objids are kept so the instance still
		// points at its own record.
		if (execStatus.getStatus() != 6) {
			// A cold proceed keeps the process and group objids and only takes the new action
			// objid.
			if (! m_ColdProceed) {
				m_ProcInstObjid = execStatus.getProcInstObjid();
				m_GroupInstObjid = execStatus.getGroupInstObjid();
			}
			m_ActionInstObjid = execStatus.getActionInstObjid();
		}
		m_Message = execStatus.getMessage();
		m_CdoManager = execStatus.getCdoMgr();

		// Engine codes differ from the PM_ constants: 0 and 1 map to PM_ERROR, 2 to PM_COMPLETE, 3
		// to PM_BACKGROUND, 5 to PM_SHOW_PAGE, 6 to PM_CLIENT_MISMATCH. Any other code leaves
		// m_Status unchanged.
		switch (execStatus.getStatus()) {
			case 0:
			case 1:
				m_Status = PM_ERROR;
				m_ProcessEngine = null;
				break;
			case 2:
				m_Status = PM_COMPLETE;
				m_ProcessEngine = null;
				break;
			case 5:
				m_IsForeground = true;
				m_Status = PM_SHOW_PAGE;
				m_ShowpageObjid = execStatus.getShowPageObjid();
				m_ShowPageWorkerBeanName = execStatus.getShowPageWorkBeanName();
				// Only a show page keeps the engine, so the next proceed resumes it rather than
				// recommencing from the stored objids.
				m_ProcessEngine = execStatus.getEngine();
				break;
			case 3:
				m_Status = PM_BACKGROUND;
				m_ProcessEngine = null;
				break;
			case 6:
				m_Status = PM_CLIENT_MISMATCH;
				break;
			default:
				break;
		}

		// On a mismatch, the client id and request time are replaced with the values on record, so
		// the caller can see who else proceeded.
		if (execStatus.getStatus() == 6) {
			m_LastClientRqstTime = execStatus.getLastClientRqstTime();
			m_ClientId = execStatus.getClientId();
		}

		// Puts the current objids into the returned manager under the state Cdo name, so they
		// travel with the page data.
		if (m_CdoManager != null)
		{
			// Add the procInstObjId
			Cdo stateCdo = m_CdoManager.createCdo("clfyProcStateCdo");
			stateCdo.copy(getProcessState().getStateCdo());
		}

        // Turns authorization back on only if this call turned it off and it was not already off
        // before the first call.
        if ( m_AuthotizationChecked  && m_IsRbaOn) {
            clfySession.setItem("Misc.DisableAuthorization", Boolean.FALSE);
        }

		if(Logger.TIMING.isEnabled()) {
			Logger.log(Logger.TIMING, CLASS_NAME, "proceed", "EXIT.[execStatus=" +
					execStatus.getStatus() + "]");
		}
	}
	public String getClientId() {
		return m_ClientId;
	}

	public Calendar getLastClientRqstTime() {
		return m_LastClientRqstTime;
	}

	public Cdo getStatusCdo(Session clfySession) {
		Cdo statusCdo = new Cdo(PROCESS_STATUS_CDO_NAME);
		statusCdo.addField(PROCESS_STATUS_CDO_CLIENT_ID_FNAME, m_ClientId);
		if (m_LastClientRqstTime != null) {
			statusCdo.addField(PROCESS_STATUS_CDO_LAST_CLIENT_RQST_TIME_FNAME, clfySession.toDateString(m_LastClientRqstTime));
		} else {
			// The field is always added, even with a null value, so readers of the status Cdo find
			// a fixed set of fields.
			statusCdo.addField(PROCESS_STATUS_CDO_LAST_CLIENT_RQST_TIME_FNAME, null);
		}
		statusCdo.addField(PROCESS_STATUS_CDO_SHOWPAGE_OBJID, m_ShowpageObjid);
		statusCdo.addField(PROCESS_STATUS_CDO_WBNAME_FNAME, m_ShowPageWorkerBeanName);
		statusCdo.addField(PROCESS_STATUS_CDO_STATUS_FNAME, Integer.toString(m_Status));
		statusCdo.addField(PROCESS_STATUS_CDO_STATUS_MESSAGE, m_Message);
		statusCdo.addField(PROCESS_STATUS_CDO_STATUS_PROC_INST_OBJID, m_ProcInstObjid);
		return statusCdo;
	}

	public ProcessState getProcessState()
	{
			Cdo stateCdo = new Cdo("clfyProcStateCdo");
			stateCdo.addField("ProcInstObjId", m_ProcInstObjid);
			stateCdo.addField("GroupInstObjId", m_GroupInstObjid);
			stateCdo.addField("ActionInstObjId", m_ActionInstObjid);

			ProcessState processState = new ProcessState(stateCdo);
			return processState;

	}

	/**
	 * Cancels a SPM instance.
	 */
	public void cancelInstance(Session clfySession) {
		try {
			// On failure, status and message change, but the engine and manager are kept.
			ProcessManager.cancelInstance(clfySession, m_ProcInstObjid);
			m_Status = PM_CANCELLED;

			m_ProcessEngine = null;
			m_CdoManager = null;
		} catch (Throwable t) {
			m_Status = PM_ERROR;
			m_Message = t.getMessage();
		}
	}

	/**
	 * To get SPM definition for the given process id and revision.
	 *
	 *
	 */
	public static ProcessVo getProcess(Session clfySession, String processId, String revision) {

		ProcessVo processVo = null;
		ProcessTree processTree = null;
		String execTag = (String)clfySession.getItem("user.login_name");
		try {
			//check the process manager availabitly
            ConfigItemVO pmSystem = new ConfigItemVO();
            pmSystem = ConfigItemDBUtil.findConfigItemByName(clfySession, "process manager system");
            // A config value of 1 marks the process manager as unavailable and stops the lookup.
            if(pmSystem.getIValue() == 1)
                throw new ProcessManagerException(clfySession, CLASS_NAME, "PM_ADMIN_NOTAVAILABLE");
			processTree = ProcessTreeFactory.getInstance().buildByIdRevision(clfySession, processId, revision, execTag);
			// building a transfer object from the process tree
			processVo = new ProcessVo();
			processVo.setObjid(processTree.getProcessVO().getObjid());
			processVo.setStatus(processTree.getProcessVO().getStatus());
			processVo.setRevision(processTree.getProcessVO().getRevision());
			processVo.setVersion(processTree.getProcessVO().getVersion());
			processVo.setId(processTree.getProcessVO().getId());
			processTree = null;
			return processVo;
		} finally {
			processTree = null;
		}

	}


	/**
	 * Test whether a given SPM could be cached.  A SPM could be cached only when it's status is active.
	 *
	 *
	 */
	public static boolean isShowpageCacheble(Session clfySession, ProcessVo processVo) {

		// Compares the localized active status string with the process status; any other status is
		// not cached.
		if((DbString.findString(clfySession, "VERT_ACTIVE")).equals(processVo.getStatus()))
			return true;

		return false;
	}

	/**
	 * Get a collection of showpage for a SPM.
	 *
	 *
	 */
	public static List getShowpages(Session clfySession, String processObjid) {
		List showpages = Collections.EMPTY_LIST;
		ProcessTree processTree = ProcessTreeFactory.getInstance().buildByObjid(clfySession, processObjid);
		showpages = processTree.getShowpages();
		processTree = null;
		return showpages;
	}

}
