package mellano.bpm.ejb;

import mellano.bpm.BpmOpFailedException;
import mellano.bpm.StepInstNotFoundException;
import mellano.bpm.lite.DatabaseQuery;
import mellano.bpm.lite.FlatLiteProcess;
import mellano.bpm.monitor.ServletExecutor;
import mellano.epi.session.EpiSessionException;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.session.InvalidSessionIdException;

import java.util.List;
import java.util.Map;

import javax.ejb.EJBLocalObject;

/**
 * Local EJB view of the process manager; each call that takes an EpiSessionId needs a session made
 * by createProcMgrSession or createNonExpiringProcMgrSession and not yet removed.
 */
public interface ProcMgrSessionLocal
extends EJBLocalObject, ProcMgr
{
    //::::::::::::::::::::::::::::::::::::::::::
    //::  creating/removing process mgr session
    //::::::::::::::::::::::::::::::::::::::::::

    /** 
     * creates a process mgr session
     *
     * @param   userName    login username
     *
     * @return  a session id
     * 
     * @throws mellano.epi.session.EpiSessionException something bad
     *   happened during session creation
     * @throws mellano.epi.session.EpiSessionNotActiveException this session
     *   was removed
     */
    public EpiSessionId createProcMgrSession(String userName) 
        throws EpiSessionException,
        EpiSessionNotActiveException;
    /**
     * Like createProcMgrSession, but takes a CRM session id too and returns a session meant not to
     * expire, so the caller must remove it with removeProcMgrSession.
     */
    public EpiSessionId createNonExpiringProcMgrSession(String principalName, String crmSessionId) 
        throws EpiSessionException,
        EpiSessionNotActiveException;

    /** 
     * removes a process mgr session
     *
     * @param   sessionId   session id
     * 
     * @throws InvalidSessionIdException sessionId is not in the correct 
     *   form 
     */
    public void removeProcMgrSession(EpiSessionId sessionId)
        throws InvalidSessionIdException;

    //:::::::::::::::::::::::::
    //::  creating root proc inst
    //:::::::::::::::::::::::::

    /**
     * creates a root proc inst.  the root proc inst is initially suspended.
     *
     * @param   sessionId   session id
     * @param   busProcName business process name we need a proc inst for
     * @param   busProcVersion business process version we need a proc inst for
     *
     * @throws InvalidSessionIdException sessionId is not in the correct 
     *   form 
     * @throws EpiSessionNotActiveException this session was removed
     * @throws BpmOpFailedException something bad happened
     */
    public RootCreateOutput createRootProcInst(
        EpiSessionId sessionId,
        String busProcName,
        String busProcVersion,
        RootCreateInput input) 
        throws InvalidSessionIdException,
        EpiSessionNotActiveException, 
        BpmOpFailedException;

    /**
     * creates a root proc inst for a business process given by name only.
     *
     * @param   sessionId   session id
     * @param   busProcName business process name we need a proc inst for
     *
     * @throws InvalidSessionIdException sessionId is not in the correct 
     *   form 
     * @throws EpiSessionNotActiveException this session was removed
     * @throws BpmOpFailedException something bad happened
     */
    public RootCreateOutput createRootProcInst(
        EpiSessionId sessionId,
        String busProcName,
        RootCreateInput input) 
        throws InvalidSessionIdException,
        EpiSessionNotActiveException, 
        BpmOpFailedException;

    //::::::::::::::::::::::::::
    //::  creating/running step insts
    //::::::::::::::::::::::::::

    /**
     * starts and runs a step inst
     *
     * @param   sessionId   session id
     * @param   fullStepInstId step instance id of the step inst to start
     *   and run, from the root-of-proc step inst to this step's step inst,
     *   e.g. CreateOrder-3.1.2.6
     *
     * @throws InvalidSessionIdException bad session id
     * @throws EpiSessionNotActiveException session has ended
     * @throws StepInstNotFoundException no such step inst
     * @throws BpmOpFailedException something bad happened
     */
    public StepInstStartAndRunOutput startAndRunStepInst(
        EpiSessionId sessionId,
        String fullStepInstId,
        StepInstStartAndRunInput input)
        throws InvalidSessionIdException,
        EpiSessionNotActiveException, 
        StepInstNotFoundException,
        BpmOpFailedException;

    /**
     * this method immediately reruns the step inst without waiting for a
     * short or long delay.
     *
     * @throws InvalidSessionIdException bad session id
     * @throws EpiSessionNotActiveException session has ended
     * @throws StepInstNotFoundException no such step inst or step inst not running
     * @throws BpmOpFailedException something bad happened
     */
    public StepInstRerunOutput rerunStepInst(
        EpiSessionId sessionId,
        String fullStepInstId,
        StepInstRerunInput input)
        throws InvalidSessionIdException,
        EpiSessionNotActiveException, 
        StepInstNotFoundException,
        BpmOpFailedException;

    //:::::::::::::::::::::::::::
    //::  finishing/canceling step insts
    //:::::::::::::::::::::::::::

    /** Finishes a step instance
     *
     * @param   fullStepInstId step instance id of the step inst to start
     *   and run, from the root-of-proc step inst to this step's step inst,
     *   e.g. CreateOrder-3.1.2.6
     * @throws InvalidSessionIdException sessionId is not in the correct
     *   form
     * @throws EpiSessionNotActiveException this session was removed
     * @throws StepInstNotFoundException no such step inst
     * @throws BpmOpFailedException something bad happened */
    public StepInstFinishOutput finishStepInst
        (EpiSessionId sessionId,
         String fullStepInstId,
         StepInstFinishInput input)
        throws InvalidSessionIdException,
               EpiSessionNotActiveException,
               StepInstNotFoundException,
               BpmOpFailedException;

    /** This methods finishes with success an asynchronous step instance
      * launched using a service, external process, or event.
      *
      * @param fullStepInstId step instance full name
      * @param outputMap output parameters provided by the external service. 
      *                  Use null if step instance does not have outputs or if 
      *                  you want to use the outputs provided by the input.
      */
    public StepInstFinishAsyncOutput finishAsyncStepInst(
        EpiSessionId esi, String fullStepInstId, 
        Map outputMap, StepInstFinishAsyncInput input)
        throws InvalidSessionIdException, 
               EpiSessionNotActiveException,
               StepInstNotFoundException, 
               BpmOpFailedException;

    /** This method tells Mellano Maestro that the service, external process or
      * event of an asynchronous step instance has finished with failure.
      *
      * @param stepInstId step instance id
      * @param thrown exception
      */
    public void failAsyncStepInst(
        EpiSessionId esi, String stepInstId,
        Throwable thrown, FailAsyncStepInstInput input)
        throws StepInstNotFoundException, BpmOpFailedException,
               EpiSessionNotActiveException, InvalidSessionIdException;

    /**
     * cancels a step inst
     *
     * @throws InvalidSessionIdException bad session id
     * @throws EpiSessionNotActiveException session has ended
     * @throws StepInstNotFoundException no such step inst
     * @throws BpmOpFailedException something bad happened
     */
    public void cancelStepInst(
        EpiSessionId sessionId,
        String stepInstId,
        StepInstCancelInput input)
        throws InvalidSessionIdException,
        EpiSessionNotActiveException, 
        StepInstNotFoundException,
        BpmOpFailedException;

    /**
     * COOL method to get clfy process info
     */
    public ClfyProcessInfo getClfyProcessInfo(
        EpiSessionId sessionId,
        String processName,
        String processVersion,
        String testTag) 
        throws InvalidSessionIdException,
        EpiSessionNotActiveException;

    /**
     * COOL method to get clfy show pages
     */
    public ClfyShowPageInfo[] getClfyShowPageInfo(
        EpiSessionId sessionId,
        String processObjid) 
        throws InvalidSessionIdException,
        EpiSessionNotActiveException;

    /**
     * @param sessionId Session Id
     * @param faultInfoId Fault Info Id
     * @param committer Committer
     * @param committerThread Committer Thread
     * @param isLocal Local? */
    public String recoverFault
        (EpiSessionId sessionId,
         String faultInfoId,
         String committer,
         String committerThread,
         boolean isLocal)
        throws Exception;

    /**
     * cancels a root proc inst
     *
     * @throws InvalidSessionIdException bad session id
     * @throws EpiSessionNotActiveException session has ended
     * @throws BpmOpFailedException something bad happened
     */
    public void cancelRootProcInst(
        EpiSessionId sessionId,
        String rootProcInstId,
        RootCancelInput input)
        throws InvalidSessionIdException,
        EpiSessionNotActiveException, 
        BpmOpFailedException,
        RootProcInstManagementException;

    /**
     * closes a root proc inst
     *
     * @throws InvalidSessionIdException bad session id
     * @throws EpiSessionNotActiveException session has ended
     * @throws BpmOpFailedException something bad happened
     */
    public void closeRootProcInst(
        EpiSessionId sessionId,
        String rootProcInstId,
        RootCloseInput input)
        throws InvalidSessionIdException,
        EpiSessionNotActiveException, 
        BpmOpFailedException, 
        RootProcInstManagementException;

    /**
     * Suspends a running root proc inst.
     *
     * @throws InvalidSessionIdException bad session id
     * @throws EpiSessionNotActiveException session has ended
     * @throws BpmOpFailedException something bad happened
     */
    public void suspendRootProcInst(
        EpiSessionId sessionId, 
        String rootProcInstId,
        RootSuspendInput input)
        throws InvalidSessionIdException,
        EpiSessionNotActiveException,
        BpmOpFailedException,
        RootProcInstManagementException;

    /**
     * Resumes a suspended root proc inst
     *
     * @throws InvalidSessionIdException bad session id
     * @throws EpiSessionNotActiveException session has ended
     * @throws BpmOpFailedException something bad happened
     */
    public void resumeRootProcInst(
        EpiSessionId sessionId, 
        String rootProcInstId) 
        throws InvalidSessionIdException, 
        EpiSessionNotActiveException, 
        BpmOpFailedException,
        RootProcInstManagementException;

    /**
     * Checks whether a process with this name and version exists; a false result is a normal
     * answer, so failures come only as exceptions.
     */
    public boolean isValidProcessId(
        EpiSessionId sessionId, String processName, String processVersion)
        throws InvalidSessionIdException, 
        EpiSessionNotActiveException, 
        BpmOpFailedException;
    /**
     * Checks a process by object id rather than by name and version.
     */
    public boolean isValidProcessObjid(
        EpiSessionId sessionId, String procId)
        throws InvalidSessionIdException, 
        EpiSessionNotActiveException,
        BpmOpFailedException;
    /**
     * Checks a process instance by object id.
     */
    public boolean isValidProcessInstObjid(
        EpiSessionId sessionId, String procInstId)
        throws InvalidSessionIdException, 
        EpiSessionNotActiveException,
        BpmOpFailedException;
    /**
     * Checks a step instance by object id; unlike the calls that take fullStepInstId, this one
     * takes an objid.
     */
    public boolean isValidStepInstObjid(
        EpiSessionId sessionId, String stepInstId)
        throws InvalidSessionIdException, 
        EpiSessionNotActiveException,
        BpmOpFailedException;

    /** Backs up a step instance which is possibly running 
      * or finished. Some fault actions might include to 
      * back up a step instance to do something before 
      * trying it again. 
      * @param fullStepInstId step inst full name. 
      * @throws InvalidSessionIdException if session id is bad or it is not on
      *   the form of EpiSessionId.
      * @throws EpiSessionNotActiveException if session already ended.
      * @throws StepInstNotFoundException in case there is no such step inst
      *   or it has not finished.
      * @throws BpmOpFailedException if there is an error during the operation, 
      *   but options to continue still remain. 
      */
    public StepInstBackOutput back(EpiSessionId esi,
                                   String fullStepInstId,
                                   StepInstBackInput input)
        throws InvalidSessionIdException,
               EpiSessionNotActiveException,
               StepInstNotFoundException,
               BpmOpFailedException;

    /** Run a Monitor command executed by the Monitor. */
    public ServletExecutor runMonitorCommand(
        ServletExecutor executor)
        throws InvalidSessionIdException, 
        EpiSessionNotActiveException;

    /** Get a process version by Object ID */
    public String getProcessVersion(EpiSessionId sessionId,
        String procName, String procVersion)
        throws InvalidSessionIdException, EpiSessionNotActiveException;

    /**
     * Takes no session id, so it can be called without creating a process mgr session; failures
     * surface as BpmOpFailedException.
     */
    public FlatLiteProcess getFlatLiteProcess(String name, String version, boolean requireLatestVersion, int deployCount, String testTag)
        throws BpmOpFailedException;
    /**
     * Takes no session id and declares no checked exceptions, so a caller must not rely on a
     * failed query being reported as one.
     */
    public List oneRowQuery(DatabaseQuery[] queries);
    /**
     * Takes no session id; the returned string is the id a later loadLiteHistory call expects.
     */
    public String saveLiteHistory(String liteProcId, String marshalledHistory, Map extraValues);
    /**
     * Takes the id returned by saveLiteHistory.
     */
    public String loadLiteHistory(String liteProcInstId);

    /**
     * Looks a step instance up by objid, not by the full dotted step inst id.
     */
    public StepInstVo getStepInstVo(
        EpiSessionId sessionId, String stepInstObjid) 
        throws BpmOpFailedException, 
        StepInstNotFoundException, 
        InvalidSessionIdException, 
        EpiSessionNotActiveException;

    /**
     * Addresses the step instance by objid, unlike finishStepInst which takes the full step inst
     * id.
     */
    public void forceFinishStepInst(
        EpiSessionId sessionId, 
        String stepInstObjId, 
        ForceFinishStepInstInput input)
        throws InvalidSessionIdException, 
        EpiSessionNotActiveException,
        StepInstNotFoundException,
        BpmOpFailedException;

    /**
     * Addresses the step instance by objid, unlike startAndRunStepInst which takes the full step
     * inst id.
     */
    public void forceRunStepInst(
        EpiSessionId sessionId, 
        String stepInstObjId, 
        ForceRunStepInstInput input)
        throws InvalidSessionIdException, 
        EpiSessionNotActiveException,
        StepInstNotFoundException,
        BpmOpFailedException;

    /**
     * Returns the parameters of a service step instance, addressed by objid.
     */
    public ServiceParamVo[] getServiceStepInstParameters(
        EpiSessionId sessionId, 
        String stepInstObjid)
        throws InvalidSessionIdException,
        EpiSessionNotActiveException,
        StepInstNotFoundException,
        BpmOpFailedException;

    /**
     * Applies each entry of resetInfo to the alarm instances of the given step instance.
     */
    public void resetAlarmInsts(
        EpiSessionId sessionId, 
        String stepInstId, 
        AlarmInstResetInput[] resetInfo)
        throws InvalidSessionIdException, 
        EpiSessionNotActiveException,
        StepInstNotFoundException,
        BpmOpFailedException;
}
