/*
 * Wraps one running business-process instance for the web layer and sends each call to one of two
 * engines. When the constructor's identifier check fails, every instance method forwards to a
 * CpmProcessInstance delegate; otherwise the object talks to CrmProcMgr itself. On that direct
 * path, proceed() creates a root instance, cancels and restarts the current step, finishes it, or
 * starts it. processReturn() then turns each engine reply into a PM_* status plus step, show-page
 * and CDO-manager state. getStatusCdo() and getProcessState() export that state as CDOs so a later
 * request can rebuild the object through the ProcessState constructor.
 */
package com.dalvatec.procmgr.webframework;

import mellano.bpm.BusProcNotFoundException;
import mellano.bpm.ProcessStatus;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.ejb.ClfyProcessInfo;
import mellano.bpm.ejb.ClfyShowPageInfo;
import mellano.bpm.ejb.CrmProcMgr;
import mellano.bpm.ejb.ExecOutput;
import mellano.bpm.ejb.FailureSummary;
import mellano.bpm.ejb.RootCancelInput;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.RootCreateOutput;
import mellano.bpm.ejb.StepInstCancelInput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstFinishOutput;
import mellano.bpm.ejb.StepInstStartAndRunInput;
import mellano.bpm.ejb.StepInstStartAndRunOutput;
import mellano.core.CoreException;
import mellano.epi.error.EpiIllegalStateException;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;
import com.dalvatec.sam.FocusObject;
import com.dalvatec.webframework.Cdo;
import com.dalvatec.webframework.CdoManager;
import com.dalvatec.xvo.ProcessVo;
import com.dalvatec.xvo.ShowpageVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Name: ProcessInstance</p>
 * <p>Description: This class stores state information about a currently
 *                 active process instance.</p>
 */
public class ProcessInstance implements Serializable
{
  static final long serialVersionUID = 1L;

  /**
   * Matches an optional minus sign followed only by digits, e.g. "12345" or "-7"; isApmObjid
   * treats any such string as belonging to the delegate engine.
   */
  private static final Pattern s_NumberPattern = Pattern.compile("-?[0-9]+");

  /**
   * Status codes held in m_Status; getStatusCdo writes them as decimal strings, e.g. PM_SHOW_PAGE
   * becomes "1".
   */
  public static final int PM_ERROR             = 0;
  public static final int PM_SHOW_PAGE         = 1;
  public static final int PM_XFER_TO_CLIENT    = 2;
  public static final int PM_BACKGROUND        = 3;
  public static final int PM_COMPLETE          = 4;
  public static final int PM_CLIENT_MISMATCH   = 5;
  public static final int PM_CANCELLED         = 6;

  /**
   * Name and field names of the status CDO that getStatusCdo builds.
   */
  public static final String PROCESS_STATUS_CDO_NAME                  = "clfyProcStatusCdo";
  public static final String PROCESS_STATUS_CDO_STATUS_FNAME          = "status";
  public static final String PROCESS_STATUS_CDO_SHOWPAGE_OBJID        = "showpage_objid";
  public static final String PROCESS_STATUS_CDO_WBNAME_FNAME          = "wb_name";
  public static final String PROCESS_STATUS_CDO_CLIENT_ID_FNAME       = "client_id";
  public static final String PROCESS_STATUS_CDO_LAST_CLIENT_RQST_TIME_FNAME = "last_client_rqst_time";
  public static final String PROCESS_STATUS_CDO_STATUS_MESSAGE        = "message";
  public static final String PROCESS_STATUS_CDO_STATUS_PROC_INST_OBJID = "proc_inst_objid";

  // Class name for error message
  private static final String CLASS_NAME = "ProcessInstance";

  /**
   * Static and per thread: each request thread sees only the HttpServletRequest it set itself, and
   * the value is not part of any instance's serialized state.
   */
  private static ThreadLocal m_HttpServletRequest = new ThreadLocal();


  // Process identifier information
  private transient String m_ProcessName = null;
  /**
   * Set only by the objid constructor; when it is non-null, proceed creates the root instance by
   * objid instead of by name and version.
   */
  private transient String m_ProcessObjid = null;
  private transient String m_ProcessVersion = null;

  // Focus object
  private transient FocusObject m_ClfyFocusObject = null;

  // Cdo manager
  private transient CdoManager m_CdoManager;

  /**
   * When true, the next proceed() on an existing instance cancels the current step and starts it
   * again; proceed clears the flag first, so it takes effect once.
   */
  private transient boolean m_ColdProceed;

  // Show Page Worker Bean name
  private transient String m_ShowPageWorkerBeanName = null;

  // Show Page name
  private transient String m_ShowPageName = null;

  // Client id
  private transient String m_ClientId;

  // Last Client request time
  private transient Calendar m_LastClientRqstTime;

  // Foreground flag
  private transient boolean m_IsForeground;

  // Process status
  private transient int m_Status;

  // Error status message
  private transient String m_ErrorMessage = null;

  // Root process instance identifier
  private String m_RootProcInstId = null;

  /**
   * This field and the four around it are not transient, so they are the only state of this object
   * itself that Java serialization keeps; the transient fields above must be set again after
   * deserialization.
   */
  private String m_ParentProcInstId = null;
  
  /**
   * The current step instance; the cancel, finish and start calls in proceed act on it, and
   * processReturn replaces it whenever a reply names a step.
   */
  private String m_StepInstId = null;

  // Is authorization checked flag
  private boolean m_IsAuthorizationChecked = false;

  // Has Shown Page flag
  private boolean m_HasShownPage = false;

  /**
   * Non-null exactly when a constructor chose the other engine; every instance method then
   * forwards to it and ignores the fields above.
   */
  private CpmProcessInstance m_cpmProcInst = null;

  /**
  * Instantiate ProcessInstance object.
  * Used when proceed the process with the process Id.
  * @param      processId       process name
  * @param      version         process version
  * @param      focusObject     focus object of the instance
  */
  public ProcessInstance(String processId,
                         String version,
                         FocusObject focusObject)
  {
    // A name and version the process manager reports as valid keeps this object on the direct
    // path; anything else, including an unavailable manager, creates the delegate.
    if (isApmProcessId(processId, version))
    {
      // A blank or "0" version is stored as null, which createRootProcInst later receives as its
      // version argument.
      if ("".equals(version) || "0".equals(version))
        version = null;
      m_ProcessName = processId;
      m_ProcessVersion = version;
      m_ClfyFocusObject = focusObject;
    }
    else
      m_cpmProcInst = new CpmProcessInstance(processId, version, focusObject);
  }

  /**
  * Instantiate ProcessInstance object.
  * Used when proceed process with the process objid.
  * @param      processObjid    process objid
  * @param      focusObject     focus object of the instance
  */
  public ProcessInstance(String processObjid, FocusObject focusObject)
  {
    // Objids made only of digits, and null, go to the delegate; anything else, e.g. "abc123",
    // stays here.
    if (isApmProcessObjid(processObjid))
    {
      m_ProcessObjid = processObjid;
      m_ClfyFocusObject = focusObject;
    }
    else
      m_cpmProcInst = new CpmProcessInstance(processObjid, focusObject);
  }

  /**
  * Instantiate ProcessInstance object.
  * Used for recreating a ProcessInstance object from the process state information object.
  * @param     processState process state information
  */
  public ProcessInstance(ProcessState processState)
  {
    // The root instance objid decides the engine. Only the ids and the shown-page flag are
    // restored, so status, CDO manager and focus object start empty, and the authorization check
    // runs again on the next proceed.
    if (isApmProcInstObjid(processState.getProcInstObjid()))
    {
      m_RootProcInstId = processState.getProcInstObjid();
      m_ParentProcInstId = processState.getGroupInstObjid();
      m_StepInstId = processState.getActionInstObjid();
      m_HasShownPage = processState.hasShownPage();
    }
    else
      m_cpmProcInst = new CpmProcessInstance(processState);
  }

  /**
  * Set cdo manager.
  * @param      cdoManager            cdo manager of the instance
  */
  public void setCdoManager(CdoManager cdoManager)
  {
    // Set this before proceed() so its CDOs become the input parameters of the next engine call;
    // processReturn later replaces it with the manager from the engine's output.
    if (m_cpmProcInst != null)
      m_cpmProcInst.setCdoManager(cdoManager);
    else
      m_CdoManager = cdoManager;
  }

  /**
  * Set cold proceed value.
  * @param value Flag to indicate cold proceed is performed.
  */
  public void setColdProceed(boolean value)
  {
    if (m_cpmProcInst != null)
      m_cpmProcInst.setColdProceed(value);
    else
      m_ColdProceed = value;
  }

   /**
   * Proceed process instance
   * @param clfySession  Clarify session object
   */
  public void proceed(Session clfySession)
  {
    if (m_cpmProcInst != null)
    {
      m_cpmProcInst.proceed(clfySession);
      return;
    }
    // Captures the session's authorization setting before it is changed, so the finally block
    // knows whether to switch it back on.
    boolean isRbaEnabled;
    
    // remember whether rba security checks are enabled.
    isRbaEnabled = !((Boolean)clfySession.getItem("Misc.DisableAuthorization")).
                    booleanValue();

    // Any Exception raised by the check or by the engine calls is caught below and stored as
    // PM_ERROR with its class name and message, instead of propagating.
    try
    {
      // Do authorization check
      if (m_IsAuthorizationChecked)
        clfySession.setItem("Misc.DisableAuthorization", Boolean.TRUE);
      else
      {
        // Only the first proceed on this object checks the right to run m_ProcessName; later calls
        // skip the check and only disable authorization for the run.
        if (!clfySession.isOpObjidAuthorized(4, m_ProcessName, null, null))
        {
          String userId = (String)clfySession.getItem("user.login_name");
          throw new CboError(clfySession,
                             CLASS_NAME,
                             "PM_AUTHORIZATION_CHECK_ERROR",
                             new String[] { userId, m_ProcessName });
        }
        // security check passed.  disable security check while the
        // process runs.
        if (isRbaEnabled)
          clfySession.setItem("Misc.DisableAuthorization", Boolean.TRUE);

        // Remembered so that later proceed calls on this object skip the check.
        m_IsAuthorizationChecked = true;
      }

      // Recorded before any engine call, so getStatusCdo reports it even when the call fails.
      m_LastClientRqstTime = clfySession.getCurrentDate();
      CrmProcMgr pm = CrmProcMgr.get(clfySession);

      // either create new process and execute the new process
      if (m_RootProcInstId == null)
      {
        // New root instance: the input CDOs come from the current manager, the output map starts
        // empty, and the focus string has the form "C:<objType>:<objid>".
        RootCreateInput createInput = new RootCreateInput();
        createInput.setInParams(new CdoMap(m_CdoManager));
        createInput.setOutParams(new CdoMap());
        createInput.setTestTag((String)clfySession.getItem("user.login_name"));
        createInput.setFocusString("C:" + m_ClfyFocusObject.getObjType() +
                                   ":" + m_ClfyFocusObject.getObjid());
        if (m_ProcessObjid == null)
        {
          RootCreateOutput createOutput =
            pm.getProcMgr().createRootProcInst(pm.getEpiSessionId(), m_ProcessName,
              m_ProcessVersion, createInput);
          // The root id is stored before processReturn, so the next proceed takes one of the
          // resume branches.
          m_RootProcInstId = createOutput.getProcInstId();
          processReturn(createOutput);
        }
        else
        {
          RootCreateOutput createOutput =
            pm.getProcMgr().createRootProcInst(pm.getEpiSessionId(), m_ProcessObjid, createInput);
          m_RootProcInstId = createOutput.getProcInstId();
          processReturn(createOutput);
        }
      }
      else if (m_ColdProceed)
      {
        // Cleared first so the cancel-and-restart happens only once; the same m_StepInstId is then
        // started again.
        m_ColdProceed = false;
        // Cancel the current step before executing a new one
        StepInstCancelInput cancelInput = new StepInstCancelInput();
        cancelInput.setSameWorkerRequired(false);
        pm.getProcMgr().
          cancelStepInst(pm.getEpiSessionId(), m_StepInstId, cancelInput);
        startAndRunStepInst(pm);
      }
      // or resume the old process and execute the new step
      else if (m_HasShownPage)
      {
        // A page was shown for the current step, so this finishes that step with the current CDOs
        // as input and lets the engine move on; if no page was shown, the final branch starts and
        // runs the step without finishing anything.
        StepInstFinishInput finishInput = new StepInstFinishInput();
        finishInput.setInParams(new CdoMap(m_CdoManager));
        finishInput.setOutParams(new CdoMap());
        StepInstFinishOutput finishOutput =
          pm.getProcMgr().finishStepInst(pm.getEpiSessionId(), m_StepInstId,
            finishInput);
        processReturn(finishOutput);
      }
      else
        startAndRunStepInst(pm);

      // Copies the ids and shown-page flag into a state CDO inside the manager that processReturn
      // just installed, so a later request can rebuild this object via ProcessState(Cdo) and the
      // ProcessState constructor.
      if (m_CdoManager != null)
      {
        Cdo stateCdo = m_CdoManager.createCdo(ProcessState.PROCINST_STATE_CDO_NAME);
        stateCdo.copy(getProcessState().getStateCdo());
      }
    }
    catch(Exception e)
    {
      // Failures are not rethrown; callers see them through getStatus() and the message field of
      // the status CDO, e.g. "java.lang.IllegalStateException:<message>".
      m_Status = PM_ERROR;
      m_ErrorMessage = e.getClass().getName() + ":" + e.getLocalizedMessage();
    }
    finally
    {
      // Switches authorization back on only if this call or an earlier one passed the check and it
      // was on at entry; a failed first check leaves the setting untouched.
      if (m_IsAuthorizationChecked && isRbaEnabled)
        clfySession.setItem("Misc.DisableAuthorization", Boolean.FALSE);
    }
  }

  /**
   * The getters below return the delegate's value when there is one, otherwise the local field.
   */
  public String getProcInstObjid()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getProcInstObjid();
    return m_RootProcInstId;
  }

  public String getGroupInstObjid()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getGroupInstObjid();
    return m_ParentProcInstId;
  }

  public String getActionInstObjid()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getActionInstObjid();
    return m_StepInstId;
  }

  public FocusObject getFocusObject()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getFocusObject();
    return m_ClfyFocusObject;
  }

  public int getStatus()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getStatus();
    return m_Status;
  }

  /**
   * On this path the value returned is the show-page name that processReturn stored.
   */
  public String getShowpageObjid()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getShowpageObjid();
    return m_ShowPageName;
  }

  public String getWorkerBeanName()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getWorkerBeanName();
    return m_ShowPageWorkerBeanName;
  }

  public CdoManager getCdoManager()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getCdoManager();
    return m_CdoManager;
  }

  /**
   * Only the delegate provides a CDO name map; on this path the result is always null.
   */
  public HashMap getCdoNameMap()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getCdoNameMap();
    return null;
  }

  public boolean isForeground()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.isForeground();
    return m_IsForeground;
  }

  public String getClientId()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getClientId();
    return m_ClientId;
  }

  public Calendar getLastClientRqstTime()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getLastClientRqstTime();
    return m_LastClientRqstTime;
  }

  /**
   * Builds a new CDO on each call. The last request time is formatted by the session and stays
   * null until proceed has run, and the status is written as a decimal string.
   */
  public Cdo getStatusCdo(Session clfySession)
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getStatusCdo(clfySession);
    Cdo statusCdo = new Cdo(ProcessInstance.PROCESS_STATUS_CDO_NAME);
    statusCdo.addField(ProcessInstance.PROCESS_STATUS_CDO_CLIENT_ID_FNAME,
                       m_ClientId);
    if (m_LastClientRqstTime != null)
    {
      statusCdo.
        addField(ProcessInstance.
                 PROCESS_STATUS_CDO_LAST_CLIENT_RQST_TIME_FNAME,
                 clfySession.toDateString(m_LastClientRqstTime));
    }
    else
    {
      statusCdo.
        addField(ProcessInstance.
                 PROCESS_STATUS_CDO_LAST_CLIENT_RQST_TIME_FNAME,
                 null);
    }
    statusCdo.addField(ProcessInstance.PROCESS_STATUS_CDO_SHOWPAGE_OBJID,
                       m_ShowPageName);
    statusCdo.addField(ProcessInstance.PROCESS_STATUS_CDO_WBNAME_FNAME,
                       m_ShowPageWorkerBeanName);
    statusCdo.
      addField(ProcessInstance.PROCESS_STATUS_CDO_STATUS_FNAME,
               Integer.toString(m_Status));
    statusCdo.
      addField(ProcessInstance.PROCESS_STATUS_CDO_STATUS_MESSAGE,
               m_ErrorMessage);
    statusCdo.
      addField(ProcessInstance.PROCESS_STATUS_CDO_STATUS_PROC_INST_OBJID,
               m_RootProcInstId);
    return statusCdo;
  }

  /**
   * Returns a new snapshot on each call, so later changes to this object do not show in an earlier
   * ProcessState.
   */
  public ProcessState getProcessState()
  {
    if (m_cpmProcInst != null)
      return m_cpmProcInst.getProcessState();
    return new ProcessState(m_RootProcInstId, m_ParentProcInstId, m_StepInstId, m_HasShownPage);
  }

  /**
   * The status becomes PM_CANCELLED only when the engine call succeeds; any failure is wrapped in
   * CboError and thrown, whereas proceed only records its errors.
   */
  public void cancelInstance(Session clfySession)
  {
    if (m_cpmProcInst != null)
      m_cpmProcInst.cancelInstance(clfySession);
    else
    {
      try
      {
        CrmProcMgr pm = CrmProcMgr.get(clfySession);
        pm.getProcMgr().cancelRootProcInst(pm.getEpiSessionId(), m_RootProcInstId,
                                       new RootCancelInput());
        m_Status = PM_CANCELLED;
      }
      catch (Exception e)
      {
        throw new CboError(new CoreException((String)null, e));
      }
    }
  }

  /**
   * Looks up process metadata by name and revision; a blank or "0" revision is passed to the
   * engine as null.
   */
  public static ProcessVo getProcess(Session clfySession,
                                     String processId,
                                     String revision)
  {
    if (!isApmProcessId(processId, revision))
      return CpmProcessInstance.getProcess(clfySession, processId, revision);

    CrmProcMgr pm = CrmProcMgr.get(clfySession);
    ClfyProcessInfo info = null;
    try
    {
      String apmVersion =
          !"".equals(revision) && !"0".equals(revision) ? revision : null;
      String userName = (String)clfySession.getItem("user.login_name");
      info = pm.getProcMgr().getClfyProcessInfo(pm.getEpiSessionId(), processId,
                                            apmVersion, userName);
    }
    catch (BusProcNotFoundException e)
    {
      // A missing process is reported with the PM_RECORD_NOT_FOUND key; any other failure is
      // wrapped without a key.
      throw new CboError(new CoreException("PM_RECORD_NOT_FOUND", e));
    }
    catch (Exception e)
    {
      throw new CboError(new CoreException((String)null, e));
    }

    String status;
    // Maps the engine status to a display string: obsolete gives VERT_OBSOLETE, draft gives
    // VERT_ACTIVE, and any other status gives VERT_VALIDATED.
    if (info.getStatus() == ProcessStatus.obsoleteCN)
      status = clfySession.findString("VERT_OBSOLETE");
    else if (info.getStatus() == ProcessStatus.draftCN)
      status = clfySession.findString("VERT_ACTIVE");
    else
      status = clfySession.findString("VERT_VALIDATED");

    ProcessVo processVo = new ProcessVo();
    processVo.setObjid(info.getObjid());
    processVo.setStatus(status);
    processVo.setRevision(info.getVersion());
    // The version is fixed at 1 and the engine's version goes into revision; isApmProcessVo turns
    // this 1 into "1" when the ProcessVo has no objid.
    processVo.setVersion(1);
    processVo.setId(info.getBaseName());
    return processVo;
  }

  /**
   * True only when the engine reports the process as published; the revision is passed unchanged,
   * without the blank or "0" mapping used in getProcess.
   */
  public static boolean isShowpageCacheble(Session clfySession,
                                           ProcessVo processVo)
  {
    if (!isApmProcessVo(processVo))
      return CpmProcessInstance.isShowpageCacheble(clfySession, processVo);

    ClfyProcessInfo info = null;
    CrmProcMgr pm = CrmProcMgr.get(clfySession);
    try
    {
      info = pm.getProcMgr().getClfyProcessInfo(pm.getEpiSessionId(),
                                            processVo.getId(),
                                            processVo.getRevision(), null);
    }
    catch (BusProcNotFoundException e)
    {
      throw new CboError(new CoreException("PM_RECORD_NOT_FOUND", e));
    }
    catch (Exception e)
    {
      throw new CboError(new CoreException((String)null, e));
    }
    return (info.getStatus() == ProcessStatus.publishedCN);
  }

  /**
   * Builds one ShowpageVo per engine record, in the order the engine returns them.
   */
  public static List getShowpages(Session clfySession, String processObjid)
  {
    if (!isApmProcessObjid(processObjid))
      return CpmProcessInstance.getShowpages(clfySession, processObjid);
      
    CrmProcMgr pm = CrmProcMgr.get(clfySession);
    ClfyShowPageInfo[] info = null;
    try
    {
      info = pm.getProcMgr().getClfyShowPageInfo(pm.getEpiSessionId(),
                                             processObjid);
    }
    catch (BusProcNotFoundException e)
    {
      throw new CboError(new CoreException("PM_RECORD_NOT_FOUND", e));
    }
    catch (Exception e)
    {
      throw new CboError(new CoreException((String)null, e));
    }

    List showPageList = new ArrayList();
    for (int n = 0; n < info.length; n++)
    {
      ShowpageVo showPageVo = new ShowpageVo();
      showPageVo.setName(info[n].getName());
      showPageVo.setObjid(info[n].getName());
      showPageVo.setWbName(info[n].getWorkerBeanName());
      showPageList.add(showPageVo);
    }
    return showPageList;
  }

  /**
   * Call this on each request thread before anything reads getHttpServletRequest; the value stays
   * bound to the thread until it is replaced.
   */
  public static void setHttpServletRequest(HttpServletRequest httpServletRequest)
  {
    m_HttpServletRequest.set(httpServletRequest);
  }

  public static HttpServletRequest getHttpServletRequest()
  {
    return (HttpServletRequest)m_HttpServletRequest.get();
  }

  /**
   * Applies an engine reply in one of three cases: the root is complete, there is no next step, or
   * a step needs a page. In every case the CDO manager is replaced with the one in the reply's
   * output map.
   */
  private void processReturn(ExecOutput execOutput)
  {
    if (execOutput.isRootProcInstComplete())
    {
      m_Status = PM_COMPLETE;
      m_HasShownPage = false;
    }
    else if (execOutput.getStepInstId() == null)
    {
      // No next step: without a failure summary the process goes on in the background; with one,
      // the root instance status decides, and a status not listed leaves m_Status as it was.
      FailureSummary fs = execOutput.getFailureSummary();
      if (fs == null)
        m_Status = PM_BACKGROUND;
      else
      {
        // map the root process instance status to a process manager status
        switch (fs.getRootProcInstStatus().value)
        {
          case RootProcInstStatus.workableEnumValCN:
            m_Status = PM_BACKGROUND;
            break;
          case RootProcInstStatus.suspendingEnumValCN:
          case RootProcInstStatus.suspendedEnumValCN:
            m_Status = PM_ERROR;
            break;
          case RootProcInstStatus.closingEnumValCN:
          case RootProcInstStatus.closedEnumValCN:
          case RootProcInstStatus.cancellingEnumValCN:
          case RootProcInstStatus.cancelledEnumValCN:
            m_Status = PM_CANCELLED;
            break;
          default:
            break;
        }
      }
    }
    else
    {
      // A page must be shown, so the step, its parent and the page details are stored, and
      // m_HasShownPage makes the next proceed finish this step.
      m_Status = PM_SHOW_PAGE;
      m_StepInstId = execOutput.getStepInstId();
      m_ParentProcInstId = execOutput.getParentProcInstId();
      m_ShowPageName = execOutput.getShowPageName();
      m_ShowPageWorkerBeanName = ((CdoMap)execOutput.getOutParams()).getShowPageWbName();
      m_IsForeground = true;
      m_HasShownPage = true;
    }

    // Output parameters come back in the CdoMap set on the input before the call, so the cast
    // holds; its manager replaces m_CdoManager.
    CdoMap cdoWriter = (CdoMap)execOutput.getOutParams();
    m_CdoManager = cdoWriter.getCdoManager();
  }

  /**
   * Starts and runs the current step with the current CDOs as input, then applies the reply.
   */
  private void startAndRunStepInst(CrmProcMgr pm) throws Exception
  {
    StepInstStartAndRunInput startInput = new StepInstStartAndRunInput();
    startInput.setInParams(new CdoMap(m_CdoManager));
    startInput.setOutParams(new CdoMap());
    StepInstStartAndRunOutput startOutput =
      pm.getProcMgr().startAndRunStepInst(pm.getEpiSessionId(), m_StepInstId,
        startInput);
    processReturn(startOutput);
  }

  /**
   * Asks the process manager whether the name and version form a valid process. A null from
   * CrmProcMgr.create() gives false, which sends the caller to the other engine. The manager is
   * released in every case, and a failed query becomes an EpiIllegalStateException.
   */
  private static boolean isApmProcessId(String processId, String version)
  {
    boolean isApm = false;
    CrmProcMgr pm = CrmProcMgr.create();
    if (pm != null)
    {
      try
      {
        isApm = pm.getProcMgr().isValidProcessId(pm.getEpiSessionId(),
                                                 processId, version);
      }
      catch(Exception ex)
      {
        throw new EpiIllegalStateException(Msg.def.get(0, processId), ex);
      }
      finally
      {
        pm.release();
      }
    }
    return isApm;
  }

  private static boolean isApmProcessObjid(String procObjid)
  {
    return isApmObjid(procObjid);
  }

  public static boolean isApmProcInstObjid(String procInstObjid)
  {
    return isApmObjid(procInstObjid);
  }

  /**
   * Uses the objid test when an objid is set; otherwise it checks the id with the version turned
   * into a string, e.g. version 1 becomes "1".
   */
  private static boolean isApmProcessVo(ProcessVo processVo)
  {
    String processObjid = processVo.getObjid();
    if (processObjid != null)
      return isApmProcessObjid(processObjid);
    return isApmProcessId(processVo.getId(), String.valueOf(processVo.getVersion()));
  }

  /**
   * null also gives false, so a missing objid routes to the delegate.
   */
  public static boolean isApmObjid(String objid)
  {
    // purely numeric objids do not belong to the APM process manager
    return objid != null && !s_NumberPattern.matcher(objid).matches();
  }
}
