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

/**
 * Remote business interface of the process manager. Almost every call takes an EpiSessionId and
 * can fail with InvalidSessionIdException or EpiSessionNotActiveException.
 */
public interface ProcMgr
{
  /**
   *
   * @param sessionId EpiSessionId
   * @param procId java.lang.String
   * @param procVersion java.lang.String
   * @param rootCreateInput RootCreateInput
   * @return RootCreateOutput
   * @throws java.rmi.RemoteException
   * @exception mellano.bpm.BpmOpFailedException
   */
  RootCreateOutput createRootProcInst(
    EpiSessionId sessionId,
    java.lang.String procId,
    java.lang.String procVersion,
    RootCreateInput rootCreateInput)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException,
      BpmOpFailedException;

  /**
   *
   * @param sessionId EpiSessionId
   * @param procObjId java.lang.String
   * @param rootCreateInput RootCreateInput
   * @return RootCreateOutput
   * @throws java.rmi.RemoteException
   * @exception mellano.bpm.BpmOpFailedException
   */
  RootCreateOutput createRootProcInst(
    EpiSessionId sessionId,
    java.lang.String procObjId,
    RootCreateInput rootCreateInput)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException,
      BpmOpFailedException;

  /**
   * Starts the given step instance and attempts to run it, passing it the given input parameters.
   * @param sessionId EpiSessionId
   * @param stepInstId java.lang.String
   * @param input StepInstStartAndRunInput
   * @return The output of the operation.
   * @throws java.rmi.RemoteException
   * @exception mellano.bpm.StepInstNotFoundException
   * @exception mellano.bpm.BpmOpFailedException
   */
  StepInstStartAndRunOutput startAndRunStepInst(
    EpiSessionId sessionId,
    java.lang.String stepInstId,
    StepInstStartAndRunInput input)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException,
      StepInstNotFoundException,
      BpmOpFailedException;

  /**
   * Attempts to run the given step instance again, passing it the given parameters.
   * @param sessionId EpiSessionId
   * @param stepInstId java.lang.String
   * @param input StepInstRerunInput
   * @return The output of the operation.
   * @throws java.rmi.RemoteException
   * @exception mellano.bpm.StepInstNotFoundException
   * @exception mellano.bpm.BpmOpFailedException
   */
  StepInstRerunOutput rerunStepInst(
    EpiSessionId sessionId,
    java.lang.String stepInstId,
    StepInstRerunInput input)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException,
      StepInstNotFoundException,
      BpmOpFailedException;

  /**
   *
   * @param sessionId EpiSessionId
   * @param stepInstId java.lang.String
   * @param out java.util.Map
   * @param input StepInstFinishAsyncInput
   * @throws java.rmi.RemoteException
   * @exception mellano.bpm.StepInstNotFoundException
   * @exception mellano.bpm.BpmOpFailedException
   * @return StepInstFinishAsyncOutput
   */
  StepInstFinishAsyncOutput finishAsyncStepInst(
    EpiSessionId sessionId,
    java.lang.String stepInstId,
    java.util.Map out,
    StepInstFinishAsyncInput input)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException,
      StepInstNotFoundException,
      BpmOpFailedException;
  
  /**
   *
   * @param sessionId EpiSessionId
   * @param stepInstId java.lang.String
   * @param input StepInstFinishInput
   * @return StepInstFinishOutput
   * @throws java.rmi.RemoteException
   * @exception mellano.bpm.StepInstNotFoundException
   * @exception mellano.bpm.BpmOpFailedException
   */
  StepInstFinishOutput finishStepInst(
    EpiSessionId sessionId,
    java.lang.String stepInstId,
    StepInstFinishInput input)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException,
      StepInstNotFoundException,
      BpmOpFailedException;

  /**
   *
   * @param sessionId EpiSessionId
   * @param stepInstId java.lang.String
   * @param input StepInstCancelInput
   * @throws java.rmi.RemoteException
   * @exception mellano.bpm.StepInstNotFoundException
   * @exception mellano.bpm.BpmOpFailedException
   */
  void cancelStepInst(
    EpiSessionId sessionId,
    java.lang.String stepInstId,
    StepInstCancelInput input)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException,
      StepInstNotFoundException,
      BpmOpFailedException;

  /**
   *
   * @param sessionId EpiSessionId
   * @param procFrontId java.lang.String
   * @param procVersion java.lang.String
   * @param testTag java.lang.String
   * @return ClfyProcessInfo
   * @throws java.rmi.RemoteException
   */
  ClfyProcessInfo getClfyProcessInfo(
    EpiSessionId sessionId,
    java.lang.String procFrontId,
    java.lang.String procVersion,
    java.lang.String testTag)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException;

  /**
   *
   * @param sessionId EpiSessionId
   * @param processObjid java.lang.String
   * @return ClfyShowPageInfo[]
   * @throws java.rmi.RemoteException
   */
  ClfyShowPageInfo[] getClfyShowPageInfo(
    EpiSessionId sessionId,
    java.lang.String processObjid)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException;

  /**
   *
   * @param faultId java.lang.String
   * @throws java.rmi.RemoteException
   */
  java.lang.String recoverFault(
    EpiSessionId sessionId,
    java.lang.String faultId,
    java.lang.String committer,
    java.lang.String committerThread,
    boolean isLocal)
    throws
      java.rmi.RemoteException,
      java.lang.Exception;

  /**
   *
   * @param sessionId EpiSessionId
   * @param procInstId String
   * @param input mellano.bpm.ejb.RootCancelInput
   * @throws java.rmi.RemoteException
   */
  void cancelRootProcInst(
    EpiSessionId sessionId,
    java.lang.String procInstId,
    RootCancelInput input)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException,
      BpmOpFailedException,
      RootProcInstManagementException;

  /**
   *
   * @param sessionId EpiSessionId
   * @param procInstId String
   * @param input mellano.bpm.ejb.RootCloseInput
   * @throws java.rmi.RemoteException
   */
  void closeRootProcInst(
    EpiSessionId sessionId,
    java.lang.String procInstId,
    RootCloseInput input)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException,
      BpmOpFailedException,
      RootProcInstManagementException;

  /**
   *
   * @param input
   * @throws java.rmi.RemoteException
   */
  void suspendRootProcInst(
    EpiSessionId sessionId,
    String procInstId,
    RootSuspendInput input)
    throws
      java.rmi.RemoteException,
      InvalidSessionIdException,
      EpiSessionNotActiveException,
      BpmOpFailedException,
      RootProcInstManagementException;

  /**
   *
   * @param procInstId String
   * @throws java.rmi.RemoteException
   */
  void resumeRootProcInst(EpiSessionId sessionId, String procInstId)
      throws
        java.rmi.RemoteException,
        InvalidSessionIdException,
        EpiSessionNotActiveException,
        BpmOpFailedException,
        RootProcInstManagementException;

  /**
   *
   * @param sessionId EpiSessionId
   * @param procId
   * @param procVersion String
   * @return boolean
   * @throws java.rmi.RemoteException
   */
  boolean isValidProcessId(EpiSessionId sessionId, String procId, String procVersion)
      throws
        java.rmi.RemoteException,
        InvalidSessionIdException,
        EpiSessionNotActiveException,
        BpmOpFailedException;

 	/**
   *
   * @param sessionId EpiSessionId
   * @param processObjId
   * @return boolean
   * @throws java.rmi.RemoteException
   */
  boolean isValidProcessObjid(EpiSessionId sessionId, String processObjId)
      throws
        java.rmi.RemoteException,
        InvalidSessionIdException,
        EpiSessionNotActiveException,
        BpmOpFailedException;

  /**
   *
   * @param sessionId EpiSessionId
   * @param procInstObjId String
   * @return boolean
   * @throws java.rmi.RemoteException
   */
  boolean isValidProcessInstObjid(EpiSessionId sessionId, String procInstObjId)
      throws
        java.rmi.RemoteException,
        InvalidSessionIdException,
        EpiSessionNotActiveException,
        BpmOpFailedException;

  /**
   *
   * @param sessionId EpiSessionId
   * @param stepInstObjId String
   * @return boolean
   * @throws java.rmi.RemoteException
   */
  boolean isValidStepInstObjid(EpiSessionId sessionId, String stepInstObjId)
      throws
        java.rmi.RemoteException,
        InvalidSessionIdException,
        EpiSessionNotActiveException,
        BpmOpFailedException;

  /**
   *
   * @param sessionId EpiSessionId
   * @param stepInstId String
   * @param input StepInstBackInput
   * @return StepInstBackOutput
   * @throws java.rmi.RemoteException
   */
  StepInstBackOutput back(EpiSessionId sessionId, String stepInstId, StepInstBackInput input)
      throws
        java.rmi.RemoteException,
        InvalidSessionIdException,
        EpiSessionNotActiveException,
        StepInstNotFoundException,
        BpmOpFailedException;

   /**
   *
   * @param userId String
   * @return EpiSessionId
   * @throws java.rmi.RemoteException
   * @throws EpiSessionException
   * @throws EpiSessionNotActiveException
   */
  public EpiSessionId createProcMgrSession(String userId)
      throws java.rmi.RemoteException, EpiSessionException,
        EpiSessionNotActiveException;
 
  /**
  *
  * @param userId String
  *  @param sessionId String
  * @return EpiSessionId
  * @throws java.rmi.RemoteException
  * @throws EpiSessionException
  * @throws EpiSessionNotActiveException
  */
 public EpiSessionId createNonExpiringProcMgrSession(String userId, String sessionId)
   throws java.rmi.RemoteException, EpiSessionException,
	EpiSessionNotActiveException;

  /**
   *
   * @param sessionId EpiSessionId
   * @throws java.rmi.RemoteException
   */
  void removeProcMgrSession(EpiSessionId sessionId)
      throws java.rmi.RemoteException, InvalidSessionIdException;

  /**
   *  A method for the management of a running BPM system. This can be used
   *  for any management function that needs to be performed.
   * @param cmd ServletExecutor
   * @return ServletExecutor
   * @throws java.rmi.RemoteException
   */
  ServletExecutor runMonitorCommand(ServletExecutor cmd)
      throws
        java.rmi.RemoteException,
        InvalidSessionIdException,
        EpiSessionNotActiveException;

  /**
   * Returns the version of the process.
   * @param sessionId EpiSessionId
   * @param procId String
   * @param procVersion String
   * @return String
   * @throws java.rmi.RemoteException
   */
  java.lang.String getProcessVersion(EpiSessionId sessionId, String procId, String procVersion)
      throws
        java.rmi.RemoteException,
        InvalidSessionIdException,
        EpiSessionNotActiveException;

  /**
   *
   * @param processName String
   * @param procVersion String
   * @param requireLatestVersion boolean
   * @param deployCount int
   * @param testTag String
   * @return FlatLiteProcess
   * @throws java.rmi.RemoteException
   */
  FlatLiteProcess getFlatLiteProcess(
    String processName,
    String procVersion,
    boolean requireLatestVersion,
    int deployCount,
    String testTag)
    throws java.rmi.RemoteException, BpmOpFailedException;

  /**
   *
   * @param queries DatabaseQuery[]
   * @return List
   * @throws java.rmi.RemoteException
   */
  java.util.List oneRowQuery(DatabaseQuery[] queries) throws java.rmi.RemoteException;

  /**
   *
   * @param liteProcId String
   * @param marshalledHistory String
   * @param extraValues Map
   * @return String
   * @throws java.rmi.RemoteException
   */
  java.lang.String saveLiteHistory(
    java.lang.String liteProcId,
    java.lang.String marshalledHistory,
    java.util.Map extraValues)
    throws java.rmi.RemoteException;

  /**
   *
   * @param procInstObjId String
   * @return String
   * @throws java.rmi.RemoteException
   */
  java.lang.String loadLiteHistory(java.lang.String procInstObjId)
          throws java.rmi.RemoteException;

  /**
   * Marks an asynchronous step instance as failed; the cause travels as a Throwable and must be
   * serializable over RMI.
   */
  void failAsyncStepInst( EpiSessionId sessionId,
                          String stepInstId,
                          Throwable error,
                          FailAsyncStepInstInput input
                        )
            throws java.rmi.RemoteException,
                   mellano.bpm.StepInstNotFoundException,
                   mellano.bpm.BpmOpFailedException,
                   EpiSessionNotActiveException,
                   InvalidSessionIdException;


  /**
   * Returns a value object for one step instance; throws StepInstNotFoundException when the id is
   * unknown.
   */
  StepInstVo getStepInstVo(EpiSessionId sessionId, String stepInstId)
      throws java.rmi.RemoteException,
             mellano.bpm.BpmOpFailedException,
             StepInstNotFoundException,
             InvalidSessionIdException,
             EpiSessionNotActiveException;
           
  /**
   * Finishes a step instance forcibly, following the options in the given input.
   */
  void forceFinishStepInst(EpiSessionId sessionId, String stepInstId, ForceFinishStepInstInput input)
       throws java.rmi.RemoteException,
            InvalidSessionIdException,
            EpiSessionNotActiveException,
            StepInstNotFoundException,
            BpmOpFailedException;
               
  /**
   * Runs a step instance forcibly; the input controls error ignoring, alarm resets and the fault
   * info id.
   */
  void forceRunStepInst(EpiSessionId sessionId, String stepInstId, ForceRunStepInstInput input)
       throws java.rmi.RemoteException,
            InvalidSessionIdException,
            EpiSessionNotActiveException,
            StepInstNotFoundException,
            BpmOpFailedException;

  /**
   * Returns the parameters of a service step instance as value objects.
   */
  ServiceParamVo[] getServiceStepInstParameters( EpiSessionId sessionId,
                                                 String stepInstId
                                                )
                                                         throws java.rmi.RemoteException,
                                                                InvalidSessionIdException,
                                                                EpiSessionNotActiveException,
                                                                StepInstNotFoundException,
                                                                BpmOpFailedException;
                                                                
  /**
   * Applies the given alarm resets to one step instance.
   */
  void resetAlarmInsts( EpiSessionId sessionId,
                        String stepInstId,
                        AlarmInstResetInput[] resetInputs
                      )
    throws java.rmi.RemoteException,
           InvalidSessionIdException,
           EpiSessionNotActiveException,
           StepInstNotFoundException,
           BpmOpFailedException;
}
