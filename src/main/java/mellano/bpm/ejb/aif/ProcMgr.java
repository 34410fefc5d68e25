/*
 * Declares the business-interface contract for managing root process instances and their step
 * instances: create, close, cancel, suspend and resume the root, and start, finish, rerun, step
 * back, cancel, force or fail a step, along with validity checks, definition lookups and history
 * saving. Most methods take an EpiSessionId as their first argument. createProcMgrSession and
 * createNonExpiringProcMgrSession are the methods that return that type, and removeProcMgrSession
 * takes it back. Methods without a throws clause declare no checked exceptions, so their failures
 * can only reach callers as unchecked exceptions.
 */
package mellano.bpm.ejb.aif;

import mellano.bpm.BpmOpFailedException;
import mellano.bpm.BusProcNotFoundException;
import mellano.bpm.IllegalStepInstStatusException;
import mellano.bpm.PreconditionFailedException;
import mellano.bpm.ProcInstNotFoundException;
import mellano.bpm.StepInstNotFoundException;
import mellano.bpm.ejb.AlarmInstResetInput;
import mellano.bpm.ejb.ClfyProcessInfo;
import mellano.bpm.ejb.ClfyShowPageInfo;
import mellano.bpm.ejb.FailAsyncStepInstInput;
import mellano.bpm.ejb.ForceFinishStepInstInput;
import mellano.bpm.ejb.ForceRunStepInstInput;
import mellano.bpm.ejb.RootCancelInput;
import mellano.bpm.ejb.RootCloseInput;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.RootCreateOutput;
import mellano.bpm.ejb.RootProcInstManagementException;
import mellano.bpm.ejb.RootSuspendInput;
import mellano.bpm.ejb.ServiceParamVo;
import mellano.bpm.ejb.StepInstBackInput;
import mellano.bpm.ejb.StepInstBackOutput;
import mellano.bpm.ejb.StepInstCancelInput;
import mellano.bpm.ejb.StepInstFinishAsyncInput;
import mellano.bpm.ejb.StepInstFinishAsyncOutput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstFinishOutput;
import mellano.bpm.ejb.StepInstRerunInput;
import mellano.bpm.ejb.StepInstRerunOutput;
import mellano.bpm.ejb.StepInstStartAndRunInput;
import mellano.bpm.ejb.StepInstStartAndRunOutput;
import mellano.bpm.ejb.StepInstVo;
import mellano.bpm.ejb.UnauthorizedException;
import mellano.bpm.lite.DatabaseQuery;
import mellano.bpm.lite.FlatLiteProcess;
import mellano.bpm.monitor.ServletExecutor;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.session.EpiSessionException;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.session.InvalidSessionIdException;

import com.mellano.aif.consumer.BusinessInterface;

import java.io.Serializable;
import java.util.Map;

/**
 * This interface contains the methods for handling processes, step Instances, etc.
 * through a business-interface method call.
 *
 */
public interface ProcMgr extends BusinessInterface {
  /**
   * Holds the fully qualified name of this interface as a string. Like every interface field, it
   * is implicitly static and final.
   */
  public static final String INTERFACE_ID = "mellano.bpm.ejb.aif.ProcMgr";
  /**
   * objid names an existing root process instance. The same pattern is used by cancel, suspend and
   * resume.
   */
  public void closeRootProcInst(EpiSessionId sessionId, String objid, RootCloseInput input)
      throws InvalidSessionIdException, EpiSessionNotActiveException,
        ProcInstNotFoundException, BpmOpFailedException, RootProcInstManagementException;

   /**
    * Unlike the other root operations, this one picks a process definition by processId plus
    * version rather than an instance objid, and it returns the created instance's details in
    * RootCreateOutput.
    */
   public RootCreateOutput  createRootProcInst(EpiSessionId sessionId, String processId, String version,
                               RootCreateInput input)
      throws InvalidSessionIdException, EpiSessionNotActiveException,  BusProcNotFoundException,
       BpmOpFailedException, PreconditionFailedException;

   public void cancelRootProcInst(EpiSessionId sessionId, String objid, RootCancelInput input)
       throws InvalidSessionIdException,
           EpiSessionNotActiveException,  ProcInstNotFoundException,
           BpmOpFailedException, RootProcInstManagementException;


    public void suspendRootProcInst(EpiSessionId sessionId, String objid, RootSuspendInput input)
    throws InvalidSessionIdException, EpiSessionNotActiveException,
       ProcInstNotFoundException, BpmOpFailedException, RootProcInstManagementException;


    /**
     * Takes no input object, unlike the close, cancel and suspend operations.
     */
    public void resumeRootProcInst(EpiSessionId sessionId, String objid)
 throws InvalidSessionIdException,
    EpiSessionNotActiveException, ProcInstNotFoundException,
    BpmOpFailedException, RootProcInstManagementException;


    /**
     * Reports validity as a boolean rather than throwing a not-found exception. Only session
     * problems and BpmOpFailedException are declared.
     */
    public boolean isValidProcessObjid(EpiSessionId sessionId, String objid)
     throws InvalidSessionIdException, EpiSessionNotActiveException, BpmOpFailedException;


    /**
     * Checks a definition by processId and version, whereas isValidProcessObjid checks by objid.
     */
    public boolean isValidProcessId(EpiSessionId sessionId, String processId, String version )
     throws InvalidSessionIdException, EpiSessionNotActiveException, BpmOpFailedException;


    public void cancelStepInst(EpiSessionId sessionId, String objid, StepInstCancelInput input)
    throws InvalidSessionIdException, EpiSessionNotActiveException,
       StepInstNotFoundException, UnauthorizedException, BpmOpFailedException;

    public StepInstStartAndRunOutput startAndRunStepInst(EpiSessionId sessionId,
                                                         String objid,
                                                         StepInstStartAndRunInput input)
    throws InvalidSessionIdException, EpiSessionNotActiveException,
         PreconditionFailedException,
         StepInstNotFoundException, BpmOpFailedException;

    public StepInstFinishOutput finishStepInst(EpiSessionId sessionId, String objid, StepInstFinishInput input)
    throws InvalidSessionIdException, EpiSessionNotActiveException,
          PreconditionFailedException, StepInstNotFoundException,
          BpmOpFailedException, UnauthorizedException;

    /**
     * objid_or_key accepts either identifier form for the step instance. result_map is a raw Map,
     * so any key and value types compile.
     */
    public StepInstFinishAsyncOutput finishAsyncStepInst(EpiSessionId sessionId,
                                                         String objid_or_key,
                                                         Map result_map,
                                                         StepInstFinishAsyncInput input)
      throws InvalidSessionIdException, EpiSessionNotActiveException,
       StepInstNotFoundException, PreconditionFailedException,
       BpmOpFailedException, UnauthorizedException;


    /**
     * This is the only method here that declares IllegalStepInstStatusException.
     */
    public StepInstRerunOutput rerunStepInst(EpiSessionId sessionId, String objid, StepInstRerunInput input)
      throws InvalidSessionIdException, EpiSessionNotActiveException,
         IllegalStepInstStatusException, PreconditionFailedException, StepInstNotFoundException,
         BpmOpFailedException, UnauthorizedException;


    /**
     * This is the only method here that declares EpiIllegalStateException, which callers must also
     * handle.
     */
    public StepInstBackOutput back(EpiSessionId sessionId, String objid, StepInstBackInput input)
    throws InvalidSessionIdException, EpiSessionNotActiveException,
          PreconditionFailedException, StepInstNotFoundException,
          BpmOpFailedException, UnauthorizedException, EpiIllegalStateException;


    public StepInstVo getStepInstVo(EpiSessionId sessionId, String objid)
    throws InvalidSessionIdException, EpiSessionNotActiveException,
       StepInstNotFoundException, BpmOpFailedException;

    /**
     * Takes only a principal name and no session id, because it is what produces one. It declares
     * EpiSessionException on top of the not-active case.
     */
    public  EpiSessionId createProcMgrSession(String principalName)
      throws EpiSessionException, EpiSessionNotActiveException;

    /**
     * Same as createProcMgrSession, but the session does not expire and is tied to crmSessionId.
     */
    public  EpiSessionId createNonExpiringProcMgrSession(String principalName, String crmSessionId)
      throws EpiSessionException, EpiSessionNotActiveException;

    /**
     * InvalidSessionIdException is the only checked exception declared here.
     */
    public void removeProcMgrSession (EpiSessionId session_id)
       throws InvalidSessionIdException ;

    /**
     * Takes no session id. The command object is passed in and an executor of the same type is
     * returned.
     */
    public ServletExecutor runMonitorCommand(ServletExecutor command)
      throws InvalidSessionIdException, EpiSessionNotActiveException;

    /**
     * Checks a process instance objid, as distinct from isValidProcessObjid above.
     */
    public boolean isValidProcessInstObjid(EpiSessionId sessionId, String objid)
     throws InvalidSessionIdException, EpiSessionNotActiveException, BpmOpFailedException;


    public boolean isValidStepInstObjid(EpiSessionId sessionId, String objid)
     throws InvalidSessionIdException, EpiSessionNotActiveException, BpmOpFailedException;

    /**
     * Declares plain Exception, so callers must catch or rethrow Exception itself.
     */
    public String recoverFault(EpiSessionId sessionId, String faultInfoId,
                                     String committer,
                                     String  committerThread , boolean isLocal)
    throws Exception;

    /**
     * The failure cause is passed as any Throwable. No checked exceptions are declared.
     */
    public void failAsyncStepInst(EpiSessionId session_id, String stepInstId,
                                    Throwable error, FailAsyncStepInstInput input);

    /**
     * Takes no session id. An array of queries goes in and an array of Serializable values comes
     * out.
     */
    public Serializable[] oneRowQuery(DatabaseQuery[] dbQuery);

    /**
     * No session is taken. requireLatestVersion and deployCount decide whether the deployed
     * definition is returned; null means the caller's copy is current.
     */
    public FlatLiteProcess getFlatLiteProcess(String liteProcessName, String liteProcessVersion,
                                              boolean requireLatestVersion, int deployCount,
                                              String testTag) throws BpmOpFailedException;

    /**
     * Returns a version string for the given id and version pair. An unknown process is reported
     * through BusProcNotFoundException.
     */
    public String getProcessVersion(EpiSessionId sessionId, String id, String version)
    throws InvalidSessionIdException, EpiSessionNotActiveException, BusProcNotFoundException;

    /**
     * The history arrives already marshalled to a String. extraValues is a raw Map, and no checked
     * exceptions are declared.
     */
    public String saveLiteHistory(String liteProcId, String marshalledHistory, Map extraValues);

    public ClfyShowPageInfo[] getClfyShowPageInfo(EpiSessionId session_id, String process_id)
      throws InvalidSessionIdException, EpiSessionNotActiveException, BusProcNotFoundException;

   /**
    * Takes a testTag, as getFlatLiteProcess does.
    */
   public ClfyProcessInfo getClfyProcessInfo(EpiSessionId session_id, String process_id, String version, String testTag)
      throws InvalidSessionIdException, EpiSessionNotActiveException, BusProcNotFoundException;

   /**
    * Neither force operation declares checked exceptions.
    */
   public void forceRunStepInst(EpiSessionId session_id, String stepInstId,
         ForceRunStepInstInput input);

   public void forceFinishStepInst(EpiSessionId session_id, String stepInstId, ForceFinishStepInstInput input);

   public ServiceParamVo[] getServiceStepInstParameters(EpiSessionId session_id, String stepInstId);

   /**
    * Resets the alarms of one objid from an array of inputs, without declaring checked exceptions.
    */
   public void resetAlarmInsts(EpiSessionId session_id, String objid, AlarmInstResetInput[] input);
}
