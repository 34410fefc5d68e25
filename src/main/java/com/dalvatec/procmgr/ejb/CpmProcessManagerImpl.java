package com.dalvatec.procmgr.ejb;

import mellano.epi.util.ExceptionUtil;

import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.Session;
import com.dalvatec.clfyclient.ClarifyException;
import com.dalvatec.procmgr.InstanceItem;
import com.dalvatec.procmgr.InstanceSummary;
import com.dalvatec.procmgr.ProcMgr;
import com.dalvatec.procmgr.ProcessManagerException;
import com.dalvatec.procmgr.cbo.CBOSession;
import com.dalvatec.procmgr.data.ActionBranch;
import com.dalvatec.procmgr.data.ActionInstVO;
import com.dalvatec.procmgr.data.PMAdminVO;
import com.dalvatec.procmgr.data.ProcInstVO;
import com.dalvatec.procmgr.data.ProcessTree;
import com.dalvatec.procmgr.data.ProcessTreeFactory;
import com.dalvatec.procmgr.data.dao.ActionInstDBUtil;
import com.dalvatec.procmgr.data.dao.DBUtil;
import com.dalvatec.procmgr.data.dao.NotFoundException;
import com.dalvatec.procmgr.data.dao.PMAdminDBUtil;
import com.dalvatec.procmgr.data.dao.ProcInstDBUtil;
import com.dalvatec.procmgr.engine.ActionExec;
import com.dalvatec.procmgr.engine.ExecStatus;
import com.dalvatec.procmgr.forecast.ForecastProcess;
import com.dalvatec.procmgr.forecast.ForecastStatus;
import com.dalvatec.procmgr.tools.log.Logger;
import com.dalvatec.procmgr.util.Utilities;
import com.dalvatec.procmgr.util.ValidatedDBPath;
import com.dalvatec.sam.FocusObject;
import com.dalvatec.sam.FocusObjectImpl;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of the ProcMgr interface.
 * Each of the methods here acquires a session from CBOSession for the
 * duration of the call and reports failures as ClarifyException.
 */

public class CpmProcessManagerImpl
    extends ProcMgr {
    // Custom Constants
    private final static String CLASS_NAME = "CpmProcessManagerImpl";

      /**
       * Execute the process.
       *
       * @param processId Process Id
       * @param version Process Version
       * @param focusTypeName Name of focus object type
       * @param focusObjid Objid of focus object
       * @param execTag user defined execution tag
       * @return Unique Process Instance Id
       */
    public String executeProcess(String processId, int version, String focusTypeName, String focusObjid, String execTag) throws ClarifyException {
        return executeProcess(processId, version, focusTypeName, focusObjid, null, null, execTag);
    }

    /**
     * Execute the process.
     *
     * @param processId Process Id
     * @param revision Process Revision
     * @param focusTypeName Name of focus object type
     * @param focusObjid Objid of focus object
     * @param execTag user defined execution tag
     * @return Unique Process Instance Id
     */
    public String executeProcess(String processId, String revision, String focusTypeName, String focusObjid, String execTag) throws ClarifyException {

        return executeProcess(processId, revision, focusTypeName, focusObjid, null, null, execTag);
    }


    /**
     * Execute the process.
     *
     * @param processId Process Id
     * @param version Process Version
     * @param focusTypeName Name of focus object typ
     * @param focusObjid Objid of focus object
     * @param cdoXml XML representation of a CDO
     * @param map  Variable map
     * @param execTag user defined execution tag
     * @return Unique Process Instance Id
     */
    public String executeProcess(String processId, int version,
                                 String focusTypeName, String focusObjid, String cdoXml, HashMap map, String execTag)
        throws ClarifyException {

        // Same flow as the String-revision overload except the version is passed on as
        // String.valueOf(version), so version 3 is looked up as revision "3".
        com.dalvatec.procmgr.engine.ProcessExec process = new com.dalvatec.procmgr.
            engine.ProcessExec();
        ExecStatus procStatus = null;
        Session clfySession = null;
        String procInstObjid = null;
        try {
            clfySession = CBOSession.getInstance().acquireSession();
            FocusObjectImpl focusObject = null;
            if (focusObjid != null && focusTypeName != null) {
                focusObject = new FocusObjectImpl(focusTypeName, focusObjid);
            }
            procStatus = process.createBackground(processId,
                String.valueOf(version), (FocusObject) focusObject, cdoXml,
                map, execTag);
            String executionDomain = null;

            // Status 1 means the instance was created; synchronous instances have already run and
            // only return their objid, transient ones get a Transient command, and the rest get a
            // Run command. Status 2, 4, 8 and 9 are kept as a result only for synchronous
            // processes.
            switch (procStatus.getStatus()) {
                case 1:

                    procInstObjid = procStatus.getProcInstObjid();
                    if (procStatus.isSynchronous()) {
                        // No command is sent for a synchronous process; returning here skips the
                        // switch, but the finally block still releases the session.
                        return procInstObjid;
                    }
                    else if (procStatus.isTransient()) {
                        // A transient process gets no instance objid to return, so its definition
                        // objid is sent with the command and handed back inside a prefixed text
                        // instead of a plain objid.
                        String processObjid = procStatus.getProcessObjid();
                        // The variable map is serialized so it can travel inside the command; the
                        // focus object, CDO XML and exec tag go along as they were passed in.
                        String strVar = Utilities.serializeObject(map);
                        Utilities.sendCommand(clfySession,
                                              new com.dalvatec.procmgr.engine.
                                              cmd.
                                              Transient(processObjid,
                            null, null, focusTypeName, focusObjid, strVar, cdoXml, execTag),
                                              procStatus);

                        // return the processObjid
                        return "Process Definition Objid: " + processObjid;
                    }
                    else {

                        // only send the command if it's an asynchronous process
                        Utilities.sendCommand(clfySession,
                                              new com.dalvatec.procmgr.engine.
                                              cmd.Run(procInstObjid), procStatus);
                        return procInstObjid;
                    }
                case 2: // deliberate fall through ...
                case 4: // deliberate fall through ...
                case 8:
                case 9: // deliberate fall through ...

                    // For a synchronous process these statuses still carry an instance objid,
                    // which is returned by the statement after the switch; an asynchronous process
                    // with the same status is reported as a failure with the status message.
                    if(procStatus.isSynchronous()) {
                        procInstObjid = procStatus.getProcInstObjid();
                        break;
                    } else {
                        throw new ClarifyException(CLASS_NAME, procStatus.getMessage());
                    }
                // Any status other than 1, 2, 4, 8 or 9 is a failure and its message becomes the
                // exception text.
                default:
                    throw new ClarifyException(CLASS_NAME, procStatus.getMessage());
            } // end switch(procStatus.getStatus())
        }
        catch (ProcessManagerException pme) {
            // The cause is attached so the engine's stack trace is kept; only the message is
            // copied into the ClarifyException.
            throw initCause(new ClarifyException(CLASS_NAME, pme.getMessage()), pme);
        }
        catch (NotFoundException nfe) {
            // The localized "does not exist" text is read from the session already held, so the
            // finally block releases the one session acquired.
            throw initCause(new ClarifyException(CLASS_NAME,
                clfySession.findString("PM_PROCDEF_DOES_NOT_EXIST_ERR")), nfe);
        }
        finally {
          // Runs on every path, including the early returns inside the switch and after a failed
          // acquireSession, in which case clfySession is still null.
          CBOSession.getInstance().releaseSession(clfySession);
        }
        // Reached only through the break in the synchronous branch for status 2, 4, 8 or 9.
        return procInstObjid;
    }


    /**
     * Execute the process.
     *
     * @param processId Process Id
     * @param revision Process Version
     * @param focusTypeName Name of focus object typ
     * @param focusObjid Objid of focus object
     * @param cdoXml XML representation of a CDO
     * @param map  Variable map
     * @param execTag user defined execution tag
     * @return Unique Process Instance Id
     */
    public String executeProcess(String processId, String revision,
                                 String focusTypeName, String focusObjid, String cdoXml, HashMap map, String execTag)
        throws ClarifyException {

        // Same as the int-version overload except the revision string goes to the engine
        // unchanged.
        com.dalvatec.procmgr.engine.ProcessExec process = new com.dalvatec.procmgr.
            engine.ProcessExec();
        ExecStatus procStatus = null;
        Session clfySession = null;
        String procInstObjid = null;
        try {
            clfySession = CBOSession.getInstance().acquireSession();
            FocusObjectImpl focusObject = null;
            if (focusObjid != null && focusTypeName != null) {
                focusObject = new FocusObjectImpl(focusTypeName, focusObjid);
            }
            procStatus = process.createBackground(processId,
                revision, (FocusObject) focusObject, cdoXml,
                map, execTag);
            String executionDomain = null;

            switch (procStatus.getStatus()) {
                case 1:

                    procInstObjid = procStatus.getProcInstObjid();
                    if (procStatus.isSynchronous()) {
                        return procInstObjid;
                    }
                    else if (procStatus.isTransient()) {
                        String processObjid = procStatus.getProcessObjid();
                        String strVar = Utilities.serializeObject(map);
                        Utilities.sendCommand(clfySession,
                                              new com.dalvatec.procmgr.engine.
                                              cmd.
                                              Transient(processObjid,
                            null, null, focusTypeName, focusObjid, strVar, cdoXml, execTag),
                                              procStatus);

                        // return the processObjid
                        return "Process Definition Objid: " + processObjid;
                    }
                    else {

                        // only send the command if it's an asynchronous process
                        Utilities.sendCommand(clfySession,
                                              new com.dalvatec.procmgr.engine.
                                              cmd.Run(procInstObjid), procStatus);
                        return procInstObjid;
                    }
                case 2: // deliberate fall through ...
                case 4: // deliberate fall through ...
                case 8:
                case 9: // deliberate fall through ...

                    if(procStatus.isSynchronous()) {
                        procInstObjid = procStatus.getProcInstObjid();
                        break;
                    } else {
                        throw new ClarifyException(CLASS_NAME, procStatus.getMessage());
                    }
                default:
                    throw new ClarifyException(CLASS_NAME, procStatus.getMessage());
            } // end switch(procStatus.getStatus())
        }
        catch (ProcessManagerException pme) {
            throw initCause(new ClarifyException(CLASS_NAME, pme.getMessage()), pme);
        }
        catch (NotFoundException nfe) {
            // The message is read from the session already held, as in the int-version overload.
            throw initCause(new ClarifyException(CLASS_NAME,
                clfySession.findString("PM_PROCDEF_DOES_NOT_EXIST_ERR")), nfe);
        }
        finally {
          CBOSession.getInstance().releaseSession(clfySession);
        }
        return procInstObjid;
    }

    /**
     * Execute the process.
     *
     * @param processObjid Process objid
     * @param focusTypeName Name of focus object typ
     * @param focusObjid Objid of focus object
     * @param execTag user defined execution tag
     * @return Unique Process Instance Id
     */
    public String executeProcess(String processObjid, String focusTypeName,
                                 String focusObjid, String execTag) throws ClarifyException {
        return executeProcess(processObjid, focusTypeName, focusObjid, null,
                              null, execTag);
    }


    /**
     * Execute the process.
     *
     * @param processObjid Process objid
     * @param focusTypeName Name of focus object typ
     * @param focusObjid Objid of focus object
     * @param cdoXml XML representation of a CDO
     * @param map  Variable map
     * @param execTag user defined execution tag
     * @return Unique Process Instance Id
     */
    public String executeProcess(String processObjid, String focusTypeName,
                                 String focusObjid, String cdoXml, HashMap map, String execTag)
        throws ClarifyException {

        com.dalvatec.procmgr.engine.ProcessExec process = new com.dalvatec.procmgr.
            engine.ProcessExec();
        ExecStatus procStatus = null;
        Session clfySession = null;
        String procInstObjid = null;
        try {
            clfySession = CBOSession.getInstance().acquireSession();
            FocusObjectImpl focusObject = null;
            if (focusObjid != null && focusTypeName != null) {
                focusObject = new FocusObjectImpl(focusTypeName, focusObjid);
            }
            // This overload creates the instance from a definition objid, so a transient process
            // returns the processObjid argument itself rather than one read from the status.
            procStatus = process.createBackground(processObjid, (FocusObject) focusObject, cdoXml, map, execTag);
            String executionDomain = null;

            switch (procStatus.getStatus()) {
                case 1:

                    procInstObjid = procStatus.getProcInstObjid();
                    if (procStatus.isSynchronous()) {
                        return procInstObjid;
                    }
                    else if (procStatus.isTransient()) {
                        String strVar = Utilities.serializeObject(map);
                        Utilities.sendCommand(clfySession,
                                              new com.dalvatec.procmgr.engine.
                                              cmd.
                                              Transient(processObjid,
                            null, null, focusTypeName, focusObjid, strVar, cdoXml, execTag),
                                              procStatus);

                        // return the processObjid
                        return "Process Definition Objid: " + processObjid;
                    }
                    else {

                        // only send the command if it's an asynchronous process
                        Utilities.sendCommand(clfySession,
                                              new com.dalvatec.procmgr.engine.
                                              cmd.Run(procInstObjid), procStatus);
                        return procInstObjid;
                    }
                case 2: // deliberate fall through ...
                case 4: // deliberate fall through ...
                case 8:
                case 9: // deliberate fall through ...

                    if(procStatus.isSynchronous()) {
                        procInstObjid = procStatus.getProcInstObjid();
                        break;
                    } else {
                        throw new ClarifyException(CLASS_NAME, procStatus.getMessage());
                    }
                default:
                    throw new ClarifyException(CLASS_NAME, procStatus.getMessage());
            } // end switch(procStatus.getStatus())
        }
        catch (ProcessManagerException pme) {
            throw initCause(new ClarifyException(CLASS_NAME, pme.getMessage()), pme);
        }
        catch (NotFoundException nfe) {
            // As in the id and revision overloads, the message is read from the session already
            // held, so only one session is acquired and released.
            throw initCause(new ClarifyException(CLASS_NAME,
                clfySession.findString("PM_PROCDEF_DOES_NOT_EXIST_ERR")), nfe);
        }
        finally {
          CBOSession.getInstance().releaseSession(clfySession);
        }
        return procInstObjid;
    }

    /**
     * Return values that were provided asynchronously for this process
     * instance.
     *
     * @param procInstObjid Process instance objid
     * @param actionInstObjid The action instance object id which is waiting
     *                        for this return
     * @param values A hashmap consisting of the input field name as the key
     *               and the input field value as the value
     */
    public void returnValuesToInstance(String procInstObjid,
                                       String actionInstObjid,
                                       HashMap values) throws ClarifyException {
        Session clfySession = null;
        ProcessTree processTree = null;

        try {
            clfySession = CBOSession.getInstance().acquireSession();
            // checkSystem yields the process instance record, which is passed along with the
            // command.
            ProcInstVO procInstVO = checkSystem(clfySession, procInstObjid);
            ActionInstVO actionInstVO = null;
            processTree = null;
            // Any failure while loading the action instance, not only a missing row, is reported
            // as "action instance does not exist" with the original attached as cause.
            try {
                actionInstVO = ActionInstDBUtil.findActionInstByObjid(
                    clfySession, actionInstObjid);
            }
            catch (Throwable t) {
                throw initCause(new ClarifyException(CLASS_NAME,
                                               clfySession.formatMessage(
                    "PM_ACTIONINST_DOES_NOT_EXIST_ERR",
                    new String[] {actionInstObjid})), t);
            }
            processTree = ProcessTreeFactory.getInstance().buildByObjid(
                clfySession, actionInstVO.getRelProcessObjid());
            // The action's definition is looked up in the process tree through the action
            // instance's function objid, which tells whether it declares async output fields.
            ActionBranch actionBranch =  (ActionBranch) processTree.
                getChildReference(clfySession, actionInstVO.
                                       getRelFunctionObjid());
            // Only actions with at least one async output field can take returned values; any
            // other action is rejected before a command is sent.
            if (actionBranch.getActionVO().getOutputAsyncFldVOs().size() == 0) {
                throw new ClarifyException(CLASS_NAME,
                                           clfySession.
                                           formatMessage("PM_NO_OUTPUT_ASYNC",
                    new String[] {
                    actionInstObjid}));
            }

            Utilities.sendCommand(clfySession,
                                  new com.dalvatec.procmgr.engine.cmd.
                                  AsyncReturn(procInstObjid, actionInstObjid,
                                              values), procInstVO);
        }
        finally {
            // Dropping the tree reference does not release anything; only the session is given
            // back.
            processTree = null;
            CBOSession.getInstance().releaseSession(clfySession);
        }
    }

    /**
     * This method is used to return values from a running action having
     * synchronous return
     * @param procInstObjid Process Instance Objid
     * @param actionInstObjid Action Instance Objid
     * @param outputValues Results/Outputs of the action
     * @param asyncValues Values for waiting for results
     */
    public void manualReturn(String procInstObjid, String actionInstObjid,
                             HashMap outputValues, HashMap asyncValues)
        throws ClarifyException {
        Session clfySession = null;

        try {
            clfySession = CBOSession.getInstance().acquireSession();
            // Unlike returnValuesToInstance, nothing here checks that the action exists or
            // declares async output fields; the command is sent as given.
            ProcInstVO procInstVO = checkSystem(clfySession, procInstObjid);

            Utilities.sendCommand(clfySession,
                                  new com.dalvatec.procmgr.engine.cmd.
                                  ManualReturn(procInstObjid, actionInstObjid,
                                  outputValues, asyncValues), procInstVO);
        }
        finally {
            CBOSession.getInstance().releaseSession(clfySession);
        }
    }


    /**
     * Cancel a running process instance.
     *
     * @param procInstObjid Process instance objid
     */
    public void cancelInstance(String procInstObjid) throws ClarifyException {
        Session clfySession = null;

        try {
            clfySession = CBOSession.getInstance().acquireSession();
            // The null state and message keys mean the instance is checked without requiring a
            // particular state.
            ProcInstVO procInstVO = checkSystem(clfySession, procInstObjid, null, null);

            Utilities.sendCommand(clfySession,
                                  new com.dalvatec.procmgr.engine.cmd.
                                  CancelInstance(procInstObjid), procInstVO);
        }
        finally {
            CBOSession.getInstance().releaseSession(clfySession);
        }
    }


    /**
     * Suspend a running process instance.
     *
     * @param procInstObjid Process instance objid
     */
    public void suspendInstance(String procInstObjid) throws ClarifyException {
        Session clfySession = null;

        try {
            clfySession = CBOSession.getInstance().acquireSession();
            // The instance must be in the PM_PROC_INST_ACTIVE state or the call fails with
            // PM_CANNOT_SUSPEND_PROC_INST_ERR. Boolean.FALSE is handed to SuspendInstance
            // unchanged.
            ProcInstVO procInstVO = checkSystem(clfySession, procInstObjid,
                                                "PM_PROC_INST_ACTIVE", "PM_CANNOT_SUSPEND_PROC_INST_ERR");

            Utilities.sendCommand(clfySession,
                                  new com.dalvatec.procmgr.engine.cmd.
                                  SuspendInstance(procInstObjid, Boolean.FALSE),
                                  procInstVO);
        }
        finally {
            CBOSession.getInstance().releaseSession(clfySession);
        }
    }


    /**
     * Resume a previously suspended process instance.
     *
     * @param procInstObjid Process instance objid
     */
    public void resumeInstance(String procInstObjid) throws ClarifyException {
        Session clfySession = null;

        try {
            clfySession = CBOSession.getInstance().acquireSession();
            // Only a suspended instance may be resumed; any other state fails with
            // PM_CANNOT_RESUME_PROC_INST_ERR.
            ProcInstVO procInstVO = checkSystem(clfySession, procInstObjid,
                                                "PM_PROC_INST_SUSPENDED", "PM_CANNOT_RESUME_PROC_INST_ERR");

            Utilities.sendCommand(clfySession,
                                  new com.dalvatec.procmgr.engine.cmd.
                                  ResumeInstance(procInstObjid), procInstVO);
        }
        finally {
            CBOSession.getInstance().releaseSession(clfySession);
        }
    }


    /**
     * Terminate a running process instance.
     *
     * @param procInstObjid Process instance objid
     */
    public void terminateInstance(String procInstObjid) throws ClarifyException {
        Session clfySession = null;
        try {
            clfySession = CBOSession.getInstance().acquireSession();
            // No state is required, as for cancelInstance.
            ProcInstVO procInstVO = checkSystem(clfySession, procInstObjid, null, null);
            Utilities.sendCommand(clfySession,
                                  new com.dalvatec.procmgr.engine.cmd.
                                  TerminateInstance(procInstObjid), procInstVO);
        }
        finally {
            CBOSession.getInstance().releaseSession(clfySession);
        }
    }


    /**
     * Unblock a waiting action instance.
     *
     * @param focusTypeName Name of focus object type
     * @param focusObjid Objid of focus object
     * @param activityName Name of currently active workflow activity
     * @param asyncReturnFieldName Name of asynchronous return field for action
     * @param value Value for the aysnchronous return field
     */
    public void workflowReturn(String focusTypeName,
                               String focusObjid,
                               String activityName,
                               String asyncReturnFieldName,
                               String value) throws ClarifyException {

        if (Logger.TIMING.isEnabled()) {
            Logger.log(Logger.TIMING, CLASS_NAME, "workflowReturn", "ENTRY");
        }

        if(Logger.DEBUG.isEnabled()) {
            Logger.log(Logger.DEBUG, CLASS_NAME, "workflowReturn",
                       "focusTypeName: "+focusTypeName+", "+
                       "focusObjid: "+focusObjid+" ,"+
                       "activityName: "+activityName+", "+
                       "asyncReturnFieldName: "+asyncReturnFieldName+", "+
                       "value: "+value);
        }

        // Acquired outside the try, so if acquireSession throws there is nothing to release.
        Session clfySession = CBOSession.getInstance().acquireSession();
        ChoiceList choiceList = null;

        try {
            // The choice list maps activity titles to their act_code ranks and is released in the
            // finally block.
            choiceList = DBUtil.getActivityNameChoiceList(clfySession);

            /**
             * Find the rank, i.e. the act_code value, of the activity
             * whose title matches the given activity name
             */
            int rank = 0;

            // Title matching is exact and case-sensitive, and the first match wins.
            for (int i = 0; i < choiceList.getCount(); i++) {
                if (choiceList.getItem(i).getTitle().equals(activityName)) {
                    rank = choiceList.getItem(i).getRank();
                    break;
                }
            }

            // A rank of 0 is the sentinel for no matching activity.
            if (rank == 0) {
                if (Logger.ERROR.isEnabled()) {
                    Logger.log(Logger.ERROR, CLASS_NAME, "workflowReturn",
                               "PM_NO_RANK_FOUND_LOG",
                               new String[] {activityName});
                }
                throw new ClarifyException(CLASS_NAME,
                                           clfySession.formatMessage("PM_NO_RANK_FOUND_ERR",
                    new String[] {activityName}));
            } // end if(rank == 0)

            // Validate the relation path for given focusTypeName
            String relationName = "act_entry2"+focusTypeName;
            ValidatedDBPath validatedDBPath = Utilities.validateDBPath(clfySession,
                "act_entry", relationName, true);

            // Valid relation is not found
            if (!validatedDBPath.isValid()) {
                if (Logger.ERROR.isEnabled()) {
                    Logger.log(Logger.ERROR, CLASS_NAME, "workflowReturn",
                               "PM_INVALID_RELATION_PATH_LOG",
                               new String[] {relationName});
                }
                throw new ClarifyException(CLASS_NAME,
                                           clfySession.formatMessage("PM_INVALID_RELATION_PATH_ERR",
                    new String[] {relationName}));
            }

            if (Logger.DEBUG.isEnabled()) {
                Logger.log(Logger.DEBUG, CLASS_NAME, "workflowReturn",
                           "Valid Relation = "+relationName);
            }

            // Parsing the objid as a long keeps the filter numeric; a non-numeric objid is
            // reported as a missing activity entry, not as bad input.
            long focusId;
            try {
                focusId = Long.parseLong(focusObjid);
            }
            catch (NumberFormatException nfe) {
                if (Logger.ERROR.isEnabled()) {
                    Logger.log(Logger.ERROR, CLASS_NAME, "workflowReturn",
                               "PM_NOT_MATCHING_ACTENTRY_LOG", new String[] {activityName});
                }
                throw initCause(new ClarifyException(CLASS_NAME,
                                           clfySession.formatMessage("PM_NOT_MATCHING_ACTENTRY_ERR",
                    new String[] {activityName})), nfe);
            }

            // With focus objid 268435457 and rank 900 the filter reads "act_entry2case = 268435457
            // and act_code = 900".
            String filter = relationName+" = "+focusId+" and "+
                "act_code" +" = "+rank;

            /**
             * find the activity entry for this workflow return
             * e.g. "Find Activity_entry0 where
             *       Activity_entry2Case = Case0 and
             *       Activity_entry.Activity.ActivityCode == <rank>
             */
            String actEntryObjid = DBUtil.getLatestWorkFlowActivityEntry(clfySession, filter);

            if (actEntryObjid == null) {
              if (Logger.ERROR.isEnabled()) {
                Logger.log(Logger.ERROR, CLASS_NAME, "workflowReturn",
                           "PM_NOT_MATCHING_ACTENTRY_LOG", new String[] {activityName});
              }
              throw new ClarifyException(CLASS_NAME,
                                         clfySession.formatMessage("PM_NOT_MATCHING_ACTENTRY_ERR",
                  new String[] {activityName}));
            }

            if (Logger.DEBUG.isEnabled()) {
                Logger.log(Logger.DEBUG, CLASS_NAME, "workflowReturn",
                           "Activity Entry objid = "+actEntryObjid);
            }

            // Now we need to find the action instance
            String rqstInstObjid = DBUtil.getActionInstForWorkflowReturn(clfySession, actEntryObjid);
            if (rqstInstObjid == null) {
              if (Logger.ERROR.isEnabled()) {
                Logger.log(Logger.ERROR, CLASS_NAME, "workflowReturn",
                    "PM_NO_ACTION_INST_FOUND_LOG", null);
              }
              throw new ClarifyException(CLASS_NAME, clfySession.findString("PM_NO_ACTION_INST_FOUND_ERR"));
            }

            if (Logger.DEBUG.isEnabled()) {
                Logger.log(Logger.DEBUG, CLASS_NAME, "workflowReturn",
                           "Action Instance objid = "+rqstInstObjid);
            }

            // Load the action instance to get its process instance
            ActionInstVO actionInstVO = ActionInstDBUtil.
                findActionInstByObjid(clfySession, rqstInstObjid);

            // Only one async return field is sent per call.
            HashMap values = new HashMap();
            values.put(asyncReturnFieldName, value);

            if (Logger.DEBUG.isEnabled()) {
                Logger.log(Logger.DEBUG, CLASS_NAME, "workflowReturn",
                           "Process Instance objid = "+actionInstVO.getRelProcInstObjid());
            }

            // Now Return to instance
            returnValuesToInstance(actionInstVO.getRelProcInstObjid(), rqstInstObjid, values);
        }
        finally {
            // The choice list is null when fetching it failed, so it is released only if it was
            // obtained.
            if(choiceList != null){
                choiceList.release();
            }
            CBOSession.getInstance().releaseSession(clfySession);

            if (Logger.TIMING.isEnabled()) {
                Logger.log(Logger.TIMING, CLASS_NAME, "workflowReturn", "EXIT.");
            }
        }
    }

    /**
     * Mark a currently running action to be completed.
     */
    public void completeAction(String actionInstObjid) throws
        ClarifyException {

        // No session is taken here, and the returned status is not checked, so a failure reported
        // only through the status is not passed on to the caller.
        ActionExec action = new ActionExec();
        ExecStatus status = null;
        status = action.completeAction(actionInstObjid);
    }

    /**
     * Reset a running action.
     */
    public void resetAction(String actionInstObjid)
        throws ClarifyException {
        // As in completeAction, the status is ignored.
        ActionExec action = new ActionExec();
        ExecStatus status = null;
        status = action.resetAction(actionInstObjid);
    }

    /**
     * Forecast the completion time of a currently executing procInst.
     *
     * @param procInstObjid
     * @return the forecast message, or an empty string if the forecast failed
     */
    public String forecastInstance(String procInstObjid) throws ClarifyException {
        ForecastProcess forecastProcess = new ForecastProcess();
        ForecastStatus status = forecastProcess.forecast(procInstObjid);
        // Status 0 is success; any other status returns an empty string rather than throwing.
        return status.getStatus() == 0 ? status.getMessage() : "";
    }

    /**
     *
     * Reactivates an action instance of the given process instance.
     *
     * @param procInstObjid Process Instance Objid
     * @param actionInstObjid Action Instance Objid
     */
    public void reActivateAction(String procInstObjid, String actionInstObjid) throws ClarifyException {
        Session clfySession = null;

        try {
            clfySession = CBOSession.getInstance().acquireSession();
            // checkSystem is called without state keys, so no particular instance state is
            // required.
            ProcInstVO procInstVO = checkSystem(clfySession, procInstObjid);
            Utilities.sendCommand(clfySession,
                                  new com.dalvatec.procmgr.engine.cmd.
                                  AwakeAction(procInstObjid, actionInstObjid),
                                  procInstVO);
        }
        finally {
            CBOSession.getInstance().releaseSession(clfySession);
        }

    }
    /**
     * Execute the process.
     *
     * @param processId Process Id
     * @param version Process Version
     * @param focusTypeName Name of focus object type
     * @param focusObjid Objid of focus object
     * @return Unique Process Instance Id
     */
    public String executeProcess(String processId, int version, String focusTypeName, String focusObjid) throws ClarifyException {
        return executeProcess(processId, version, focusTypeName, focusObjid, null, null, null);
    }

    /**
     * Execute the process.
     *
     * @param processObjid Process objid
     * @param focusTypeName Name of focus object typ
     * @param focusObjid Objid of focus object
     * @return Unique Process Instance Id
     */
    public String executeProcess(String processObjid, String focusTypeName, String focusObjid) throws ClarifyException {
        return executeProcess(processObjid, focusTypeName, focusObjid, null, null, null);
    }

    /**
     * This method requests removal of the process definition(s) from the
     * cache by inserting an admin command record for each of them.
     *
     * @param processObjid process definition objid(s)
     */
    public void removeFromCache(String[] processObjid) throws ClarifyException {
        Session clfySession = null;

        try {
            clfySession = CBOSession.getInstance().acquireSession();
            checkSystem(clfySession);
            // One admin record with command 1 is written per objid, all stamped with the same
            // time, and they are inserted in one call; an empty array builds no records, and a
            // null array throws NullPointerException.
            PMAdminVO[] pmAdminVO = new PMAdminVO[processObjid.length];
            Calendar currentDate = clfySession.getCurrentDate();

            for (int i = 0; i < processObjid.length; i++) {
                pmAdminVO[i] = new PMAdminVO();
                pmAdminVO[i].setCommand(1);
                pmAdminVO[i].setProcessObjid(processObjid[i]);
                pmAdminVO[i].setTimestamp(currentDate);
            }
            PMAdminDBUtil.insertPMAdmin(clfySession, pmAdminVO);
        }
        finally {
            CBOSession.getInstance().releaseSession(clfySession);
        }
    }

    /**
     * This method requests clearing of all process definitions from the
     * cache by inserting an admin command record.
     */
    public void clearCache() throws ClarifyException {
        Session clfySession = null;
        try {
            clfySession = CBOSession.getInstance().acquireSession();
            checkSystem(clfySession);
            // Command 2 asks for the whole cache to be cleared; it carries no process objid.
            PMAdminVO[] pmAdminVO = new PMAdminVO[] {new PMAdminVO()};
            pmAdminVO[0].setCommand(2);
            pmAdminVO[0].setTimestamp(clfySession.getCurrentDate());
            PMAdminDBUtil.insertPMAdmin(clfySession, pmAdminVO);
        } finally {
            CBOSession.getInstance().releaseSession(clfySession);
        }
    }

    /**
     * This method returns the process instance summaries matching the
     * given search criteria.
     *
     * procInstObjid : represents a unique object id as represented by PROC_INST.OBJID
     * focusTypeName : represents the type of object  "Case", "Interaction" etc.
     * focusObjid    : obj id for the above "type"
     *
     * @return InstanceSummary[] array of the process instance summaries matching
     * given search criteria, or null if there are none
     */
    public InstanceSummary[] getInstanceSummaries(String procInstObjid,
                        String focusTypeName, String focusObjid) throws ClarifyException {

        Session clfySession = null;
        try {
            clfySession = CBOSession.getInstance().acquireSession();
            checkSystem(clfySession);
            FocusObjectImpl focusObject = null;
            // With either focus argument null no focus object is built, and the search relies on
            // procInstObjid alone.
            if (focusObjid != null && focusTypeName != null) {
                focusObject = new FocusObjectImpl(focusTypeName, focusObjid);
            }
            InstanceSummary[] instanceSummary = null;
            List summaryList = ProcInstDBUtil.findProcessInstanceSummaries(clfySession, procInstObjid, (FocusObject)focusObject);

            // Callers get null rather than an empty array when nothing matches.
            if (summaryList.isEmpty()) {
                instanceSummary = null;
            } else {
                instanceSummary = new InstanceSummary[summaryList.size()];
                summaryList.toArray(instanceSummary);
            }
            return instanceSummary;
        } finally {
            CBOSession.getInstance().releaseSession(clfySession);
        }
    }

    /**
     * Returns the process instances for the given focus object, or null
     * if there are none.
     */
    public InstanceItem[] getInstanceItems(String focusTypeName,
                             String focusObjid, int procStatus) throws ClarifyException {
        Session clfySession = null;
        try {
            clfySession = CBOSession.getInstance().acquireSession();
            checkSystem(clfySession);
            FocusObjectImpl focusObject = null;
            if (focusObjid != null && focusTypeName != null) {
                focusObject = new FocusObjectImpl(focusTypeName, focusObjid);
            }
            InstanceItem[] instance = null;

            List instanceList = ProcInstDBUtil.
                findProcessInstances(clfySession, (FocusObject)focusObject, procStatus);

            // Returns null, not an empty array, when no instance matches.
            if (instanceList.isEmpty()) {
                instance = null;
            } else {
                instance = new InstanceItem[instanceList.size()];
                instanceList.toArray(instance);
            }
            return instance;
        } finally {
            CBOSession.getInstance().releaseSession(clfySession);
        }
    }



    /**
     * Always true; any caller that can reach this object gets true.
     */
    public boolean isRunning() {
        return true;
    }

    public void updateServiceField(String procInstObjid, String actionInstObjId,
                                   String actionFieldObjid, 
                                   String fldName, String path,
                                   String value) throws ClarifyException {
        Session clfySession = null;

        try {
            clfySession = CBOSession.getInstance().acquireSession();
            // checkSystem yields the process instance record, which is handed to ActionExec
            // together with the session it runs under.
            ProcInstVO procInstVo = checkSystem(clfySession, procInstObjid);
            
            ActionExec actionExec = new ActionExec();            
            actionExec.updateServiceField(clfySession, procInstVo, actionInstObjId,
                                          actionFieldObjid, 
                                          fldName, 
                                          path,
                                          value);
        	}
        	finally {
        	    CBOSession.getInstance().releaseSession(clfySession);
        	}   	
        }

    /**
     * Returns the same exception so callers can write "throw initCause(...)" in one statement.
     */
    static ClarifyException initCause(final ClarifyException e, final Throwable cause) {
        ExceptionUtil.initCause(e, cause);
        return e;
    }
}
