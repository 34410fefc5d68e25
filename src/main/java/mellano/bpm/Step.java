/*
 * Step holds the definition of one business process step and turns it into runtime instances. It
 * keeps the step's flows, its alarms, how it is invoked (start function, method, service or remote
 * call, show page), wait and forecast settings, and behaviour flags. instantiate creates a
 * StepInst, creates the alarms this step triggers, and then lets instantiateIntern record an end
 * step on each enclosing process instance. endData must run once the definition is loaded: it
 * builds the inflow mask, orders and ranks the outflows, and forces a few flags. The overdue
 * values come from the first triggered alarm that is not a BusProcAlarm.
 */
package mellano.bpm;

import mellano.bpm.lite.DatabaseReadInfo;
import mellano.bpm.lite.LiteStepInfo;
import mellano.bpm.lite.LiteStepVo;
import mellano.bpm.lite.PromptInfo;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LongBits;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Business process step.
 */
public class Step extends BusProcElem implements HasId, LiteStepInfo
{
    private static final Log log = LogManagerFactory.get().find(Step.class);

    /**
     * Orders outflows by their if/else group number, then by their rank
     * within the group.
     * <br>
     * Note: This is used only for steps that have an outflow with a group number.
     */
    private static final Comparator outFlowComparator = new OutFlowComparator();
    /**
     * Starts false; setShowpage with a non-null page and endData for cancel steps switch it to
     * true.
     */
    private boolean allowsAsyncReturn = false;
    /**
     * The flow and alarm arrays start as shared empty arrays rather than null, so loops over them
     * work before any setter runs.
     */
    private Flow[] outFlows = Flow.emptyFlowArrayCN;
    private Flow[] inFlows = Flow.emptyFlowArrayCN;
    private Alarm[] alarmsTriggeredByMe = Alarm.emptyAlarmArrayCN;
    private Alarm[] alarmsTargetingMe = Alarm.emptyAlarmArrayCN;
    private String startFunc;
    private String invokingExpression;
    private String precondExpr;
    static final Step[] emptyStepArray = new Step[0];
    private TimeStartType waitStartType;
    private String waitDuration;
    /**
     * Recomputed on every setWaitDuration; while it is false, getWaitDuration throws instead of
     * returning the raw value.
     */
    private boolean isConstantWaitDuration = true;
    private BusinessProcess parentProcess;
    private PromptInfo promptInfo;
    private DatabaseReadInfo databaseReadInfo;
    private ShowPage showpage;
    private String showpageName;
    private RemoteProcessCall remoteProcessCall;
    private ServiceCall serviceCall;
    private MethodCall methodCall;
    /**
     * There is no setter; setMethodCall derives this from the method call's input map.
     */
    private String[] startArgs = ArrayUtil.emptyStringArrayCN;
    private  DependentField[] DependentFields = DependentField.emptyDependentArrayCN;
    private ActivationField[] ActivationFields = ActivationField.emptyActivationArrayCN;
    private DataAssignment[] DataAssignments = DataAssignment.emptyDataArrayCN;
    private boolean reforecast;
    private boolean isMerge;
    private boolean hasInFlowOr;
    private boolean diverge;
    private boolean milestone;
    private boolean rerunnable;
    /**
     * isCheckpoint reports this same flag.
     */
    private boolean commitBeforeSuccessorRuns = false;
    /**
     * isCommitBeforeRun overwrites this with true whenever the step is not rerunnable.
     */
    private boolean commitBeforeRun;
    private boolean foreground;
    private String forecastDuration;
    private boolean forecastInElapsedTime;
    private StepType type;
    private int retryMax;
    private String retryDelay;
    private boolean evaluatingPrecondAtStart;
    /**
     * endData can force this to true when the lock policy requires it.
     */
    private boolean isVolatile;
    /**
     * Set only in endData, from the number of inflows; it is zero until then.
     */
    private long inflowMask;
    private StepReference stepReference;
    private boolean useWorkManager=false;
    private boolean detached;
    private int rankInDiagram;
    private boolean m_DoRollbackOnStepImplFault = false;
    private boolean m_RunInJ2eeTxn = false;
    /**
     * setStepCategoryItems turns null into the empty array, so this field is never null.
     */
    private StepCategoryItem[] m_stepCategoryItems = StepCategoryItem.EMPTY_ARRAY;
   
    public boolean isRunInJ2eeTxn() {
		return m_RunInJ2eeTxn;
	}

	public void setRunInJ2eeTxn(boolean runInJ2eeTxn) {
		m_RunInJ2eeTxn = runInJ2eeTxn;
	}

	public boolean isDoRollbackOnStepImplFault()
    {
        return m_DoRollbackOnStepImplFault;
    }

    public void setDoRollbackOnStepImplFault(boolean doRollbackOnFault)
    {
        m_DoRollbackOnStepImplFault = doRollbackOnFault;
    }

    /**
     * The obsolete-method check runs only when assertions are enabled. checkObsoleteBpa always
     * returns true, so the assertion itself never fails.
     */
    public Step() 
    { assert checkObsoleteBpa() : "should not fail";
    }// constructor

    private boolean checkObsoleteBpa()
    {
        // Passes the runtime subclass, this base class and one entry that pairs the obsolete
        // getEvalPrecondBeforeStarting with its replacement isEvaluatingPrecondAtStart, both
        // taking no parameters.
        ConfigCls.checkForObsoleteBpaSubclass(getClass(),Step.class,
            new ConfigCls.ObsoleteMethodInfo[]{
            new ConfigCls.ObsoleteMethodInfo(Msg.def.get(559, getClass().getName(),
               "getEvalPrecondBeforeStarting", "isEvaluatingPrecondAtStart"), "isEvaluatingPrecondAtStart",
               new Class[0], "getEvalPrecondBeforeStarting", new Class[0])
            });
        // Returns true so the check can sit inside an assert statement.
        return true;
    }

    /* package private */
    void instantiateAlarmsTriggeredByMe(ProcInst parentProcInst, StepInst stepInst, 
        boolean stepInstIsBegin, CreateInfo ci) throws DataManagerException
    {
        // Works in one of two modes, chosen by ci.dynamicInstantiation. Dynamic mode creates,
        // binds and initializes alarm instances at once. Otherwise the instances are only queued
        // in ci for later processing.
        Alarm[] alarms = getAlarmsTriggeredByMe();
        int numA = alarms.length;
        for(int a=0; a<numA; ++a)
        {
            Alarm alarm = alarms[a];
            if(ci.dynamicInstantiation)
            {
                // && binds tighter than ||, so an alarm is created when its trigger step is not a
                // SubprocessStep and iterates, or when its begin/end trigger matches
                // stepInstIsBegin. Example: a begin-triggered alarm called with stepInstIsBegin
                // false, from a non-iterating trigger step, is skipped.
                if(!(alarm.getTriggerStep() instanceof SubprocessStep) &&
                    alarm.getTriggerStep().getIterType() != IterationType.noneCN
                    || alarm.isTriggerAtBegin() == stepInstIsBegin)
                {
                    // The new instance is attached to the triggering step instance before init
                    // runs.
                    AlarmInst alarmInst = AlarmInst.create(alarm, parentProcInst);
                    alarmInst.addAlarmInstToTrigger(stepInst);
                    alarmInst.init();
                }
            }

            else
            {
                // In non-dynamic mode stepInstIsBegin is ignored and every alarm is queued. The
                // instance and its parent process instance are appended to two lists at the same
                // index, so the lists stay parallel.
                AlarmInst alarmInst = AlarmInst.create(alarm, parentProcInst);
                ci.alarmInsts.add(alarmInst);
                ci.alarmInstParentProcInsts.add(parentProcInst);
            }
        }
    }
    /**
     * Instantiates this step in the context of the given parent process
     * instance.
     *
     * @throws DataManagerException 
     * @throws BusProcNotFoundException 
     *
     * @param parentProcInst when this step is instantiated it needs a parent context
     * @param createInfo the creation state used during instantiation.
     */
    /* package private */
    StepInst instantiate(ProcInst parentProcInst, CreateInfo createInfo) 
      throws DataManagerException, BpmOpFailedException, BusProcNotFoundException
    {
        // Order matters: the step instance must exist before its begin alarms (stepInstIsBegin
        // true) can target it, and before end handling in instantiateIntern.
        StepInst retval = 
           StepInst.create(this, parentProcInst, createInfo);
        instantiateAlarmsTriggeredByMe(parentProcInst, retval, 
            true, createInfo);
        // Only non-dynamic instantiation pushes the new instance onto createInfo.nextStack;
        // dynamic instantiation leaves the stack untouched.
        if(!createInfo.dynamicInstantiation)
        {
            createInfo.nextStack.push(retval);
        }
        instantiateIntern(retval, parentProcInst, createInfo);
        return retval;
    }

    /* package private */
    void instantiateIntern(StepInst newStepInst, 
        ProcInst parentProcInst, CreateInfo createInfo) throws DataManagerException
    {
        // Only end steps need extra work. For every other step the method does nothing.
        if(isEndStep())
        {
            //if you have a dynamic subprocess in a dynamic subprocess
            //the outer dynamic subprocess could instantiate the end step
            //before the inner dynamic subprocess, which should be undetermined
            //losing next steps for that inner subprocess
            ProcInst ancProcInst = parentProcInst;
            SubprocessStep subprocStep;
            boolean hasDynamicChild = false;
            // Walks outward through the enclosing process instances while each one is a
            // non-iterating subprocess whose subprocess step is itself an end step. Example: end
            // step E of process B, where B runs through step S of process A, S is A's end step,
            // and A has no subprocess step: both B and A get E as their end step instance, and the
            // loop stops at A.
            for(;;)
            {
                // Every process instance reached, including the first, records the new instance as
                // its end step instance.
                ancProcInst.setEndStepInst(newStepInst);
                subprocStep = ancProcInst.getSubprocessStep();
                if(subprocStep == null)
                    break;
                // An iterating subprocess stops the walk, so the end step is not pushed past it.
                if(subprocStep.getIterType() != IterationType.noneCN)
                    break;
                // Remembers whether any process instance crossed on the way up was instantiated
                // dynamically.
                hasDynamicChild |= ancProcInst.isDynamicInstantiation();
                ancProcInst = ancProcInst.getParentProcInst();
                // In dynamic mode the enclosing subprocess step's alarms are created now, against
                // the outer process instance, with stepInstIsBegin false.
                if(createInfo.dynamicInstantiation)
                {
                    subprocStep.instantiateAlarmsTriggeredByMe(ancProcInst, 
                        newStepInst, false, createInfo);
                }
                if(!subprocStep.isEndStep())
                    break;
            }//for
            // Applies when a dynamic process instance was crossed but the last one reached is not
            // dynamic. The simple-next attribute is then marked undetermined, and each current
            // simple next gets this instance added back as a previous step.
            if(hasDynamicChild && !ancProcInst.isDynamicInstantiation())
            {
                newStepInst.setUndetermined(StepInst.nextSimpleAtrCN);
                List nextStepInsts = newStepInst.getSimpleNexts();
                int n = nextStepInsts.size();
                for(int i=0; i<n; ++i)
                {
                    StepInst nextStepInst = (StepInst)nextStepInsts.get(i);
                    nextStepInst.addPrevs(newStepInst);
                }
            }
            return;
        }
     }

    /**
     * If true, allow step to return asynchronously to the external system.
     * Default Value: <b>false.</b>
     */
    public boolean getAllowsAsyncReturn()
    {
        return allowsAsyncReturn;
    }


    public void setAllowsAsyncReturn(boolean allowsAsyncReturn)
    {
        this.allowsAsyncReturn = allowsAsyncReturn;
    }

    /**
     * Throws EpiIllegalStateException with message 532 when the stored duration is not constant.
     * Callers should check isConstantWaitDuration first; hasWaitDuration never throws.
     */
    public String getWaitDuration()
    {
        if(!isConstantWaitDuration)
        {
            String msg = Msg.def.get(532, toString(), waitDuration);
            throw new EpiIllegalStateException(msg);
        }
        return waitDuration;
    }

    public boolean isConstantWaitDuration()
    {
        return isConstantWaitDuration;
    }

    public boolean hasWaitDuration()
    {
        return waitDuration != null;
    }

    public void setWaitDuration(String waitDuration)
    {
        this.waitDuration = waitDuration;
        // Whether the duration counts as constant is decided by TimeCalculatorCls on each set; the
        // earlier result is not kept.
        isConstantWaitDuration = TimeCalculatorCls.isConstantDuration(waitDuration);
    }


    public TimeStartType getWaitStartType()
    {
        return waitStartType;
    }

    public void setWaitStartType(TimeStartType waitStartType)
    {
        this.waitStartType = waitStartType;
    }

    /**
     * Returns the first triggered alarm in array order that is not a BusProcAlarm, or null when
     * there is none. The three overdue getters below depend on it.
     */
    private Alarm getStepAlarm()
    {
        Alarm alarm;
        Alarm[] alarms = getAlarmsTriggeredByMe();
        int numA = alarms.length;
        for(int iA=0; iA<numA; ++iA)
        {
            alarm = alarms[iA];
            // business process alarms are not step alarms
            if(!(alarm instanceof BusProcAlarm))
            {
                return alarm;
            }
        }
        return null;
    }

    /**
     * With no step alarm the overdue getters return TimeUnitType.noneCN, null and 0 respectively.
     */
    @Override
    public TimeUnitType getOverdueUnitType()
    {
        Alarm alarm = getStepAlarm();
        if(alarm != null)
            return alarm.getTimeUnitType();
        return TimeUnitType.noneCN;
    }

    @Override
    public AlarmTriggerOccurrence getOverdueStartType()
    {
        Alarm alarm = getStepAlarm();
        if(alarm != null)
            return alarm.getTriggerOccurrence();
        return null;
    }

    @Override
    public long getOverdueTime()
    {
        Alarm alarm = getStepAlarm();
        if(alarm != null)
            return alarm.getDueTime();
        return 0;
    }

    /**
     * Outgoing flows.
     */
    public Flow[] getOutFlows()
    {
        return outFlows;
    }


    public void setOutFlows(Flow[] outFlows)
    {
        this.outFlows = outFlows;
    }


    /**
     * Incoming flows.
     */
    public  Flow[] getInFlows()
    {
        return inFlows;
    }

    public void setInFlows(Flow[] inFlows)
    {
        this.inFlows = inFlows;
    }

    public Alarm[] getAlarmsTargetingMe()
    {
        return alarmsTargetingMe;
    }

    public void setAlarmsTargetingMe(Alarm[] alarmsTargetingMe)
    {
        this.alarmsTargetingMe = alarmsTargetingMe;
    }

    public Alarm[] getAlarmsTriggeredByMe()
    {
        return alarmsTriggeredByMe;
    }

    public void setAlarmsTriggeredByMe(Alarm[] alarmsTriggeredByMe)
    {
        this.alarmsTriggeredByMe = alarmsTriggeredByMe;
    }


    /**
     * Function started by this step; empty for no-op steps.
     */
    public String getStartFunc()
    {
        // Noop steps always report an empty start function, whatever value was stored.
        if(type == StepType.noopCN)
        {
            return "";
        }
       return startFunc;
    }

    public void setStartFunc(String startFunc)
    {
        this.startFunc = startFunc;
    }


    /** Java method start parameters.
     * 
     */
    public String[] getStartArgs()
    {
        // Returns the internal array itself, not a copy.
        return startArgs;
    }

    
   
    public String getInvokingExpression()
    {
        return invokingExpression;
    }


    public void setInvokingExpression(String invokingExpression)
    {
        this.invokingExpression = invokingExpression;
    }


    /**
     * An expression evaluated at runtime that must be true before the step
     * can be started.
     */
    public String getPreconditionExpr()
    {
       return precondExpr;
    }


    public void setPreconditionExpr(String precondExpr)
    {
       this.precondExpr = precondExpr;
    }


    /**
     * Obsolete form of {@link #isEvaluatingPrecondAtStart()}.
     */
    public boolean getEvalPrecondBeforeStarting()
    {
       // Reads the same field as isEvaluatingPrecondAtStart; setEvaluatingPrecondAtStart changes
       // both.
       return evaluatingPrecondAtStart;
    }


    /**
     * Business process that this step is part of.
     *
     */
    public BusinessProcess getParentProcess()
    {		
        return parentProcess;
    }
    
    public void setParentProcess(BusinessProcess businessProcess)
    {
        parentProcess = businessProcess;
    }

    @Override
    public PromptInfo  getPromptInfo()
    {
        return promptInfo;
    }


    public void setPromptInfo(PromptInfo promptInfo_)
    {
        this.promptInfo = promptInfo_;
    }


    @Override
    public DatabaseReadInfo getDatabaseReadInfo()
    {
        return databaseReadInfo;
    }


    public void setDatabaseReadInfo(DatabaseReadInfo databaseReadInfo_)
    {
        this.databaseReadInfo = databaseReadInfo_;
    }

    /**
     * JSP page that will be displayed to interact with the user.
     * Setting a page allows the step to return asynchronously.
     */
    public ShowPage getShowpage()
    {
       return showpage;
    }

    /**
     * A non-null page switches on async return. Passing null clears the page but leaves
     * allowsAsyncReturn as it was.
     */
    public void setShowpage(ShowPage showPage)
    {
       this.showpage = showPage;
       if(showPage != null)
       {
          this.allowsAsyncReturn = true;
       }
    }

    /**
    * Jsp name. Transient field for partial parsing
    **/
    public String getShowpageName()
    {
       return showpageName;
    }

    public void setShowpageName(String showPageName)
    {
       this.showpageName = showPageName;
    }


    /**
     * The stored call is returned only for remote-process steps. For any other type the result is
     * null even when a value was set.
     */
    public RemoteProcessCall getRemoteProcessCall()
    {
       if(getType() == StepType.remoteProcessCN)
          return remoteProcessCall;
       return null;
    }

    public void setRemoteProcessCall(RemoteProcessCall newval)
    {
       this.remoteProcessCall = newval;
    }

    public ServiceCall getServiceCall()
    {
       return serviceCall;
    }

    public void setServiceCall(ServiceCall serviceCall)
    {
       this.serviceCall = serviceCall;
    }
    

    /**
     * Only valid for service steps: any other type throws EpiIllegalStateException with message
     * 629, naming the expected and actual types. Otherwise the count is delegated to the service
     * call.
     */
    public int getNumMappedAsyncOutputs(Map asyncOutputs)
    {
        if(type != StepType.serviceCN)
        {
            String m = Msg.def.get(629, this.toString(), String.valueOf(StepType.serviceCN), 
                String.valueOf(this.type));
            throw new EpiIllegalStateException(m);        
        }
        return serviceCall.getNumMappedAsyncOutputs(asyncOutputs);
    }

    public MethodCall getMethodCall()
    {
       return methodCall;
    }

    /**
     * startArgs is reset to empty first, so a null method call or a null input map leaves no stale
     * arguments behind.
     */
    public void setMethodCall(MethodCall methodCall)
    {
       this.methodCall = methodCall;

       startArgs = ArrayUtil.emptyStringArrayCN;
       if(this.methodCall != null)
       {
          ContextMapping[] inputMap = this.methodCall.getInputMap();

          if (inputMap != null)
          {
             String[] args = new String[inputMap.length];

             for (int i=0; i < inputMap.length; i++)
             {
                // JavaStart args are all write context mappings
                WriteContextMapping ctxMapping =
                        (WriteContextMapping) inputMap[i];
                String encodedExpr = ctxMapping.getExpr();
                // Strips the two-character delimiters. Example: "<%a+b%>" has length 7, so
                // endTagIndex is 5 and the argument becomes substring(2, 5), which is "a+b".
                // Expressions without the leading "<%" are kept as they are.
                if(encodedExpr.startsWith("<%"))
                {
                    int endTagIndex = encodedExpr.length() - 2;
                    // Checked only with assertions enabled. Without them, an expression that
                    // starts with "<%" still loses its last two characters.
                    assert "%>".equals(
                            encodedExpr.substring(endTagIndex)
                      ) :  "Java-encoded expression does not end with the required tag";
                    args[i] = encodedExpr.substring(
                        2, endTagIndex);
                }
                else
                    args[i] = encodedExpr;
             }
             this.startArgs = args;
          } // inputMap is not null
       } // methodCall is not null
    }

/**
 * True only for Java steps that have a non-null start function, a method call and an output map
 * with at least one entry.
 */
public boolean hasMethodCallReturnValue()
{
    if( getType() != StepType.javaCN || getStartFunc() == null ||
      methodCall == null)
        return false;
    ContextMapping[]  outMap = methodCall.getOutputMap();
    if ( outMap == null || outMap.length <= 0)
        return false;
    return true;
}

    /**
     * Adds the dependent and activation field counts, with a null array counting as zero. Example:
     * 2 dependent fields and 3 activation fields give 5.
     */
    public int getPendingCount()
    {
        int count = 0;
        if ( getDependentFields() != null )
            count = getDependentFields().length;
        if ( getActivationFields() != null )
            count += getActivationFields().length;
        return count;
    }

    public  DependentField[] getDependentFields()
    {
        return DependentFields;
    }

    public void setDependentFields(DependentField[] dependentFields)
    {
        DependentFields = dependentFields;
    }

    public ActivationField[] getActivationFields()
    {
        return ActivationFields;
    }

    public void setActivationFields(ActivationField[] activationFields)
    {
        ActivationFields = activationFields;
    }

    public DataAssignment[] getDataAssignments()
    {
        return DataAssignments;
    }

    public void setDataAssignments(DataAssignment[] dataAssignments)
    {
        DataAssignments = dataAssignments;
    }


    public boolean isReforecast()
    {
        return reforecast;
    }

    public void setReforecast(boolean reforecast)
    {
        this.reforecast = reforecast;
    }

    public boolean isMerge()
    {
        return isMerge;
    }

    public void setMerge(boolean isMerge)
    {
        this.isMerge = isMerge;
    }//method

    public boolean isDetached()
    {
        return detached;
    }

    public void setDetached(boolean detached)
    {
        this.detached = detached;
    }//method

    public boolean isHasInFlowOr()
    {
        return hasInFlowOr;
    }

    public void setHasInFlowOr(boolean hasInFlowOr)
    {
        this.hasInFlowOr = hasInFlowOr;
    }


    public boolean isDiverge()
    {
        return diverge;
    }

    public void setDiverge(boolean diverge)
    {
        this.diverge = diverge;
    }

    public boolean isMilestone()
    {
        return milestone;
    }

    public void setMilestone(boolean milestone)
    {
        this.milestone = milestone;
    }

    public boolean isRerunnable()
    {
        return rerunnable;
    }

    public void setRerunnable(boolean rerunnable)
    {
        this.rerunnable = rerunnable;
    }

    /**
     * A non-rerunnable step stores true into commitBeforeRun. The value stays true even if
     * setRerunnable(true) is called later, until setCommitBeforeRun changes it.
     */
    public boolean isCommitBeforeRun()
    {
        if(!isRerunnable())
        {
           commitBeforeRun = true;
        }
        return commitBeforeRun;
    }

    public void setCommitBeforeRun(boolean commitBeforeRun)
    {
        this.commitBeforeRun = commitBeforeRun;
    }

    public boolean isCommitBeforeSuccessorRuns()
    {
        return commitBeforeSuccessorRuns;
    }

    public void setCommitBeforeSuccessorRuns(boolean commitBeforeSuccessorRuns)
    {
        this.commitBeforeSuccessorRuns = commitBeforeSuccessorRuns;
    }

    /**
     * Same value as isCommitBeforeSuccessorRuns.
     */
    public boolean isCheckpoint()
    {

        return isCommitBeforeSuccessorRuns();
    }


    public boolean isForeground()
    {
        return foreground;
    }


    public void setForeground(boolean newval)
    {
        this.foreground = newval;
    }


    public String getForecastDuration()
    {
        return forecastDuration;
    }

    public void setForecastDuration(String forecastDuration)
    {
        this.forecastDuration = forecastDuration;
    }

    public boolean isForecastInElapsedTime()
    {
        return forecastInElapsedTime;
    }

    public void setForecastInElapsedTime(boolean newval)
    {
        this.forecastInElapsedTime = newval;
    }

    @Override
    public StepType getType()
    {
        return type;
    }

    public void setType(StepType type)
    {
        this.type = type;
    }


    public int getRetryMax()
    {
        return retryMax;
    }

    public void setRetryMax(int retryMax)
    {
        this.retryMax = retryMax;
    }

    public String getRetryDelay()
    {
        return retryDelay;
    }

    public void setRetryDelay(String retryDelay)
    {
        this.retryDelay = retryDelay;
    }

    public boolean isEvaluatingPrecondAtStart()
    {
        return evaluatingPrecondAtStart;
    }

    public void setEvaluatingPrecondAtStart(boolean evaluatingPrecondAtStart)
    {
        this.evaluatingPrecondAtStart = evaluatingPrecondAtStart;
    }


    public boolean isVolatile()
    {
        return isVolatile;
    }

    public void setVolatile(boolean isVolatile)
    {
        this.isVolatile = isVolatile;
    }

    /**
     * Meaningful only after endData has computed the mask from the inflow count.
     */
    public long getInFlowMask()
    {
        return inflowMask;
    }
    
    /**
     * Requires BPA compatibility before anything else. Steps measured in elapsed time return null;
     * all others use the parent process's calendar.
     */
    @Override
    public BizCalendar getCalendar() 
    {
        ConfigCls.requireBpaCompatibility();
        if(getTimeType() == TimeType.elapsedCN)
            return null;
        return getParentProcess().getCalendar();
    }

    /**
     * Linear scan that compares categories by reference and returns the first match, or null when
     * no item has that category.
     */
    @Override
    public StepCategoryItem getCategoryItem(StepCategory cat) {
		for (int i=0;i< m_stepCategoryItems.length;i++) {
			if (m_stepCategoryItems[i].getCategory() == cat) {
				return m_stepCategoryItems[i];
			}
		}
		return null;
	}
    
    @Override
    public StepCategoryItem[] getAllCategoryItems() {
    		// Goes through getStepCategoryItems, so callers get a copy of the array.
    		return getStepCategoryItems();
    }
    
    /**
     * True for a step that has no inflows and is not the begin step of its process.
     */
    public boolean isOnRampAdHoc()
    {
        return inFlows.length == 0 && !isBeginStep();
    }

    /**
     * In a reference process every step counts as both a begin step and an end step.
     */
    public boolean isBeginStep()
    {
        BusinessProcess parent = getParentProcess(); 
        return parent.isReferenceProcess() || parent.getBeginStep() == this;
    }

    public boolean isEndStep()
    {
        BusinessProcess parent = getParentProcess();
        return parent.isReferenceProcess() || parent.getEndStep() == this;
    }
    /**
     * Steps of this class never iterate. The instantiation code compares this value with
     * IterationType.noneCN to decide where end handling and alarm creation stop.
     */
    public IterationType getIterType()
    {
        return IterationType.noneCN;
    }

    public boolean isAttacher()
    {
        return false;
    }

    public int getRankInDiagram()
    {
        return rankInDiagram;
    }

    public void setRankInDiagram(int rankInDiagram)
    {
        this.rankInDiagram = rankInDiagram;
    }

    /**
     * super.endData runs first, then this step's flows are finalized from the loaded arrays.
     */
    @Override
    public void endData() throws CorruptBusProcDataException
    {
        super.endData();

        //inflows
        int numInFlows = inFlows.length;
        this.inflowMask = LongBits.getMask(numInFlows);

        // Sorts at most once, and only when at least one outflow has a group number of 0 or more.
        // Arrays.sort on objects is stable, so flows with equal group and rank keep their order.
        int num = outFlows.length;
        for(int i=0; i<num; ++i)
        {
            if(outFlows[i].getIfElseGroupNumber() >= 0)
            {
                Arrays.sort(outFlows, outFlowComparator);
                break;
            }
        }
        //does not sort if no ifgroup specified
        int num1 = outFlows.length;
        // Each outflow must have both a group number and a group rank, or neither; the check runs
        // only with assertions enabled.
        for(int i=0; i<num1; ++i)
        {
            assert outFlows[i].getIfElseGroupNumber() < 0  == outFlows[i].getIfElseGroupRank() < 0:
            this.toString() + "outflow " + i + "has group rank set and not group number or vice versa";
            {
                // The rank is the flow's position after any sort. Example: flows with (group,
                // rank) (1,0), (0,1), (0,0) sort to (0,0), (0,1), (1,0) and get ranks 0, 1, 2.
                outFlows[i].setOutFlowRank(i);
            }
        }
        // Cancel steps always allow async return, whatever was configured.
        if(getType()== StepType.cancelCN)
        {
            setAllowsAsyncReturn(true);
        }
        // The lock policy can force the step to be volatile; nothing here sets it back to false.
        if(LockPolicy.sgl.mustSetStepIsVolatile())
           isVolatile = true;
    }

    @Override
    public String toString()
    {
        return "{"+getClass().getName()+": name="+getName()+", id="+getId()+"}";
    }

    /**
     * Writes a heading line, then a row of '=' as long as the heading text (the indent is not
     * counted). Inflows are omitted for begin steps and outflows for end steps.
     */
    public void addTreeString(String indent, StringBuffer buf)
    {
        String stepKind = this instanceof SubprocessStep
                          ?
                          Msg.def.get(733)
                          :
                          Msg.def.get(732);
        String stepNameTemp = stepKind + " \"" + getName() + "\":";
        buf.append(indent + stepNameTemp + "\n");
        buf.append(indent);
        for(int i=0; i<stepNameTemp.length(); ++i)
            buf.append("=");
        buf.append("\n");

        addTreeStringFields(indent, buf);
        buf.append("\n");
        String flowIndent = indent + "   ";

        if(!isBeginStep())
        {
           buf.append(Msg.def.get(730, indent));
           Flow[] inflows = getInFlows();
           for(int i=0; i<inflows.length; ++i)
              inflows[i].addTreeString(flowIndent, buf);
           buf.append("\n");
        }

        if(!isEndStep())
        {
           buf.append(Msg.def.get(731, indent));
           Flow[] outflows = getOutFlows();
           for(int i=0; i<outflows.length; ++i)
              outflows[i].addTreeString(flowIndent, buf);
           buf.append("\n");
        }
    }

    /**
     * Message 728 formats the identity and assignment details; message 729 formats the invocation
     * expressions and the begin and end flags.
     */
    protected void addTreeStringFields(String indent, StringBuffer buf)
    {
        buf.append(Msg.def.get(728, indent,
           this.getClass().getName(), this.getId(), this.getDescription(),
           this.getAssigneeType().toString(), this.getParentProcess().toString()));

        buf.append(Msg.def.get(729,
                indent,
                this.getStartFunc(),
                String.valueOf(this.getInvokingExpression()), String.valueOf(this.getPreconditionExpr()),
                this.isBeginStep() ? Boolean.TRUE.toString()
                                   : Boolean.FALSE.toString(),
                this.isEndStep() ? Boolean.TRUE.toString()
                                 : Boolean.FALSE.toString()
                   ));
    }

    /**
     * Orders by if/else group number, then by group rank within a group. Ungrouped flows have
     * negative numbers, so they sort before grouped ones.
     */
    private static class OutFlowComparator implements Comparator
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
          Flow flow1 = (Flow)obj1;
          Flow flow2 = (Flow)obj2;
          if ( flow1.getIfElseGroupNumber() <  flow2.getIfElseGroupNumber() )
              return -1;
          else if ( flow1.getIfElseGroupNumber() == flow2.getIfElseGroupNumber() )
              return flow1.getIfElseGroupRank() - flow2.getIfElseGroupRank();
          return 1;
        }
    }

    public StepReference getStepReference()
    {
        return stepReference;
    }

    public void setStepReference(StepReference stepReference)
    {
        this.stepReference = stepReference;
    }
    
    public boolean getUseWorkManager()
    {
        return useWorkManager;
    }


    public void setUseWorkManager(boolean newval)
    {
        this.useWorkManager = newval;
    }
    
    /**
     * Returns the service call's operation name, or null when the step has no service call.
     */
    public String getAifOperationId()
    {
        ServiceCall sc = this.getServiceCall();
        if(sc == null)
            return null;
        return sc.getOperationName();
    }

    /**
     * Returns a copy so callers cannot change the step's own array.
     */
    public StepCategoryItem[] getStepCategoryItems()
    {
        return (StepCategoryItem[])m_stepCategoryItems.clone();
    }

    /**
     * Null is stored as the empty array.
     */
    public void setStepCategoryItems(StepCategoryItem[] stepCategoryItems)
    {
        if (stepCategoryItems == null)
            m_stepCategoryItems = StepCategoryItem.EMPTY_ARRAY;
        else m_stepCategoryItems = stepCategoryItems;
    }

    public void setStrCatItems(String newval)
    {
    }
    
    public String getStrCatItems()
    {
    	return "";
    }

    @Override
    public BusinessProcess getBusProc()
    {
        return getParentProcess();
    }

    /* package private */
    boolean instantiatesAsProcInst()
    {
        return false;
    }
    
    /**
     * The objid is looked up by step id in stepId2objid; an id with no entry leaves it null.
     */
    LiteStepInfo buildLiteStepInfo(Map stepId2objid)
    {
        LiteStepVo info = new LiteStepVo();
        
        info.setDescription(getDescription());
        info.setName(getName());
        info.setObjid((String)stepId2objid.get(getId()));
        info.setType(getType());
        info.setStepCategoryItems(getStepCategoryItems());
        
        switch(info.getType().value)
        {
        // Subprocess steps return their own lite info and discard the value object built above.
        // The cast assumes every step of subprocess type is a SubprocessStep.
        case StepType.subprocessEnumValCN:
           // subprocess steps build their own lite info
           SubprocessStep temp = (SubprocessStep)this;
           return temp.buildSubprocessLiteStepInfo();

        // Prompt and database-read steps also copy their type-specific info; every other type
        // keeps only the common fields.
        case StepType.promptEnumValCN:
           info.setPromptInfo(getPromptInfo());
           break;

        case StepType.databaseReadEnumValCN:
           info.setDatabaseReadInfo(getDatabaseReadInfo());
           break;

        default:
           break;
        }

        return info;
    }

    /**
     * True when any outflow leads back to this same step object.
     */
    boolean hasSelfLoop()
    {
        Flow[] outflows = this.getOutFlows();
        for(int i = 0; i < outflows.length; i++)
        {
            Flow flow = outflows[i];
            if(flow.getToStep() != this)
            {
                continue;
            }
            return true;

        }
        return false;

    }
    
    /**
     * A step is dynamic exactly when its parent process is.
     */
    @Override
    public boolean isDynamicInstantiation()
     { return getParentProcess().isDynamicInstantiation(); }

}//class
