package mellano.bpm.monitor.valueobject;

import mellano.bpm.ExtraFaultInfo;
import mellano.bpm.FaultCause;
import mellano.bpm.FaultRecoverKind;
import mellano.bpm.FaultStatus;
import mellano.bpm.Filter;
import mellano.bpm.ProcInstManager;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepType;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.epi.util.DynamicLocalMsg;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * This class provides format details of fault.
 */

public class FaultInfoVo implements Serializable
{
  static final long serialVersionUID=1;

  /**
   * Localized message source shared by all instances; entry 15 is used as the placeholder text for
   * every value that cannot be determined.
   */
  static DynamicLocalMsg msg = Msg.def;

  private String m_FaultRootProcInstId;
  private String m_FaultObjid;
  private FaultCause m_FaultCause;
  private String m_FaultCode;
  private FaultRecoverKind m_FaultFixKind;
  private FaultStatus m_FaultStatus;
  private Date m_FaultTime;
  private String m_FaultMsg;
  private String m_StackTrace;
  private String m_PathToFault;
  private String m_stringRepresentingEpiTransaction;

  private String m_ResolverProcInstId;
  private String m_ResolverProcessName;

  private String m_FaultStepInstId;
  private String m_FaultStepName;
  private StepType m_FaultStepType;

  private String m_TriggerStepInstId;
  private String m_TriggerStepName;
  private StepType m_TriggerStepType;

  private StepInstStatus m_triggerStepInstStatus;

  private Map m_InParams;
  private String m_Committer;
  private String m_CommitterThread;
  /**
    * @Desc construct the class and initilaize all its members according the parameters 
    * @param faultRootProcInstId root process that have the fault step
    * @param faultObjid - the object id of the fault
    * @param faultCause  - the type (integer) of the fault
    * @param faultCode - the fault code
    * @param faultTime - the time that the fault happened
    * @param faultMsg - string of the fault message
    * @param extraFaultInfoStr - string of extra info of the fault
    * @param resolverProcInstId - the resolver procInst Id 
    * @param resolverProcInstName - the resolver process Name 
    * @param triggerStepInstId - trigger Step instrId
    * @param triggerStepInstName - trigger Step name
    * @param faultStepInstId - Fault step Id
    * @param faultStepInstName - Fault step name
    * @exception java.lang.Exception
    * @RelatedScenario This ctor also calls to access IC (ProcInstManager) and calls to ProcessMonitorImpl
    */   
  public FaultInfoVo(String faultRootProcInstId,String faultObjid,
                     int faultCause,String faultCode,int faultStatus,
                     Date faultTime,String faultMsg,String extraFaultInfoStr,
                     String resolverProcInstId,String resolverProcInstName,
                     String triggerStepInstId,String triggerStepInstName,
                     String faultStepInstId,String faultStepInstName
                     ) throws Exception
  {
    // Keeps the older signature working; the trigger step status is left null.
    this(faultRootProcInstId,faultObjid,
                     faultCause,faultCode,faultStatus,faultTime,faultMsg,extraFaultInfoStr,
                     resolverProcInstId, resolverProcInstName,
                     triggerStepInstId, triggerStepInstName,
                     faultStepInstId, faultStepInstName, null);
  } 

  /**
   * Full constructor; the shorter overload delegates here with a null trigger step status. Every
   * name and type is resolved eagerly, so building one value object may issue several lookups
   * through the process instance manager and any of them can throw.
   */
  public FaultInfoVo(String faultRootProcInstId,String faultObjid,
                     int faultCause,String faultCode,int faultStatus,
                     Date faultTime,String faultMsg,String extraFaultInfoStr,
                     String resolverProcInstId,String resolverProcInstName,
                     String triggerStepInstId,String triggerStepInstName,
                     String faultStepInstId,String faultStepInstName, 
                     StepInstStatus triggerStepInstStatus
                     ) throws Exception
  {
   ProcInstManager procInstMgr=ProcInstManagerFactory.get();
   // Everything taken from the extra info string (recover kind, committer, thread, input
   // parameters, stack trace, fault path, transaction text) comes from this one parsed object, so
   // it must be loaded before any of those fields are set.
   ExtraFaultInfo extraInfo = Filter.loadExtraFaultInfo(extraFaultInfoStr, faultObjid);

    m_FaultRootProcInstId = faultRootProcInstId;
    m_FaultObjid          = faultObjid;
    m_FaultFixKind        = extraInfo.getFaultRecoverKind();

    m_Committer        = extraInfo.getCommitter();
    m_CommitterThread  = extraInfo.getCommitterThreadLabel();
    m_InParams   = extraInfo.getInParams();


    m_FaultCause          = FaultCause.valueOf(faultCause);
    m_FaultCode           = faultCode;
    m_FaultStatus         = FaultStatus.valueOf(faultStatus);
    m_FaultTime           = faultTime;
    m_FaultMsg            = faultMsg;
    m_StackTrace          = extraInfo.getStackTraceStr();
    // A missing fault path is shown as the shared placeholder message 15 rather than null;
    // otherwise the path is rendered from depth 0 into a buffer that starts at 100 characters and
    // grows as needed.
    m_PathToFault         = ((extraInfo.getPathToFault()==null) ? msg.get(15) : ExtraFaultInfo.appendFaultPathToBuf(extraInfo.getPathToFault(),0,new StringBuffer(100)).toString());
    // Same rule as the fault path: a null transaction string becomes the placeholder message
    // rather than staying null.
    m_stringRepresentingEpiTransaction = (extraInfo .getStringRepresentingEpiTransaction()==null) ? msg.get(15) : extraInfo .getStringRepresentingEpiTransaction();

    m_ResolverProcInstId  = resolverProcInstId;
    // A null resolver id skips the lookup and uses the placeholder message. A non-null id is
    // looked up as a live process instance, so an id that cannot be resolved fails the whole
    // constructor.
    m_ResolverProcessName = (resolverProcInstId==null? msg.get(15) : procInstMgr.getProcInst(resolverProcInstId).getBusProc().getName());
    // The looked-up or placeholder name is then passed together with the caller-supplied name, and
    // the helper decides which one is displayed; the lookup above runs even when a caller name is
    // given.
    m_ResolverProcessName = ProcessMonitorImpl.getObjectName(resolverProcInstName,m_ResolverProcessName);

    m_TriggerStepInstId     = triggerStepInstId;
    // Name and type are read through two separate step instance lookups on the same id; both
    // branches must keep the same null test so that name and type stay consistent.
    m_TriggerStepName       = (m_TriggerStepInstId==null? msg.get(15) : procInstMgr.getStepInst(triggerStepInstId).getStep().getName());
    m_TriggerStepName       = ProcessMonitorImpl.getObjectName(triggerStepInstName,m_TriggerStepName);
    // With no trigger step the type stays null, while the name holds the placeholder text, so
    // callers must test the type for null.
    m_TriggerStepType       = (m_TriggerStepInstId==null? null : procInstMgr.getStepInst(triggerStepInstId).getStep().getType());

    m_FaultStepInstId     = faultStepInstId;
    m_FaultStepName       = (m_FaultStepInstId==null? msg.get(15) : procInstMgr.getStepInst(faultStepInstId).getStep().getName());
    m_FaultStepName       = ProcessMonitorImpl.getObjectName(faultStepInstName,m_FaultStepName);
    // Same rule as the trigger step: a null fault step id leaves the type null and the name set to
    // the placeholder.
    m_FaultStepType       = (m_FaultStepInstId==null? null : procInstMgr.getStepInst(faultStepInstId).getStep().getType());

    // Taken as given, with no lookup; the shorter constructor always passes null here.
    m_triggerStepInstStatus = triggerStepInstStatus;
   
  }

  /**
    * @Desc Gets the faulted process instance root id.
    * @return Returns the process instance root id. */
  public String getFaultRootProcInstId()        {return m_FaultRootProcInstId;}

 /**
    * @Desc Get the object id of the fault.
    * @return Returns the object id of the fault. */
  public String getFaultObjid()               { return m_FaultObjid; }

 /**
    * @Desc Get the cause of the fault.
    * @return Returns the cause of the fault. */
  public FaultCause getFaultCause()          { return m_FaultCause; }

 /**
    * @Desc Get the string that represents the Fault code.
    * @return Returns the string that represents the Fault code. */
  public String getFaultCode()               { return m_FaultCode; }

 /**
    * @Desc Get the Kind of Fault Fix.
    * @return Returns the Kind of Fault Fix. */
  public FaultRecoverKind getFaultFixKind()           { return m_FaultFixKind; }

 /**
    * @Desc Get the Fault Status.
    * @return Returns the Fault Status. */
  public FaultStatus getFaultStatus()           { return m_FaultStatus; }

 /**
    * @Desc Get the Fault Time.
    * @return Returns the Fault Time. */
  public Date getFaultTime()             { return m_FaultTime; }

 /**
    * @Desc Get the Fault Message.
    * @return Returns the Fault Message. */
  public String getFaultMsg()               { return m_FaultMsg; }

 /**
    * @Desc Get the Stack Trace of the fault.
    * @return Returns the Stack Trace. */
  public String getStackTrace()               { return m_StackTrace; }

 /**
    * @Desc Get the Path involved with the fault.
    * @return Returns the Path involved with the fault. */
  public String getPathToFault()               { return m_PathToFault; }

 /**
    * @Desc Get the String representation of the Epi Transaction.
    * @return Returns the String representation of Epi Transaction. */
  public String getStringRepresentingEpiTransaction()               { return m_stringRepresentingEpiTransaction; }

 /**
    * @Desc Get the resolving process instance id of the fault.
    * @return Returns the resolving process instance id. */
  public String getResolverProcInstId()               { return m_ResolverProcInstId; }

 /**
    * @Desc Get the displayed name of the Resolving process.
    * @return Returns the displayed name of the Resolving process name. */
  public String getResolverProcessName()               { return m_ResolverProcessName; }

 /**
    * @Desc Get the instance id of the fault step.
    * @return Returns the id of fault step. */
  public String getFaultStepInstId()               { return m_FaultStepInstId; }

 /**
    * @Desc Get the fault step instance name.
    * @return Returns the name of the fault step. */
  public String getFaultStepName()               { return m_FaultStepName;}

  /**
    * @Desc Get the step type of the faulted step.
    * @return Returns step type of the faulted step . */
  public StepType getFaultStepType()               { return this.m_FaultStepType; }

 /**
    * @Desc Get the id of the failing trigger step.
    * @return Returns the id of the failing trigger step. */
  public String getTriggerStepInstId()               { return m_TriggerStepInstId; }

 /**
    * @Desc Get the name of the failing trigger step.
    * @return Returns the name of the failing trigger step. */
  public String getTriggerStepName()               { return m_TriggerStepName; }

  /**
    * @Desc Get the step type of the trigger step.
    * @return Returns step type of the trigger step . */
  public StepType getTriggerStepType()               { return this.m_TriggerStepType; }

  /**
    * @Desc Get the step inst status of the trigger step.
    * @return Returns step inst status of the trigger step . */
  public StepInstStatus getTriggerStepInstStatus()   { return this.m_triggerStepInstStatus; } 

  /**
    * @Desc Get the true committer (if different from the real user
    *       because of reflective invocation, etc).
    * @return Returns the committer's user name. */
  public String getCommitter() {
    return m_Committer;
   }

  /**
    * @Desc gets the thread under which the committer committed
    *       (in case of a thread group it may be more than one
    *       thread
    * @return returns the committers thread name. */
   public String getCommitterThread() {
   return m_CommitterThread;
   }
     
 /**
    * @Desc Get the Process Instance Input parameters.
    * @return Returns the Process Instance input parameters. */
  public Map getInParams() { return m_InParams; }

}
