/*
 * Represents one stored run of a business process and drives its life cycle. createRootProcInst
 * calls createIntern, which creates the row, runs initIntern (status, focus, context variables,
 * calendar, execution domain) and instantiates the begin step; startRootProcInst can then make
 * that step available. complete finishes an instance once its control count is not positive, and
 * maps outputs back to the parent or to a remote caller. Suspend, close and cancel first commit a
 * transitional root status through commitRootStatusChangeMaybeWaitingAndIndicateANoOp and
 * RootStatusChangePostWrite, then changeRootStatus updates nested step instances, dependencies and
 * rendezvous. Static switches shared by all instances control context creation, focus checks and
 * transition waits.
 */
package mellano.bpm;

import mellano.bpm.crm.CrmProcInst;
import mellano.bpm.ejb.RemoteCallerStatusChangedMsg;
import mellano.bpm.ejb.RemoteProblemMsg;
import mellano.bpm.ejb.RemoteRootCompleteMsg;
import mellano.bpm.event.AvailableReason;
import mellano.bpm.event.CaseEndEvent;
import mellano.bpm.event.ProcInstCreatedEvent;
import mellano.bpm.event.ProcInstIsCompleteEvent;
import mellano.bpm.event.RootCaseClosedEvent;
import mellano.bpm.event.RootCaseCreatedEvent;
import mellano.bpm.event.RootCaseResumedEvent;
import mellano.bpm.event.RootCaseSuspendedEvent;
import mellano.bpm.event.RootProcInstCreatedEvent;
import mellano.bpm.event.RootProcInstIsCancelledEvent;
import mellano.bpm.event.RootProcInstIsClosedEvent;
import mellano.bpm.event.RootProcInstIsCompleteEvent;
import mellano.bpm.event.RootProcInstIsSuspendedEvent;
import mellano.bpm.event.RootProcInstIsWorkableEvent;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.calendar.CalendarManager;
import mellano.epi.calendar.CalendarManagerFactory;
import mellano.epi.datamanager.DataManager;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.datamanager.PostWriteCallback;
import mellano.epi.datamanager.Transaction;
import mellano.epi.error.ApplicationException;
import mellano.epi.error.AssertionException;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.event.Event;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.SerializableEventConsumer;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.CanBeTransient;
import mellano.epi.reflect.Persistent;
import mellano.epi.reflect.UsesCacheDefaultCache;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.Factory;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.StackUnsynch;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.TypedList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances of business process definitions.
 *
 * @see StepInst
 * @see ProcInstStatus
 * @see RootProcInstStatus
 * @blgen.epi.code
 */
abstract public class ProcInst
    extends Case
    implements Persistent, BpmLockable, CanBeTransient, UsesCacheDefaultCache
{
    /**
     * Attribute handle for the cached ad hoc control list. getAdHocControls returns the cache only
     * while this attribute is determined, and getAdHocControl clears it to force a fresh query
     * when a lookup misses.
     */
    static final Attribute adHocControlsIntAtrCN = Attribute.requireAttribute(ProcInst.class, "AdHocControlsInt");

    /**
     * Attribute handle for the stored root status.
     * commitRootStatusChangeMaybeWaitingAndIndicateANoOp passes it to readAtUpdate, so the value
     * is fetched again when the row is updated instead of trusting the cached copy.
     */
    private static final Attribute rootStatusAtrCN = Attribute.requireAttribute(ProcInst.class, "RootStatusIntern");
    static final Attribute contextInstAtrCN = Attribute.requireAttribute(ProcInst.class, "ContextInstIntern");
    static final Attribute callbackIndAtrCN = Attribute.requireAttribute(ProcInst.class, "CallbackInd");

    /**
     * Handles used to test or invalidate cached step links: prune clears the begin step,
     * areChildrenLoaded tests the begin step key, and instantiateStepWithBean clears the end step
     * after an outer procInst was made for an end step.
     */
    private static final Attribute beginStepInstAtrCN = Attribute.requireAttribute(ProcInst.class, "BeginStepInst");
    private static final Attribute beginStepInstKeyAtrCN = Attribute.requireAttribute(ProcInst.class, "BeginStepInstKey");
    private static final Attribute endStepInstAtrCN = Attribute.requireAttribute(ProcInst.class, "EndStepInst");

    /**
     * Shared by all instances. When false, checkFocusExists skips the focus.exists() test, so
     * initFocusIntern and changeFocus accept a focus whose target is gone.
     */
    private static boolean s_CheckFocusExists = true;

    public static final String atch$ProcInst$PrimaryKey = "Id";
    private final static Log log = LogManagerCls.findLog(ProcInst.class);
    /**
     * Bounds for the optimistic root status transition loop. It stops waiting after 12000 ms in
     * total and sleeps 90 ms per pass while the row shows suspending, so roughly 133 sleeps fit
     * before it falls back to a blocking update.
     */
    private static long s_TransitionMaxWaitMillisecs = 12000;
    private static long s_TransitionWaitMillisecs = 90;

    /**
     * Held in memory only, not as a persistent attribute. initIntern asks LockPolicy to update it
     * for each new root, and it is read and replaced through getWorkabilityHolder and
     * setWorkabilityHolder.
     */
    private ProcInstWorkabilityHolder workabilityHolder;

    public static final String atch__CreationDate__Immutable = null;
    public static final String atch__ActivationDate__Immutable = null;
    public static final String atch__CompletionDate__Immutable = null;

    /**
     * Class name and log for the verbose entry and exit tracing around many methods. That tracing
     * runs only when Tracer.allowTracingCN is set and this log allows verbose output.
     */
    private static final String _fullyQualifiedClassName = "mellano.bpm.ProcInst";
    private static Log _autoLogTracer_log = LogManagerFactory.get().find("mellano.bpm.ProcInst");


    /**
     * Instances are made by DataManager.create in createIntern, using the class chosen by the
     * definition's subclassing policy, and are then set up by initIntern.
     */
    protected ProcInst(){}

    /**
     * Static, so the change applies to the focus existence check of every instance in the JVM,
     * including instances being created at the same time.
     */
    public static void setCheckFocusExists(boolean val)
    {
        s_CheckFocusExists = val;
    }

    /**
     * Sets the maximum time to wait for a root status transition.
     */
    public static void setTransitionWaitMillisecs(long transitionWaitMillisecs) {s_TransitionMaxWaitMillisecs   = transitionWaitMillisecs;}


       /**
        * Read on every pass of commitRootStatusChangeMaybeWaitingAndIndicateANoOp to choose
        * between another optimistic attempt and the blocking update. setTransitionWaitMillisecs is
        * the setter that stores this value.
        */
       public static long getTransitionMaxWaitMillisecs() { return s_TransitionMaxWaitMillisecs;  }

    /**
     * Sleep interval between optimistic passes while the stored status is suspending. No setter is
     * declared, so it stays at 90 ms.
     */
    public static long getTransitionWaitMillisecs() { return s_TransitionWaitMillisecs;  }


    /**
     * @return the business process this object is an instance of.
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract public BusinessProcess getBusProc();

    /**
     *  Set the {@link BusinessProcess} to associate with this object.
     *
     * @param busProc
     * the <code>BusinessProcess</code> to associate with this object.
     *
     * @blgen.ejb.setter_dyn is_dyn="true"
     */
    abstract public void setBusProc(BusinessProcess busProc);


    //
    //  ProcInst properties
    //
    abstract public Date getCreationDate();

    abstract public void setCreationDate(Date creationDate);

    /**
     * Resolves only this instance's own stored calendar name. A null name gives null without
     * looking at ancestors or at the default calendar; getNonNullCalendar adds those fallbacks.
     */
    public BizCalendar getCalendar()
    {
        String calName = getCalendarNameIntern();
        if (calName == null) return null;
        return CalendarManagerFactory.get().find(calName);
    }

    /**
     * Fallback order is own calendar, then the nearest ancestor that has one, then the manager's
     * default. For example, if this instance and its parent have no calendar name but the
     * grandparent names one, the grandparent's calendar is returned.
     */
    public BizCalendar getNonNullCalendar()
    {
        BizCalendar cal = getCalendar();

        if (cal == null)
        {
            ProcInst parent = getParentProcInst();
            while (parent != null)
            {
                cal = parent.getCalendar();
                if (cal != null) break;
                parent = parent.getParentProcInst();
            }
        }

        if (cal == null)
        {
            // Reached only when neither this instance nor any ancestor resolved a calendar.
            cal = CalendarManagerFactory.get().find();
        }
        return cal;
    }



    /**
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract protected String getCalendarNameIntern();

    /**
     * @blgen.ejb.setter_dyn is_dyn="true"
     */
    abstract protected void setCalendarNameIntern(String calendarName);

    /**
     * @blgen.ejb.getter bridged2AttributeCN="beginStepInst"
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract public StepInst getBeginStepInst();

    /**
     * @blgen.ejb.setter_dyn is_dyn="true"
     */
    abstract public void setBeginStepInst(StepInst beginStepInst);

    /**
     * @blgen.ejb.setter_dyn is_dyn="true"
     */
    abstract public String getBeginStepInstKey();
    /**
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract public void setBeginStepInstKey( String v) throws ReadOnlyAttributeException;

    /**
     * @blgen.ejb.getter bridged2AttributeCN="endStepInst"
     * @return the last executed step in the instance, when complete.
     *
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract public StepInst getEndStepInst();

    abstract protected void setEndStepInst(StepInst endStepInst);

    abstract public String getEndStepInstKey();
    /**
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract public void setEndStepInstKey( String v) throws ReadOnlyAttributeException;

    /**
     * @blgen.ejb.getter bridged2AttributeCN="subprocessStepInst"
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract public SubprocessStepInst getSubprocessStepInst();
    /**
     * @blgen.ejb.setter_dyn is_dyn="true"
     */
    abstract protected void setSubprocessStepInst(SubprocessStepInst subprocessStepInst);

    /**
     * @return the root context held by the focus, or <code>null</code>
     * if the focus kind of the business process is not a root context.
     */
    public RootContext getRootContext() throws EpiIllegalStateException
    {
        // A null result means the focus kind is not a root context. A root-context focus that
        // holds no object is treated as a broken state and throws, rather than returning null.
        if (getBusProc().getFocusKind() != FocusKind.rootContextCN )
        {
            return null;
        }
        RootContext root = (RootContext) getFocus().getRootContextObject();

        if ( root == null )
        {
            throw new EpiIllegalStateException(Msg.def.get(525, toString()));
        }

        return root;
    }


    /**
     * @blgen.ejb.getter bridged2AttributeCN="focus"
     * @blgen.ejb.getter_dyn is_dyn="true"
     * @blgen.ejb.ResourceRefs superclass="mellano.bpm.Case"
     */
    abstract public Focus getFocus();
    /**
     * @blgen.ejb.setter_dyn is_dyn="true"
     * @blgen.ejb.ResourceRefs superclass="mellano.bpm.Case"
     */
    abstract protected void setFocus(Focus focus);


    /**
     * @blgen.ejb.getter bridged2AttributeCN="subprocessStep"
     * @return either:
     * @blgen.ejb.getter_dyn is_dyn="true"
     * (1) the {@link SubprocessStep} (or AdHoc) this was created from,
     *     or
     * (2) <code>null</code> if this is a root process instance.
     */
    abstract public SubprocessStep getSubprocessStep();

    /**
     * @blgen.ejb.setter_dyn is_dyn="true"
     */
    abstract public void setSubprocessStep(SubprocessStep subprocessStep);

    abstract public String getRemoteStepInstId();
    /**
     * @blgen.ejb.getter_dyn is_dyn="true"
     * @param remoteStepInstId is the objid of the {@link StepInst}
     * (or <code>null</code>) that "caused" the creation of this
     * {@link ProcInst}.
     */
    abstract public void setRemoteStepInstId(String remoteStepInstId);

    /**
     * @blgen.ejb.setter name="RemoteExecutionDomain" has_setter="true"
     * has_getter="false" has_additional_getter="false" final="false"
     * @blgen.ejb.BridgedByMethods primary_bridged_method="get_set_RemoteExecutionDomain"
     * dynamic_bridged_methods="{"get_JmsQueueName" "set_JmsQueueName"}"
     * dynamic_nonbridged_methods="{get_JmsQueueName set_JmsQueueName}"
     */
    abstract public void setRemoteExecutionDomain(ExecutionDomain execDomain);

    /**
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract public ExecutionDomain getRemoteExecutionDomain();
    abstract protected void setExecutionDomainIntern(ExecutionDomain execDomain);
    /**
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract protected ExecutionDomain getExecutionDomainIntern();

    /**
     * Sets the execution domain that will be used for execution
     * of this instance and all subprocess instaces called by it.
     *
     * @blgen.method bridging_for_ATR="ExecutionDomain"
     */
    public void setExecutionDomain(ExecutionDomain execDom)
    {
        // Only a root may choose its execution domain. A child instance throws, so callers must
        // set the domain on the root.
        if (getParentProcInst() != null)
        {
            throw new EpiIllegalStateException(Msg.def.get(515 , toString(), execDom.toString()));
        }
        setExecutionDomainIntern(execDom);
    }

    /**
     * @blgen.method bridging_for_ATR="ExecutionDomain"
     */
    public ExecutionDomain getExecutionDomain()
    {
        return getExecutionDomainIntern();
    }

    /**
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract protected String getJmsQueueNameIntern();
    /**
     * @blgen.ejb.setter_dyn is_dyn="true"
     */
    abstract protected void setJmsQueueNameIntern(String jmsQueueName);

    /**
     * Returns the JMS queue name set on this instance, or else the queue name
     * of its ExecutionDomain.
     *
     * @blgen.method bridging_for_ATR="ExecutionDomain"
     */
    public String getJmsQueueName()
    {
        // A queue name stored on this instance takes precedence; otherwise the execution domain's
        // queue name is used. With no stored name the domain must be set, because it is
        // dereferenced directly.
        String queueName = getJmsQueueNameIntern();
        if ( queueName != null )
        {
            return queueName;
        }
        else
        {
            ExecutionDomain execDom = getExecutionDomainIntern();
            return execDom.getQueueName();
        }
    }

    /**
     * Sets the JMS queue name used by this instance and all subprocess instances called from this instance.
     * This overrides the queue taken from the ExecutionDomain.
     *
     * @blgen.method bridging_for_ATR="ExecutionDomain"
     */
    public void setJmsQueueName(String jmsName)
    {
        if (getParentProcInst() != null)
        {
            throw new EpiIllegalStateException(Msg.def.get(519 , toString()));
        }
        setJmsQueueNameIntern(jmsName);
    }


    /**
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract protected int getJmsPriorityIntern();

    /**
     * @blgen.ejb.setter_dyn is_dyn="true"
     */
    abstract protected void setJmsPriorityIntern(int jmsPriority);

    /**
     * Returns the JMS priority set on this instance, or else the priority
     * of its ExecutionDomain.
     *
     * @blgen.method bridging_for_ATR="ExecutionDomain"
     */
    public int getJmsPriority()
    {
        // A negative stored priority means unset, and initExecutionDomainAtrs stores -1 first. So
        // a stored -1 yields the domain's priority, while a stored 0 is returned as 0.
        int priority = getJmsPriorityIntern();
        if ( priority >= 0 )
        {
            return priority;
        }
        else
        {
            ExecutionDomain execDom = getExecutionDomainIntern();
            return execDom.getPriority();
        }
    }

    /**
     * Sets the JMS priority used by this process instance.
     * This overrides the priority taken from the ExecutionDomain.
     *
     */
    public void setJmsPriority(int jmsPriority)
    {
        // Root only, like the queue name and domain setters. initExecutionDomainAtrs calls it only
        // after returning early for child instances.
        if (getParentProcInst() != null)
        {
            throw new EpiIllegalStateException(Msg.def.get(518, toString()));
        }
        setJmsPriorityIntern(jmsPriority);
    }


    /**
     * Finds the alarm owned by this instance by scanning the alarms triggered by the begin step
     * instance. It returns the first one whose procInst id equals this id, or null. A begin step
     * instance must exist.
     */
    private AlarmInst getAlarmInst()
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "getAlarmInst", this, new Object[]{});
        StepInst beginStepInst  = this.getBeginStepInst();
        List alarmInsts = beginStepInst.getAlarmInstsTriggeredByMe();
        String id = getId();
        int numA = alarmInsts.size();
        for( int alarmIdx=0;  alarmIdx<numA;  alarmIdx++) {
            AlarmInst alarmInst = (AlarmInst) alarmInsts.get( alarmIdx);
            if (id.equals( alarmInst.getProcInstId()))
            {
                AlarmInst inst = alarmInst;
                if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "getAlarmInst", null, inst);
                return inst;
            }
        }
        AlarmInst inst = null;
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "getAlarmInst", null, inst);
        return inst ;
    }

    /**
     * @return the due date or zero if none exists.
     * @blgen.epi.end_doc
     */
    public long getOverdueMillisecs()
    {
        // Returns the due date as epoch milliseconds, which is an absolute time rather than a
        // duration. Zero means there is no alarm or no due date.
        AlarmInst alarmInst = getAlarmInst();
        if(alarmInst != null)
        {
            Date dueDate = alarmInst.getDueDate();
            return (dueDate == null) ? 0 : dueDate.getTime();
        }
        return 0;
    }

    /**
     * @return true if the due date is past the current date (now).
     * @blgen.epi.end_doc
     */
    public boolean isOverdue()
    {
        // Uses the TimeManager's current date rather than the system clock, so a managed time
        // source changes the answer. An instance without an alarm is never overdue.
        AlarmInst alarmInst = getAlarmInst();
        if(alarmInst != null)
        {
            Date now = TimeManagerFactory.get().getCurrentDate();
            return alarmInst.isOverdue(now);
        }
        return false;
    }

    /**
     * @param overdueMillis if zero then there will be no overdue date set
     * @blgen.epi.end_doc
     */
    public void setOverdueMillisecs(long overdueMillis) throws DataManagerException
    {
        AlarmInst alarmInst = getAlarmInst();
        // Zero maps to a null due date, so zero both means no overdue date and clears an existing
        // one.
        Date overdueDate = (overdueMillis == 0)? null : new Date(overdueMillis);

        // No alarm and zero does nothing. No alarm and a time creates an alarm spanning the begin
        // to the end step instance, tagged with this id so that getAlarmInst finds it. An existing
        // alarm just receives the new date.
        if (alarmInst == null)
        {
            if(overdueMillis == 0) return;

            alarmInst = AlarmInst.createDyn(getBeginStepInst(), getEndStepInst(), overdueDate,
						new AlarmInstCreateInfo());
            alarmInst.setProcInstId(this.getId());
        }
        else
        {
            alarmInst.setDueDate(overdueDate);
        }
    }

    /**
     * Called by createIntern after the begin step instance is stored. It instantiates one control
     * per on-ramp ad hoc step of the definition, then makes the control list available.
     */
    private void createOnRampAdHocControls(BusinessProcess busProc, CreateInfo createInfo)
        throws DataManagerException, BpmOpFailedException, BusProcNotFoundException
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "createOnRampAdHocControls", this, new Object[]{busProc, createInfo});
        SubprocessStep [] onRampAdHocSteps = busProc.getOnRampAdHocs();
        int numS = onRampAdHocSteps.length;
        for( int stepIdx=0;  stepIdx<numS;  stepIdx++) {
            SubprocessStep adHocStep = onRampAdHocSteps[ stepIdx];
            AdHocControl adHocControl
                = (AdHocControl)adHocStep.instantiate( this, createInfo);
        }
        // A single availability pass covers the whole list returned by getAdHocControls, with
        // reason procInstCreatedCN and a fresh FinishInfo; no focus iterator or rendezvous list is
        // passed.
        StepInst.makeAvailIntern( getAdHocControls(), null, null,
                                  AvailableReason.procInstCreatedCN, new FinishInfo());
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
        if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "createOnRampAdHocControls", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "createOnRampAdHocControls", null, retObj);}}
    }


    /**
     * Appends to the caller's list rather than returning one. complete passes its list so off-ramp
     * controls are collected while the instance finishes. Steps that have no control instance are
     * skipped.
     */
    void getOffRampAdHocControls(List outList)
	throws DataManagerException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "getOffRampAdHocControls", this, new Object[]{outList});
        BusinessProcess busProc = getBusProc();
        SubprocessStep [] adHocSteps = busProc.getAdHocs();
        int numA = adHocSteps.length;
        for( int adHocIdx=0;  adHocIdx<numA;  adHocIdx++) {
            SubprocessStep adHocStep = adHocSteps[ adHocIdx];
            // A step with zero outflows counts as an off ramp. For example, a step with one inflow
            // and no outflow qualifies, while a step with any outflow does not.
            if (adHocStep.getOutFlows().length == 0)
            {
                // no outflows => off ramp: get ad hoc control for this step
                AdHocControl adHocControl = getAdHocControl( adHocStep);
                if (adHocControl != null) outList.add( adHocControl);

            }
        }
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
        if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "getOffRampAdHocControls", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "getOffRampAdHocControls", null, retObj);}}
    }

    /**
     * Mirror of getOffRampAdHocControls that selects ad hoc steps with no incoming flows. Steps
     * without a control instance are skipped.
     */
    void getOnRampAdHocControls(List outList)
	throws DataManagerException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "getOnRampAdHocControls", this, new Object[]{outList});
        BusinessProcess busProc = getBusProc();
        SubprocessStep [] adHocSteps = busProc.getAdHocs();
        int numA = adHocSteps.length;
        for( int adHocIdx=0;  adHocIdx<numA;  adHocIdx++) {
            SubprocessStep adHocStep = adHocSteps[ adHocIdx];
            if (adHocStep.getInFlows().length == 0)
            {
                // no inflow => on ramp: get ad hoc control for this step
                AdHocControl adHocControl = getAdHocControl( adHocStep);
                if (adHocControl != null) outList.add( adHocControl);

            }
        }
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
        if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "getOnRampAdHocControls", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "getOnRampAdHocControls", null, retObj);}}
    }

    /**
     * Sets up a freshly created instance in a fixed order: identity and status fields, root-only
     * status and workability, Case-level init, root context variables, focus, the entry context
     * map, then assignee, owning user, calendar, execution domain and finally init().
     */
    void initIntern(BusProcElem busProcElem, ProcInst parentProcInst, Object myIter,
		    CreateInfo createInfo, FaultInfo faultInfo)
        throws DataManagerException, BusProcExprException
    {
        BusinessProcess bProc = (BusinessProcess)busProcElem;
        setBusProc ( bProc );


        setSubprocessStepInst ( null );
        setCreationDate(createInfo.creationDate );
        setCommitter( Committer.get() );
        setIterSeqNum ( createInfo.getIterSeqNum() );
        // A negative iteration number is a placeholder. createRootProcInst passes "-1", so a root
        // ends up with its own id as its iteration sequence number.
        if ( createInfo.getIterSeqNum().startsWith("-") )
        {
            setIterSeqNum (getId() );
        }
        // Every new instance starts in status new. initFocus requires this status, and changeFocus
        // refuses instances that are still in it.
        setStatusIntern(ProcInstStatus.newCN);
        setCallbackInd(0);
        // Links both ways: this instance records the fault it resolves, and that fault records
        // this instance as its resolver.
        setFaultInfoResolvedByMe ( faultInfo );
        if ( faultInfo != null )
        {
            faultInfo.setResolverProcInst ( this );
        }
        // Only roots carry a root status. They start workable, which startRootProcInst later
        // requires, and LockPolicy updates the workability holder for the new root.
        if (parentProcInst == null)
        {
            //  This is the root procInst, so set default rootStatus
            setRootStatusIntern(RootProcInstStatus.workableCN);
            LockPolicy.sgl.updateWorkabilityHolder( this );
        }
        // Case-level initialization runs after the root status is set and before focus and
        // variables are prepared.
        super.initIntern(busProcElem, parentProcInst, createInfo);

        // With early focus init, a root gets its focus before the entry context map is applied,
        // and children get it here instead of after entry mapping in doRootContextMapping.
        boolean runInitFocusEarly = bProc.isDoRunInitFocusEarly();
        if (parentProcInst == null)
        {
            //  Initialize only root procInsts...
            if ( isCreateCtxInsts() )
            {
                // The root context and caller variables are created only while context creation is
                // switched on. initVar then copies custom variables and CDO XML into that context.
                initRootProcInstContextInst ( bProc, false );
                initVar( createInfo.rootCreateInfo);
            }

            if ( runInitFocusEarly )
            {
                initFocusIntern(bProc, parentProcInst, myIter, createInfo);
            }
            // Applies the caller's input map to the root through the definition's entry context
            // map. This runs whether or not a context instance was created.
            bProc.getProcExecutor().applyEntryContextMap(this, createInfo.rootCreateInfo.getInputMap());
        }
        // Roots always reach this call, even after the early call above; initFocusIntern then only
        // rechecks existence once a focus is set. Children reach it when early init is on or the
        // create is not a child entry mapping; otherwise doRootContextMapping sets their focus
        // after entry mapping.
        if ( parentProcInst == null || runInitFocusEarly || ! createInfo.isMappingChildEnrty() )
        {
            initFocusIntern(bProc, parentProcInst, myIter, createInfo);
        }
        initAssignee(busProcElem, parentProcInst, createInfo);
        initOwningCrmUser();
        initCalendar();
        // Domain and JMS settings are read from the root create info. initExecutionDomainAtrs
        // returns at once for children.
        initExecutionDomainAtrs(createInfo.rootCreateInfo);

        init();
    }

    /**
     * Builds or clears the context of a root and returns the new context or null. With context
     * creation off it stores null, unless isCancelling asks for a context anyway. Otherwise it
     * makes a context for the definition, gives it this instance's transience and initializes the
     * definition's variables.
     */
    ContextInst initRootProcInstContextInst (BusinessProcess bProc, boolean isCancelling )
    {
        boolean isRoot =  getParentProcInst() == null;
        // Only roots are allowed. The check is an assert, so it runs only when assertions are
        // enabled.
        assert isRoot ;

        ContextInst ctxInst = null;
        if ( ! s_CreateCtxInsts && ! isCancelling )
        {
            setContextInst(null);
        }
        else
        {
            ctxInst = ContextInst.create(bProc, null);
            ctxInst.makeTransient ( isTransient() );
            setContextInst( ctxInst );
            bProc.getProcExecutor().initVariables( ctxInst.getVar() );
        }
        return ctxInst;
    }

    /**
     * Validates the focus against the definition's focus kind and type. validate signals a
     * mismatch by throwing, which initFocusIntern relies on when it catches
     * EpiIllegalArgumentException.
     */
    private void ckFocus(BusinessProcess bProc, Focus focus )
    {
        FocusKind kind = bProc.getFocusKind();
        String fType = bProc.getFocusType();

        focus.validate(kind, fType);
    }

    /**
     * Lets a caller supply the focus only while the instance is still new; afterwards changeFocus
     * is the way to replace it. A null focus is rejected.
     */
    public void initFocus ( Focus focus )
    {
        if ( focus == null)
        {
            throw new EpiIllegalArgumentException(Msg.def.get(552, "focus"));
        }

        if (getStatus() != ProcInstStatus.newCN)
        {
            throw new EpiIllegalStateException(Msg.def.get(339, toString()));
        }

        ckFocus(getBusProc(), focus );
        setFocus ( focus );
    }

    /**
     * Replaces the focus of an instance that is past status new and returns the old focus. Only
     * CRM schema and JDBC focus kinds may change. The new focus must be non-null, match the
     * definition's type and, unless checks are off, exist.
     */
    public Focus changeFocus ( Focus focus )
    {
        BusinessProcess busProc = getBusProc();
        FocusKind focusKind = busProc.getFocusKind();

        if ( focusKind != FocusKind.crmSchemaCN &&  focusKind != FocusKind.jdbcCN)
        {
            throw new EpiIllegalStateException(Msg.def.get(337,
                                                           toString(),
                                                           focusKind.toString()));
        }
        if ( focus == null)
        {
            throw new EpiIllegalArgumentException(Msg.def.get(552, "focus"));
        }

        if (getStatus() == ProcInstStatus.newCN)
        {
            throw new EpiIllegalStateException(Msg.def.get(335, toString()));
        }
        Focus previousFocus = getFocus();

        ckFocus(busProc, focus ); // Check valid type
        checkFocusExists ( busProc, focus );
        if ( log.canLogDebug() )
        {
            log.debug("ProcInst.changeFocus changing the focus of " + this
                      + " from " + previousFocus + " to " + focus );
        }

        setFocus ( focus );
        return previousFocus;
    }

    /**
     * Picks the focus by precedence: a focus preset in the root create info, then a focus already
     * set, then one derived from the focus kind. The preset is cleared on first use, so a later
     * call with the same root create info does not see it.
     */
    private void initFocusIntern(BusinessProcess bProc, ProcInst parentProcInst, Object myIter,
                                 CreateInfo createInfo )
        throws DataManagerException
    {
        Focus focus = null;

        if ( createInfo != null )
        {
            // A pre-set focus in the createInfo is used before anything else
            focus =  createInfo.rootCreateInfo.getFocus();
            // Clear it so that it is consumed only once
            createInfo.rootCreateInfo.setFocus( null );
        }

        // A focus is already set, for example by the early call in initIntern. Only its existence
        // is rechecked and it is kept; a preset taken from the create info above is dropped in
        // this case.
        if ( getFocus() != null )
        {
            // NOP - this initialization has been done before
            checkFocusExists( bProc, getFocus());
            return; // Already initialized
        }

        FocusKind kind = bProc.getFocusKind();

        // A preset focus is only type-checked here. Its existence is checked at the end, together
        // with every other choice.
        if ( focus != null )
        {
            ckFocus(bProc, focus );

        }
        else if ( kind == FocusKind.noFocusCN )
        {
            // No focus to set!
        }
        else
        {
            String fType = bProc.getFocusType();

            // Root context kinds build or reuse a root context object and wrap it in a
            // RootContextFocus.
            if ( kind == FocusKind.rootContextCN )
            {
                RootContext rootContext = null;
                Class cls = null;
                // The focus type names the root context class. If it cannot be loaded, cls stays
                // null; only the create-new action needs the class, and it then throws.
                if ( fType != null ){
                    try
                    {
                        cls = Class.forName(fType);
                    }
                    catch (ClassNotFoundException e) {}
                }

                RootContextAction action = RootContextAction.createNewCN;
                SubprocessStep subprocess = getSubprocessStep();

                // A root has no subprocess step, so it always creates a new root context. A
                // subprocess step without an action also defaults to create-new.
                if ( subprocess != null )
                {
                    action = subprocess.getRootContextAction();
                    if ( action == null )
                    {
                        action = RootContextAction.createNewCN;
                    }
                }

                switch ( action.value ) {
                    case RootContextAction.shareParentEnumValCN:
                        // Reuses the parent's root context object, so the foci of both instances
                        // point at the same object.
                        rootContext = getParentProcInst().getRootContext();
                        break;
                    case RootContextAction.createNewEnumValCN:
                        if ( cls == null )
                        {
                            throw new EpiIllegalStateException( Msg.def.get(
                                                                    537, fType) );
                        }
                        rootContext = RootContextCls.create(cls, this) ;
                        break;
                    case RootContextAction.useExpressionEnumValCN:
                        {
                            ProcExecutor pe = subprocess.getParentProcess().getProcExecutor();
                            // The expression is evaluated by the parent definition's executor with
                            // the iteration element, since the subprocess step belongs to the
                            // parent process.
                            rootContext = pe.evalRootContext( this, myIter) ;
                        }
                        break;
                    default:
                        assert false : "unexpected root context action: " + action;
                        break;
                }
                focus = new RootContextFocus(rootContext);
            }
            else
            {
                // For other focus kinds, an installed CboHelper may derive the focus from the
                // iteration element. Otherwise a child inherits its parent's focus, which must
                // exist and must pass validation for this definition's kind and type.
                if  ( myIter != null  && CboHelperFactory.isSet() )
                {
                    CboHelper cboHelper = CboHelperFactory.get();
                    focus = cboHelper.newFocusFromMyIter( myIter, bProc );
                }

                if ((focus == null) && parentProcInst != null)
                {
                    //  if we have a parent procInst that has the same focus kind,
                    //  then pass the parent's focus to this procInst.
                    //  otherwise, throw an exception.
                    focus = parentProcInst.getFocus();
                    if (focus == null)
                    {
                        // A parent without a focus cannot supply one, so creation stops with a
                        // message naming the parent, the definition and the expected kind.
                        throw new EpiIllegalStateException(Msg.def.get(548,
                                                                       parentProcInst.toString(),
                                                                       bProc.toString(),
                                                                       kind.toString()));
                    }
                    try
                    {
                        focus.validate(kind, fType);
                    }
                    catch (EpiIllegalArgumentException e)
                    {
                        // Rethrows the type mismatch as a state error that names both definitions'
                        // kinds and types, keeping the original exception as its cause.
                        BusinessProcess parentProc = parentProcInst.getBusProc();
                        FocusKind pKind = parentProc.getFocusKind();
                        String pType = parentProc.getFocusType();
                        throw new EpiIllegalStateException
                            (Msg.def.get(452,
                                         pKind.toString(),
                                         pType,
                                         parentProc.toString(),
                                         kind.toString(),
                                         fType,
                                         bProc.toString()), e);
                    }
                }
            }
        }
        // All paths meet here. The focus may be null, for example for a no-focus definition or a
        // root with nothing to derive it from, and checkFocusExists ignores null.
        checkFocusExists ( bProc, focus );
        setFocus ( focus );
    }

    /**
     * Throws only when the focus is non-null, checks are switched on through s_CheckFocusExists,
     * and focus.exists() reports false.
     */
    private void checkFocusExists(BusinessProcess bProc, Focus focus )
    {
        if ( focus != null
             && s_CheckFocusExists
             && ! focus.exists() )
        {
            throw new EpiIllegalStateException( Msg.def.get(451,
                                                            focus.toString(),
                                                            bProc.toString()));

        }
    }

    /**
     * Evaluates the definition's owning user expression. A non-null result is stored through the
     * CrmProcInst view of this object, so a definition with such an expression needs instances of
     * that type, or the cast throws ClassCastException.
     */
    private void initOwningCrmUser( )
    {
        String userObjid  = getBusProc().getProcExecutor().evalOwningCrmUserExpr(this);

        if ( userObjid != null)
        {
            CrmProcInst crmProcInst = (CrmProcInst)this;
            crmProcInst.setOwningCrmUserObjid( userObjid );
        }
    }

    /**
     * Creates one process instance and its begin step instance, and returns that step instance;
     * the created procInst is left in createInfo.outermostProcInst. A null parent and subprocess
     * step make a root. Both must be null or both non-null, and only a root may be given an id.
     */
    static StepInst createIntern(BusinessProcess busProc,
				       SubprocessStep subproc,
				       ProcInst parentProcInst,
				       String id,
				       Object myIter,
				       CreateInfo createInfo,
				       Step referenceStep,
				       FaultInfo faultInfo
				       )
        throws DataManagerException,
               BpmOpFailedException,
               BusProcNotFoundException
    {
        // Obsolete definitions, and definitions not open to the caller's test tag, cannot be
        // instantiated.
        if (busProc.getStatus() == ProcessStatus.obsoleteCN)
        {
            throw new BpmOpFailedException(Msg.def.get(553, busProc.getName()), null);
        }
	RootCreateInfo rootCreateInfo = createInfo.rootCreateInfo;
        if (!busProc.isValidTester(rootCreateInfo.getTestTag()))
        {
            throw new BusProcNotAccessibleException(busProc.getName(),
                                                    busProc.getValidTesters(),
                                                    rootCreateInfo.getTestTag());
        }
        SubclassingPolicy subclsPol = busProc.getSubclassingPolicy();
        // The concrete class comes from the definition's subclassing policy. It is checked
        // together with the id before any row is created.
        Class cls = subclsPol.getProcInstClass(busProc);

        IdGenerator idGen = null;
        boolean isTransient = busProc.isTransient() ;

        assert ( parentProcInst == null) == ( subproc == null )
            : "parentProcInst and subproc are inconsistent";
        assert id == null || parentProcInst == null
            : "cannot give id to a subprocInst";

        // Without an id, one is generated from the definition, subprocess step and parent. idGen
        // stays null when the caller supplied the id, and checkClassAndId receives that null.
        if ( id == null)
        {
            idGen = IdGeneratorFactory.get();
            id = idGen.getProcInstId(busProc, subproc, parentProcInst);
        }

        ProcInstElem.checkClassAndId(ProcInst.class, id, cls, subclsPol, idGen);

        DataManager dMgr = DataManagerFactory.get();
        ProcInst newProcInst  = (ProcInst) dMgr.create(cls, id);
        // Marks the new instance as the current element for fault handling on this thread, so
        // errors raised while creating the steps below are attributed to it.
        ThreadFaultInfo.setCurrProcInstElem ( newProcInst );

	newProcInst.setSubprocessStep(subproc);
	// The control count defaults to -1, and a root of an attacher definition starts at 1. complete
	// finishes an instance only when its count is not above zero.
	newProcInst.setControlCount(-1);

	// If this is a root-level procInst:
	if (parentProcInst == null)
	{
	    // Root-only fields: the test tag that getRootTestTag reads for the whole tree, and
	    // transience taken from the definition.
	    newProcInst.setRootTestTagIntern(createInfo.rootCreateInfo.getTestTag());

	    if (busProc.isAttacherWhenRoot())
	    {
		newProcInst.setControlCount(1);
	    }

	    newProcInst.makeTransient(isTransient);
        }
        // Runs after the subprocess step and transience are set, because initFocusIntern reads the
        // subprocess step and initRootProcInstContextInst reads transience.
        newProcInst.initIntern(busProc,
                               parentProcInst,
                               myIter,
                               createInfo,
                               faultInfo);

        EventManager evtMgr = EventManagerFactory.get();
        // The event object is built only when the event has consumers.
        if (evtMgr.hasConsumers(ProcInstCreatedEvent.type))
        {
            ProcInstCreatedEvent evt = new ProcInstCreatedEvent( newProcInst );
            evtMgr.report( evt );
        }

        final StepInst stepInst;
	// A reference step, when given, becomes the begin step. Otherwise the definition's first step
	// is used, so the definition must have at least one step.
	if (referenceStep != null)
	{
	    stepInst = referenceStep.instantiate(newProcInst, createInfo);
	}
	else
	{
	    stepInst  = busProc.getSteps()[0].instantiate(newProcInst, createInfo);
	}

	// The begin step instance is stored before ad hoc controls are created. getAlarmInst and
	// startRootProcInstIntern read it later.
	newProcInst.setBeginStepInst( stepInst );
	newProcInst.createOnRampAdHocControls( busProc, createInfo);

        // Set after all nested creates made by the begin step, so this field ends up pointing to
        // this instance; createRootProcInst reads the root from here.
        createInfo.outermostProcInst = newProcInst;
	return stepInst ;
    }

    /**
     * Finishes this instance when its control count is zero or below: it maps the root context and
     * outputs back, sets status complete and the completion date, and reports events. While the
     * count is positive it returns false and changes nothing. Off-ramp ad hoc controls are
     * appended to offRampAdHocs.
     */
    boolean complete( List offRampAdHocs)
        throws DataManagerException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "complete", this, new Object[]{offRampAdHocs});
        EventManager evtMgr =  EventManagerFactory.get();
        // Consumer checks are made once, up front. The legacy CaseEndEvent also needs BPA event
        // compatibility to be switched on.
        boolean procInstIsCompleteHasConsumers = evtMgr.hasConsumers(ProcInstIsCompleteEvent.type);
        boolean caseEndHasConsumers = ConfigCls.getBpaEventCompatibility() &&
            evtMgr.hasConsumers(CaseEndEvent.type);

	if (getControlCount() > 0)
	{
	    // still controlled: don't complete it yet
            boolean result = false;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "complete", null, result);}            return result ;
	}

	SubprocessStep subStep = getSubprocessStep();
	// A child maps its own root context back into the parent's only when the two are distinct and
	// both non-null; a shared context needs no mapping. The parent is made the current fault
	// element first.
	if (subStep != null)
	{
	    // If the subprocess has its own root context,
	    // map it back to the parent's root context.
	    RootContext myRoot = getRootContext();
	    ProcInst parentProcInst = getParentProcInst();
	    RootContext parentRoot = parentProcInst.getRootContext();
	    if (myRoot != parentRoot && myRoot != null && parentRoot != null)
	    {
                ThreadFaultInfo.setCurrProcInstElem( parentProcInst);
                BusinessProcess bProc = getBusProc();
                bProc.getProcExecutor().doChild2ParentRootContextMapping
                    ( subStep, myRoot, parentRoot);
	    }
	}
	//////////////////////////////////////////////////////////////////
	// Control count is zero: complete ProcInst.
	//////////////////////////////////////////////////////////////////

	// Get off ramp ad hoc controls
	getOffRampAdHocControls(offRampAdHocs);
	// Set status
	ProcInstStatus oldStatus = getStatus();
	// Status and completion date change before any event is reported, so consumers see the
	// completed state.
	setStatusIntern(ProcInstStatus.completeCN);
	Date now = TimeManagerFactory.get().getCurrentDate();
	setCompletionDate(now);

        ProcInstIsCompleteEvent evt = null;
        CaseEndEvent legacyEvt = null;

        // Both events are built before either one is reported, so the legacy event captures the
        // end step instance as it was at completion.
        if ( procInstIsCompleteHasConsumers)
        {
            evt = new ProcInstIsCompleteEvent( this, oldStatus );
        }
        if ( caseEndHasConsumers )
        {
            legacyEvt = new CaseEndEvent( this, getEndStepInst() );
        }

        if ( evt != null )
        {
            evtMgr.report(evt);
        }
        if ( legacyEvt != null)
        {
            evtMgr.report( legacyEvt );
        }

	if (subStep == null)
	{
	    // Root:  report if need be
	    String stubStepInstId = getRemoteStepInstId();
	    // A root created for a remote step reports completion back to it with the exit-mapped
	    // parameters, except when running in the foreground.
	    if (stubStepInstId != null && !ProcMgrUtil.isForeground())
	    {
                BusinessProcess bProc = getBusProc();

                ProcExecutor pe = bProc.getProcExecutor();
                Map outParams = new HashMap();
                pe.applyExitContextMap(this, outParams);
		RemoteRootCompleteMsg.send(this, outParams);
	    }
	}
	else
	{
	    // For a child, the child's executor evaluates the exit map into a parameter map, and the
	    // parent's executor applies it to the parent through the subprocess step's output mapping.
	    // A missing or empty exit map copies nothing.
	    SubprocessContextMap subprocMap = subStep.getSubprocContextMap();
	    if (subprocMap != null)
	    {
		ContextMapping [] outputMap = subprocMap.getExitMap();
		if ( outputMap != null && outputMap.length > 0)
		{
		    // Do output mapping:
		    ProcExecutor pe = getBusProc().getProcExecutor();
                    Map outParams = new HashMap();
                    pe.applyExitContextMap(this, outParams);

		    ProcInst parentProcInst = getParentProcInst();

		    pe = parentProcInst.getBusProc().getProcExecutor();
		    pe.applySubprocessOutputMapping( subStep, parentProcInst,  outParams );
		}
	    }
	}
        boolean result = true;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "complete", null, result);}        return result ;
    }

    /**
     * Reports RootProcInstIsCompleteEvent for a completed root only; children, and calls without
     * consumers, return quietly. The event is given activeCN as the previous status.
     */
    void fireRootProcInstIsCompleteEvent()
    {
        assert this.getStatusIntern().equals(ProcInstStatus.completeCN);
        if ( getParentProcInst() != null)
        {
            return;
        }

        EventManager evtMgr = EventManagerFactory.get();
        if ( ! evtMgr.hasConsumers( RootProcInstIsCompleteEvent.type ))
        {
            return;
        }
        RootProcInstIsCompleteEvent event
            = new RootProcInstIsCompleteEvent(this, ProcInstStatus.activeCN);
        evtMgr.report(event);
    }

    /**
     * Override of Case method.
     */
    void concludeIfControlCountOk(List maybeAvails,
				  Set alreadySeenRends,
				  List offRampAdHocs, List completedProcInsts)
	throws BpmOpFailedException, DataManagerException
    {
        // Automatically sets end date
        if (complete(offRampAdHocs))
        {
            // Only instances that actually completed are collected; a positive control count
            // leaves the instance out.
            completedProcInsts.add(this);
        }
    }

    /**
     * Creates the step instance through the internal bean, in a side transaction with retry when
     * retrying transactions are on. On any failure it checks whether the instance was committed
     * anyway and returns it when exactly one exists. Afterwards it adjusts the cached end step
     * link.
     */
    ProcInstElem instantiateStepWithBean(Step step, String beginOrOuterStr)
        throws DataManagerException, BpmOpFailedException
    {
        ProcInstElem retval;
        try
        {
            if (Transaction.retryingTransactions())
            {
                retval = mkStpInstWithRetry(step,beginOrOuterStr);
            }
            else
            {
                retval = mkStpInst(step,beginOrOuterStr);
            }
        }
        catch(Throwable e)
        {
            // Runtime exceptions and errors reinitialize the internal bean caller before the
            // lookup, while checked exceptions keep it.
            if(e instanceof RuntimeException || !(e instanceof Exception))
            {
                InternalBeanCaller.init();
            }
            // Failure recovery looks for instances of the step next to this one. Two or more is an
            // assertion error, none means the create did not commit, and exactly one is taken as
            // the result.
            Step[] steps = {step};
            List newProcInstElems = StepInst.getNeighbors(this, steps, beginOrOuterStr);
            if (newProcInstElems.size() > 1)
            {
                // More than one instance was found.
                throw new AssertionException("parentProcInst + step is not unique", e);
            }
            if (newProcInstElems.size() < 1)
            {
                // None of the instances was committed.
                throw new BpmOpFailedException(Msg.def.get(398,
                                               step.toString(),
                                               toString()), e);
            }
            retval = (ProcInstElem) newProcInstElems.get(0);
        }

        // Adjust caches:
        // If UseOuterProcInst and instantiatesAsProcInst,
        //     invalidate this.endStepInst
        // else if endStep
        //     set endStepInst with the transaction suspended
        if ( beginOrOuterStr == "UseOuterProcInst" && step.instantiatesAsProcInst())
        {
            // When the outer procInst was made for an end step, the cached end step instance is
            // cleared so that it is read again from storage.
            if (step.isEndStep())
            {
                setUndetermined(endStepInstAtrCN);
            }
        }
        else
        {
            if (step.isEndStep())
            {
                // The end step link is written with the current transaction suspended and is
                // resumed in finally, even if the setter throws.
                Transaction.suspend();
                try
                {
                    setEndStepInst((StepInst) retval);
                }
                finally
                {
                    Transaction.resume();
                }
            }
        }
        return retval;
    }

    /**
     * Creates an instance of a step of this definition within the current transaction. The step
     * must allow dynamic instantiation, belong to this definition and be volatile. A non-iterating
     * subprocess step returns the outermost new procInst; any other step returns the begin step
     * instance.
     */
    public ProcInstElem instantiateStep(Step step)
        throws BpmOpFailedException
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "instantiateStep", this, new Object[]{step});
        if ( ! step.isDynamicInstantiation())
        {
            throw new EpiIllegalStateException(Msg.def.get(535));
        }

        checkStepInProc(step);

        if ( ! step.isVolatile())
        {
            throw new EpiIllegalArgumentException(Msg.def.get(540, step.getName()));
        }

        RootCreateInfo rootCreateInfo = new RootCreateInfo(this);
        // The create info is built with this instance's parent, not this instance, and is flagged
        // as dynamic.
        CreateInfo createInfo = new CreateInfo(rootCreateInfo,
					       getParentProcInst());
        createInfo.setDynamicInstantiation( true );

	try
        {
	    StepInst beginStepInst = step.instantiate(this, createInfo);
            ProcInst outermostProcInst = createInfo.outermostProcInst;

            // Pending nested creates run before the result is chosen, and the begin step's
            // previous-steps link is cleared so it is reloaded.
            createInfo.doNextStackCreates();
            beginStepInst.setUndetermined(StepInst.prevsAtrCN);
	    if ( step instanceof SubprocessStep
		&& step.getIterType() == IterationType.noneCN )
	    {
		// The returned object is registered as new before it is handed back.
		CreateInfo.addNewObj( outermostProcInst );
                if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "instantiateStep", null, outermostProcInst);}                return outermostProcInst ;
	    }
	    else
	    {
                CreateInfo.addNewObj( beginStepInst );
                if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "instantiateStep", null, beginStepInst);}                return beginStepInst ;
	    }
	}
        catch (ApplicationException e)
        {
            // Application failures are wrapped in BpmOpFailedException naming the step and this
            // instance.
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get(465), e, step, this);
        }
    }

    /**
     * Applies the same checks as instantiateStep. An instance not yet stored creates the step in
     * the current transaction, while a stored one goes through instantiateStepWithBean. Unlike
     * instantiateStep, the outer procInst is returned whenever the step instantiates as a
     * procInst, iterating or not.
     */
    public ProcInstElem instantiateStepInSideTxn(Step step)
        throws BpmOpFailedException
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "instantiateStepInSideTxn", this, new Object[]{step});
        if ( ! step.isDynamicInstantiation())
        {
            throw new EpiIllegalStateException(Msg.def.get(535));
        }
        checkStepInProc(step);
        if ( ! step.isVolatile())
        {
            throw new EpiIllegalArgumentException(Msg.def.get(540, step.getName()));
        }
        try
        {
            ProcInstElem retVal = null;
            if (isNew())
            {
                RootCreateInfo rootCreateInfo = new RootCreateInfo(this);
                CreateInfo createInfo = new CreateInfo(rootCreateInfo,
                                                       getParentProcInst());
                createInfo.setDynamicInstantiation( step.isDynamicInstantiation());
                StepInst beginStepInst = step.instantiate(this, createInfo);
                beginStepInst.setUndetermined(StepInst.prevsAtrCN);
                if (step.instantiatesAsProcInst())
                {
                    CreateInfo.addNewObj( createInfo.outermostProcInst );
                    retVal = createInfo.outermostProcInst;
                }
                else
                {
                    CreateInfo.addNewObj( beginStepInst );
                    retVal = beginStepInst;
                }
            }
            else
            {
                retVal = instantiateStepWithBean(step, "UseOuterProcInst");
            }
            if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "instantiateStepInSideTxn", null, retVal);}            return retVal ;
        }
        catch (ApplicationException e)
        {
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get(465), e, step, this);
        }
    }

    /**
     * Returns the ad hoc control step instances of this instance, sorted by
     * AdHocControl.sortAdHocControls. The cached list is used when determined or when the
     * definition has no ad hoc steps; otherwise the step instance table is queried by parent id
     * and ad hoc step ids.
     */
    public List getAdHocControls()
	throws DataManagerException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "getAdHocControls", this, new Object[]{});
        if (isDetermined(adHocControlsIntAtrCN))
        {
            List adHocControlsInt = getAdHocControlsInt();if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "getAdHocControls", null, adHocControlsInt);}            return adHocControlsInt ;
        }

        BusinessProcess busProc = getBusProc();
        SubprocessStep [] adHocSteps = busProc.getAdHocs();
        // No ad hoc steps: nothing to query
        if ( adHocSteps.length < 1 )
        {
            // With no ad hoc steps, the stored list is returned as it is, without a query.
            List adHocControlsInt = getAdHocControlsInt();if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "getAdHocControls", null, adHocControlsInt);}            return adHocControlsInt ;
        }

	// OK, we must do a query:
        StringBuffer sb = new StringBuffer(adHocSteps.length * 20 + 200);
        // One bind value per ad hoc step plus the parent id. For three steps the clause reads "...
        // parent2proc_inst = ?  and step2step in (  ?, ?, ?)" with four bind values.
        int numS = adHocSteps.length;
        TypedList bindList = new TypedList(String.class, numS + 1);
        sb.append("from TABLE_BPM_STEP_INST s where parent2proc_inst = ? ");
        bindList.add(getId());
        sb.append(" and step2step in ( ");
        for ( int stepIdx = 0; stepIdx < numS; stepIdx++)
        {
            sb.append(" ?,");
            bindList.add(adHocSteps[stepIdx].getObjid());
        }
        // Turns the trailing comma into the closing bracket. This relies on at least one step
        // having been appended, which the early return above guarantees.
        sb.setCharAt(sb.length() - 1, ')'); // Ending and also removes the last ,
        String fromClause = sb.toString();
        Object bindAtrs[] = bindList.toArray();
        List retval = new ArrayList(adHocSteps.length);
        DbUtil.stepInstQuery(fromClause, bindAtrs, retval);
        AdHocControl.sortAdHocControls(retval);
        Transaction txn = (mellano.epi.session.EpiSessionContext.getCurrentSession().getTransaction());
        // The result is cached only inside an active transaction; outside one, every call queries
        // again.
        if ( txn.isActive() )
        {
            setAdHocControlsInt( retval );
        }

List list = retval;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "getAdHocControls", null, list);
return list ;
    }

    void setAdHocControls(List adHocControls)
    {
        setAdHocControlsInt( adHocControls );
    }

    void addAdHocControls(AdHocControl adHocControl)
    {
        addAdHocControlsInt( adHocControl );
    }


    abstract protected List getAdHocControlsInt();
    abstract protected void setAdHocControlsInt(List adHocControls);
    abstract protected boolean addAdHocControlsInt(AdHocControl adHocControl);


    /**
     * @blgen.ejb.getter name="WasSuspendendWithIgnore" has_setter="true"
     * has_getter="true" has_additional_getter="false" final="false"
     * @blgen.ejb.BridgedByMethods primary_bridged_method="get_set_WasSuspendendWithIgnore"
     * dynamic_nonbridged_methods="{get_set_WasSuspendendWithIgnore}"
     */
    abstract protected RendDepSuspAffects getWasSuspendendWithIgnore();
    abstract protected void setWasSuspendendWithIgnore(RendDepSuspAffects rendDepAffects);

    /**
     * True only for the ignore policy. changeRootStatus reads it on resume to tell dependencies
     * how the suspend was done.
     */
    boolean getWasSuspendendWithIgn()
    {
        return getWasSuspendendWithIgnore()
            == RendDepSuspAffects.ignoreCN;
    }


    /**
     * @blgen.ejb.idx primary=false
     */
    public AdHocControl getAdHocControl(SubprocessStep adHocStep)
        throws DataManagerException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "getAdHocControl", this, new Object[]{adHocStep});
        // Only ad hoc steps that belong to this definition are accepted.
        if (adHocStep.getIterType() != IterationType.adHocCN)
        {
            throw new EpiIllegalArgumentException(Msg.def.get(533, adHocStep.toString()));
        }

        checkStepInProc( adHocStep );

        // If the cache was determined but lacks the step, it may be stale, so it is cleared and
        // one fresh query is made. If the cache was undetermined, the first lookup already
        // queried, so there is no retry.
        boolean wasDetermined = isDetermined(adHocControlsIntAtrCN);
        AdHocControl retval = findAdHocControlForStep(adHocStep);

        if (retval != null)
        {
AdHocControl control = retval;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "getAdHocControl", null, control);
return control ;
        }
        if (wasDetermined)
        {
            // since it wasn't in the set
            setUndetermined(adHocControlsIntAtrCN);
            retval = findAdHocControlForStep(adHocStep);
        }

AdHocControl control = retval;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "getAdHocControl", null, control);
return control ;
    }

    /**
     * Linear search of getAdHocControls by identity of the subprocess step; returns null when no
     * control matches.
     */
    private AdHocControl findAdHocControlForStep(SubprocessStep adHocStep)
        throws DataManagerException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "findAdHocControlForStep", this, new Object[]{adHocStep});
        List adHocControls = getAdHocControls();
        int numA = adHocControls.size();
        for(int adHocIdx = 0;   adHocIdx < numA;  adHocIdx++) {
            AdHocControl adHocControl = (AdHocControl) adHocControls.get (adHocIdx);
            if (adHocControl.getSubprocessStep() == adHocStep)
            {
AdHocControl control = adHocControl;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "findAdHocControlForStep", null, control);
return control ;
            }
        }
AdHocControl control = null;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "findAdHocControlForStep", null, control);
return control ;
    }


    /**
     * Uses identity: the step's parent process must be the very definition object of this
     * instance.
     */
    private void checkStepInProc (Step step)
    {
        if (step.getParentProcess() == getBusProc() )
        {
            return ;
        }
        throw new EpiIllegalArgumentException(Msg.def.get(633, step.toString(), toString()));
    }

    /**
     * Loads by primary key. A data error and a missing row both become ProcInstNotFoundException,
     * the data error being kept as its cause.
     */
    static ProcInst getProcInst( String procInstId)
        throws ProcInstNotFoundException
    {
        ProcInst retval ;
        try
        {
            retval = (ProcInst)DataManagerFactory.get().queryByPrimaryKey(
                                                                          ProcInst.class, procInstId);
        }
        catch (DataManagerException e)
        {
            throw new ProcInstNotFoundException(procInstId, e);
        }
        if (retval == null)
        {
            throw new ProcInstNotFoundException(procInstId, null);
        }
        return retval;
    }

    /**
     * Off by default and shared by all instances. It decides whether roots and children get
     * context instances, and whether getContextInst may return null.
     */
    static private boolean s_CreateCtxInsts = false;

    static boolean isCreateCtxInsts()
    {
        return s_CreateCtxInsts;
    }

    /**
     * Turns the creation of a ContextInst per ProcInst on/off.
     * @param b turns the ContextInst per ProcInst on/off.
     * @return the previous setting for ContextInst per ProcInst.
     */
    public static boolean setCreateCtxInsts( boolean b)
    {
        // Returns the previous value so a caller can restore it afterwards.
        boolean retval = s_CreateCtxInsts;
        s_CreateCtxInsts = b;
        return retval;
    }

    /**
     * @param id the procInst id, or null to have one generated.
     * @throws BpmOpFailedException
     */
    static ProcInst createRootProcInst(BusinessProcess busProc,
					     String id, RootCreateInfo rootCreateInfo)
        throws BpmOpFailedException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "createRootProcInst", null, new Object[]{busProc, id, rootCreateInfo});
        // Arguments are checked before anything is created. The id may be null to have one
        // generated.
        if(busProc == null)
        {
            throw new EpiIllegalArgumentException(Msg.def.get(544));
        }
	if(rootCreateInfo == null)
	{
	    String msg = Msg.def.get(552, "rootCreateInfo");
	    throw new EpiIllegalArgumentException(msg);
	}
	// Root create info has no parent, takes its dynamic flag from the definition, and uses
	// iteration number "-1", which initIntern replaces with the new id.
	CreateInfo createInfo = new CreateInfo(rootCreateInfo, null);
	createInfo.setDynamicInstantiation( busProc.isDynamicInstantiation());
	createInfo.setIterSeqNum( "-1" ); // negative: replaced by the procInst id in initIntern
        ProcInst retval = null;
        try
        {
            // createIntern returns the begin step instance; the root itself is read from
            // createInfo.outermostProcInst.
            createIntern(busProc, null, null, id, null, createInfo, null, null);
	    retval = createInfo.outermostProcInst;
            // A root made here has no remote caller, so complete sends no remote completion
            // message for it.
            retval.setRemoteStepInstId(null);
            // An empty requested package name is treated the same as none.
            if ((rootCreateInfo.getRequestedPackage() != null) && (!rootCreateInfo.getRequestedPackage().equals("")))
            {
                retval.setCreatedByPackage(rootCreateInfo.getRequestedPackage());
            }
            // Deferred nested creates run inside the try, so their failures are wrapped as a
            // create failure as well.
            createInfo.doNextStackCreates();
        }
        catch (Exception e)
        {
            // Any exception during creation becomes BpmOpFailedException naming the id and the
            // definition.
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get(396), e, id, busProc);
        }

        // Creation events are reported only after the root and its nested creates exist, and only
        // when they have consumers. The legacy event also needs BPA compatibility.
        EventManager evtMgr =  EventManagerFactory.get();
        if ( evtMgr.hasConsumers( RootProcInstCreatedEvent.type ) )
        {
            evtMgr.report( new RootProcInstCreatedEvent( retval ) );
        }

        if ( ConfigCls.getBpaEventCompatibility() &&
             evtMgr.hasConsumers( RootCaseCreatedEvent.type ) )
        {
            evtMgr.report( new RootCaseCreatedEvent( retval) );
        }

        // Optionally locks the root and starts it at once, which makes the begin step available.
        if (rootCreateInfo.getMakeBeginStepInstAvailable())
        {
            LockerFactory.get().lockRootProcInst( retval , LockReason.beginStepInstAvailableCN);
            retval.startRootProcInst();
        }

ProcInst inst = retval;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "createRootProcInst", null, inst);
return inst ;
    }

    /**
     * Walks from this instance down to the procInst that owns beginStepInst, one parent-child pair
     * at a time: it maps root contexts, builds context instances and applies entry maps. This
     * instance must be that procInst or one of its ancestors; when it is the same instance there
     * is nothing to do.
     */
    void doRootContextMapping(StepInst beginStepInst, Object myIterElem, Map initialVar)
        throws BusProcExprException, DataManagerException
    {
        ProcInst tempProcInst = beginStepInst.getParentProcInst();
        if (this == tempProcInst)
        {
            return ;
        }
        // Pushes the chain bottom-up so the pops run top-down. Example: the begin step is in C,
        // whose parent is B, whose parent is this A. The stack receives C, B, A; A is popped as
        // the source, then B is mapped from A and C from B.
        StackUnsynch procInstsStack = Factory.createStack();
        procInstsStack.push(tempProcInst);
        while (tempProcInst != this)
        {
            tempProcInst = tempProcInst.getParentProcInst();
            procInstsStack.push(tempProcInst);
        }

        ProcInst fromProcInst = (ProcInst)procInstsStack.pop();

        while ( ! procInstsStack.isEmpty() )
        {
            ProcInst toProcInst = (ProcInst)procInstsStack.pop();

            RootContext fromSet = fromProcInst.getRootContext();
            RootContext toSet = toProcInst.getRootContext();
            SubprocessStep subStep = toProcInst.getSubprocessStep();
            // Root contexts are mapped only when parent and child hold different non-null
            // contexts, with the child set as the current fault element.
            if (fromSet != toSet && fromSet != null && toSet != null)
            {
                ThreadFaultInfo.setCurrProcInstElem( toProcInst);
                BusinessProcess bProc = fromProcInst.getBusProc();
                bProc.getProcExecutor().doParent2ChildRootContextMapping
                    ( subStep, fromSet, toSet);
            }
            // A non-null initialVar always creates a new context from it. Otherwise, if context
            // creation is on, the subprocess step's action copies, shares or creates the context.
            // With creation off, or an action outside those three, the child gets null.
            ContextInst ctxInst = null;
            if ( initialVar != null )
            {
                ctxInst = ContextInst.create( toProcInst.getBusProc(), initialVar);
            }
            else
            {
                ContextInstAction ctxAction = subStep.getContextInstAction();
                if ( isCreateCtxInsts() )
                {
                    switch ( ctxAction.value)
                    {
                        case ContextInstAction.copyEnumValCN:
                            // Copy and share both first check that the child may use the parent's
                            // process variables.
                            ProcExecutor.validateUseParentProcVars(fromProcInst, toProcInst);
                            ctxInst = fromProcInst.getContextInst().copyForChild();
                            break;
                        case ContextInstAction.shareParentEnumValCN:
                            ProcExecutor.validateUseParentProcVars(fromProcInst, toProcInst);
                            ctxInst = fromProcInst.getContextInst();
                            break;
                        case ContextInstAction.createNewEnumValCN:
                            ctxInst = ContextInst.create( toProcInst.getBusProc(), null);
                            ctxInst.makeTransient( toProcInst.isTransient() );
                            toProcInst.getBusProc().getProcExecutor().initVariables(ctxInst.getVar());
                            break;
                    }
                }
            }
            // Stored before input mapping, which writes into this context.
            toProcInst.setContextInst ( ctxInst );
            SubprocessContextMap subprocMap = subStep.getSubprocContextMap();

            if (subprocMap != null)
            {
                // Input mapping runs only for a non-empty entry map: the source's executor
                // computes the values, and the child's executor applies them.
                ContextMapping [] inputMap = subprocMap.getEntryMap();
                if ( inputMap != null && inputMap.length > 0)
                {
                    // Do input mapping:
                    ProcExecutor pe = fromProcInst.getBusProc().getProcExecutor();
                    Map inParams = pe.getSubprocessInputMapping( subStep, fromProcInst,
                                                                 myIterElem );

                    BusinessProcess toProc = toProcInst.getBusProc();
                    pe = toProc.getProcExecutor();
                    pe.applyEntryContextMap(toProcInst, inParams);
                    // Definitions without early focus init get their focus only now, after entry
                    // mapping, with the source instance as parent.
                    if ( ! toProc.isDoRunInitFocusEarly() )
                    {
                        toProcInst.initFocusIntern(toProc, fromProcInst, myIterElem, null);
                    }
                }
            }
            /* Save previous iteration to use in evaluating next one */
            fromProcInst = toProcInst;
        }
    }

    /**
     * Maps contexts from this root down to the begin step's procInst, then makes the begin step
     * available with reason first. Data errors and missing definitions become
     * BpmOpFailedException.
     */
    private void startRootProcInstIntern()
	throws BusProcExprException, BpmOpFailedException
    {
        ThreadFaultInfo.setCurrProcInstElem ( this);

        try
        {
            StepInst beginStepInst = getBeginStepInst();
            doRootContextMapping(beginStepInst, null, null);

            List maybeAvail = Collections.singletonList(beginStepInst);
            StepInst.makeAvailIntern(maybeAvail, null, null,
                                     AvailableReason.firstCN, new FinishInfo());
        }
        catch (DataManagerException e)
        {
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get(620), e, this);
        }
        catch (BusProcNotFoundException e)
        {
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get(620), e, this);
        }
    }

    /**
     * Start the procInst.
     */
    public void startRootProcInst()
	throws UnworkableProcInstElemException,
               BusProcExprException,
               BpmOpFailedException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "startRootProcInst", this, new Object[]{});
	// Only a root can be started, and LockPolicy requires it to be workable.
	if (getParentProcInst() != null)
	{
	    throw ExceptionFactory.createEpiIllegalArgument
		(Msg.def.get(538), this);
	}
        LockPolicy.sgl.requireRootStatus( this, RootProcInstStatus.workableCN );
        // Transient roots run their steps in this thread, while persistent ones only make the
        // begin step available.
        if (isTransient())
        {
            try
            {
                startTransientRootProcInst();
            }
            catch (PreconditionFailedException e)
            {
                // A failed precondition is reported as an operation failure carrying this id.
                throw new BpmOpFailedException(e.getMessage(), e, this.getId());
            }
        }
        else
        {
            startRootProcInstIntern();
        }
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "startRootProcInst", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "startRootProcInst", null, retObj);}}
    }

    /**
     * Starts the root and runs the captured step sequence in this thread; nothing runs when no
     * step was captured.
     */
    private void startTransientRootProcInst()
        throws BpmOpFailedException, PreconditionFailedException
    {
        StepInst firstStepInst = startAndRunRootProcInst();

        if ( firstStepInst != null )
        {
            InServerExecControllerCls.runStepInstSeq(firstStepInst);
        }
    }

    /**
     * Opens a per-thread slot, starts the root so the step made available lands in that slot, then
     * removes and returns it. A captured step not yet started is started here with reason other.
     * Running the sequence is left to the caller.
     */
    public StepInst startAndRunRootProcInst ()
        throws BpmOpFailedException,
               PreconditionFailedException
    {
        ThreadFaultInfo.setCurrProcInstElem ( this);

        InServerExecControllerCls.makeSlotToRunStepInstInThisThread();

        startRootProcInstIntern();

        StepInst firstStepInst
            = InServerExecControllerCls.removeSlotToRunStepInstInThisThread();
        if (firstStepInst != null
                && firstStepInst.getStatusIntern() != StepInstStatus.startedCN)
        {
            firstStepInst.startIntern( StartReason.otherCN);
        }
        return firstStepInst;
    }



    /**
     * Lookup an {@link AdHocControl} of this process,
     * based on the caller-bound ad hoc step,
     * and use it to create a new ad hoc process instance.
     * @param createInfo the description of the ad hoc to create.
     * @return The newly created ad hoc process instance.
     * @blgen.epi.end_doc */
    public ProcInst createCallerBoundAdHoc(AdHocCreateInfo createInfo)
        throws DataManagerException, BpmOpFailedException
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "createCallerBoundAdHoc", this, new Object[]{createInfo});
        // Needs the definition's caller-bound ad hoc step; without one it throws
        // CallerBoundAdHocCreationNotSupportedException. The ad hoc is created through this
        // instance's control for that step.
        SubprocessStep callerBoundStep =  getBusProc().getCallerBoundAdHocStep();
        if ( callerBoundStep == null )
        {
            String msg = Msg.def.get(359,
                                     getBusProc().getFullName());

            throw  new CallerBoundAdHocCreationNotSupportedException( msg, null /* no cause */);
        }
        AdHocControl adHocControl = getAdHocControl ( callerBoundStep );

ProcInst inst = adHocControl.createAdHoc( createInfo );if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "createCallerBoundAdHoc", null, inst);}
return inst ;
    }


    /**
     * Change the root status and report the matching events, if they have consumers.
     */
    public void setRootStatusAndReportEvents( RootProcInstStatus status)
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "setRootStatusAndReportEvents", this, new Object[]{status});
        // Builds the event for the new status with the current root status as the previous one,
        // stores the status, then reports. Closed, suspended and workable also get legacy events
        // under BPA compatibility, while cancelled first deletes pendings and alarms. Any other
        // status is stored with no events.
        EventManager evtMgr =  EventManagerFactory.get();
        Event evt  = null;
        Event legacyEvt = null;

        if ( status == RootProcInstStatus.closedCN )
        {
            if ( evtMgr.hasConsumers( RootProcInstIsClosedEvent.type  ) )
            {
                evt = new RootProcInstIsClosedEvent( this, getRootStatus() );
            }

            if ( ConfigCls.getBpaEventCompatibility() &&
                 evtMgr.hasConsumers( RootCaseClosedEvent.type ))
            {
                legacyEvt = new RootCaseClosedEvent(this);
            }
        }
        else if ( status == RootProcInstStatus.suspendedCN )
        {
            if ( evtMgr.hasConsumers( RootProcInstIsSuspendedEvent.type) )
            {
                 evt = new RootProcInstIsSuspendedEvent( this, getRootStatus() );
            }

            if ( ConfigCls.getBpaEventCompatibility() &&
                 evtMgr.hasConsumers( RootCaseSuspendedEvent.type ))
            {
                legacyEvt = new RootCaseSuspendedEvent(this);
            }
        }
        else if ( status == RootProcInstStatus.workableCN )
        {
            if ( evtMgr.hasConsumers( RootProcInstIsWorkableEvent.type ))
            {
                evt = new RootProcInstIsWorkableEvent( this, getRootStatus() );
            }

            if ( ConfigCls.getBpaEventCompatibility() &&
                 evtMgr.hasConsumers(RootCaseResumedEvent.type ) )
            {
                legacyEvt = new RootCaseResumedEvent(this);
            }
        }
        else if ( status == RootProcInstStatus.cancelledCN )
        {
            // Deletes pendings and alarm instances
            cleanupDeadProcInst();

            // Cancellation has no legacy counterpart.
            if ( evtMgr.hasConsumers( RootProcInstIsCancelledEvent.type ) )
            {
                evt = new RootProcInstIsCancelledEvent( this, getRootStatus() );

            }
        }

        // Stored before reporting so consumers read the new value, while each event already holds
        // the old one.
        setRootStatusIntern(status);

        if ( evt != null )
        {
            evtMgr.report( evt );
        }
        if ( legacyEvt != null )
        {
            evtMgr.report( legacyEvt );
        }
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
        if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "setRootStatusAndReportEvents", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "setRootStatusAndReportEvents", null, retObj);}}
    }

    /**
     * Deletes pending step records and alarm instances of the whole root; used for both close and
     * cancel.
     */
    private void cleanupDeadProcInst()
    {
        StepInstPending.deletePendingForRootProcInst( this );
        AlarmInst.cleanUpAlarmInstsInRootProcInst(this);
    }

    /**
     * Dispatches on the target: workable resumes, closed closes, suspended suspends and cancelled
     * cancels. rendDepAffects is not used for resume. Any other value only reaches the assert.
     */
    public void gotoRootStatus(RootProcInstStatus newStatus, RendDepSuspAffects rendDepAffects)
        throws Exception
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "gotoRootStatus", this, new Object[]{newStatus, rendDepAffects});
        switch( newStatus.getValue() )
        {
            case RootProcInstStatus.workableEnumValCN  : resumeRootProcInst(); break;
            case RootProcInstStatus.closedEnumValCN : closeRootProcInst( rendDepAffects ); break;
            case RootProcInstStatus.suspendedEnumValCN  : suspendRootProcInst( rendDepAffects ); break;
            case RootProcInstStatus.cancelledEnumValCN : cancelRootProcInst( rendDepAffects ); break;
            default :
                assert false;
        }
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "gotoRootStatus", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "gotoRootStatus", null, retObj);}}
    }

    /**
     * Adds this instance and then each ancestor up to the root, in that order.
     */
    private void appendAncestorProcInsts( Collection ancestors)
    {
        ProcInst pi = this;
        while ( pi != null )
        {
            ancestors.add( pi );
            pi = pi.getParentProcInst();
        }
    }


    /**
     * Changes the root status of this root procInst and handles its
     * step instances, pendings, rendezvous and dependencies.
     */
    void changeRootStatus(RootProcInstStatus newStatus,
                          RendDepSuspAffects rendDepAffects,
                          boolean ckForCanHan)
        throws DataManagerException,
               BpmOpFailedException,
               BusProcExprException,
               BusProcNotFoundException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "changeRootStatus", this, new Object[]{newStatus, rendDepAffects, new Boolean(ckForCanHan)});
        //  Change the rootStatus of this procInst and all nested procInsts and stepInsts.
        RootProcInstStatus oldStatus = getRootStatusIntern();
        // Collects follow-up work from availability and dependency processing; needTxn is set on
        // resume from suspended.
        FinishInfo finishInfo = new FinishInfo();
        boolean isResume = false;
        final boolean isActivating = newStatus == RootProcInstStatus.workableCN;

        // On resume the status is set workable, reported and committed first, so the step
        // instances handled below already see a workable root. For other targets the status keeper
        // is told the old status here and the new one after the mid commit.
        if (isActivating)
        {
            //
            //  set the rootStatus to ACTIVE with an update.
            //

            // Queues events
            setRootStatusAndReportEvents( RootProcInstStatus.workableCN );

            LockPolicy.sgl.commitBegin(this, CommitReason.rootStatusChange1CN);
            // Notify the status keeper
            LockPolicy.sgl.notifyStatusKeeper(newStatus, this, isResume );

        }
        else
        {
            // Notify the status keeper
            LockPolicy.sgl.notifyStatusKeeper(oldStatus, this, isResume );
        }
        // Status-specific cleanup: close deletes pendings and alarms, suspend lets pendings handle
        // the suspend, and a resume from suspended resumes pendings and marks that a transaction
        // is needed.
        if ( newStatus == RootProcInstStatus.closedCN )
        {
            cleanupDeadProcInst();
        }
        else if (newStatus == RootProcInstStatus.suspendedCN)
        {
            Msg.def.get(741);
            StepInstPending.handleSuspend(this);
        }
        else if (newStatus == RootProcInstStatus.workableCN
		 && oldStatus == RootProcInstStatus.suspendedCN)
	{
            //  Do resume pendings if necessary
            StepInstPending.handleResume(this);
	    finishInfo.needTxn = true;
            isResume = true;
	}


        //
        //  Gather stepInsts and procInsts...
        //
        Collection stepInsts = new ArrayList();
        Collection procInsts = new ArrayList();

        // Gathers all step instances and procInsts of the root. Persistent roots are queried from
        // storage by root id; transient roots skip the queries.
        Object [] bindAtrs = new String[]{getId()};
	if (!isTransient())
	{
	    DbUtil.stepInstQuery("from TABLE_BPM_STEP_INST s where root2proc_inst = ?", bindAtrs, stepInsts);
	    DbUtil.procInstQuery("from TABLE_BPM_PROC_INST p where root2proc_inst = ?", bindAtrs, procInsts);
	    // Under the remove policy, prerequisites are loaded in bulk because removeDeps reads them
	    // below.
	    if (rendDepAffects == RendDepSuspAffects.removeCN)
	    {
                DbUtil.loadPrereqs( this, stepInsts); // For removeDeps() below
	    }
        }

        // Adds objects created in this transaction whose root is this instance, since the storage
        // queries cannot return them yet.
        Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
        List newObjs = txn.getCreated();
        int numN = newObjs.size();
        for(int newObjIdx = 0; newObjIdx < numN; newObjIdx++) {
            Object obj = newObjs.get(newObjIdx);
            if(obj instanceof ProcInstElem)
            {
                ProcInstElem pi = (ProcInstElem) obj;
                if( pi.getRootProcInst() == this)
                {
                    if( obj instanceof ProcInst)
                    {
                        procInsts.add(obj);
                    }
                    else if ( obj instanceof StepInst)
                    {
                        stepInsts.add(obj);
                    }
                }
            }
        }

	Iterator iter = stepInsts.iterator();
	List stepInstsToMakeAvail = new ArrayList(20);
	List depends = new ArrayList();  // Accum for later dependency processing
	List depsToRemove = new ArrayList();
        // True only on a resume that follows a suspend with ignore; it is passed to dependency
        // updates.
        boolean wasSuspendendWithIgnore =
                newStatus == RootProcInstStatus.workableCN && getWasSuspendendWithIgn();
        int num = stepInsts.size();
        for(int stepIdx = 0;   stepIdx < num;  stepIdx ++)
        {
            StepInst stepInst = (StepInst) iter.next();
            Step step = stepInst.getStep();
            // On resume, deferred actions flagged during the suspension are applied and their
            // flags cleared. A return-pending step with zero control count is finished, and
            // flagged steps are queued for availability.
            if (isActivating)
            {
                if ( stepInst.getDoFinishOnResume() )
                {
                    if ( stepInst.getStatusIntern() == StepInstStatus.returnPendingCN
                        && stepInst.getControlCount()  == 0)
                    {
                        stepInst.finishIntern(null, null);
                    }
                    stepInst.setDoFinishOnResume(false);
                }
                if ( stepInst.getDoMakeAvailOnResume() )
                {
                    stepInstsToMakeAvail.add ( stepInst );
                    stepInst.setDoMakeAvailOnResume( false );
                }
            }
            // Remote process steps still waiting for their callee forward the new status to it,
            // for workable, suspended, closed and cancelled targets.
            if (step.getType() == StepType.remoteProcessCN)
            {
                if (stepInst.getStatusIntern() == StepInstStatus.returnPendingCN)
                {
                    switch (newStatus.getValue())
                    {
                        case RootProcInstStatus.workableEnumValCN:
                        case RootProcInstStatus.suspendedEnumValCN:
                        case RootProcInstStatus.closedEnumValCN:
                        case RootProcInstStatus.cancelledEnumValCN:
                            RemoteCallerStatusChangedMsg.send(stepInst, newStatus, rendDepAffects);
                            break;
                        default:
                            // Do nothing
                            break;
                    }
                }
            }
            // Dependency policy per step instance: keep leaves links alone, ignore updates
            // dependents in other roots, and remove deletes dependents and prerequisites in other
            // roots. On cancel with cancel-handler checks, steps that can run while cancelling are
            // skipped.
            switch (rendDepAffects.getValue())
            {
                case RendDepSuspAffects.keepEnumValCN:
                    break;

                case RendDepSuspAffects.ignoreEnumValCN:

                    if (stepInst.getHasDependents())
                    {
                        List deps = stepInst.getDependents();
                        // Dependencies within the same root are dropped from the list, so only
                        // links to other roots are affected.
                        deps = Dependency.omitSameRootProcInstDeps(deps);
                        depends.addAll(changeDepsRootStatus
                                       (this, deps, newStatus, wasSuspendendWithIgnore, finishInfo));
                    }
                    break;
                case RendDepSuspAffects.removeEnumValCN:
                    if (newStatus == RootProcInstStatus.cancelledCN
                        && ckForCanHan && FaultInfo.canRunWhenCancelling(stepInst))
                    {
                        break;
                    }
                    if (stepInst.getHasDependents())
                    {
                        List deps = stepInst.getDependents();
                        deps = Dependency.omitSameRootProcInstDeps(deps);
                        // Removed links are kept for deletion after the mid commit, and the ones
                        // returned by removeDeps are kept to revisit.
                        depsToRemove.addAll(deps);
                        depends.addAll(removeDeps
                                       (this, deps));
                    }

                    //  Always look at prereq deps, because they may be waiting
                    //  on an immediate dependency with no rendezvous.
                    List deps = stepInst.getPrereqs();
                    deps = Dependency.omitSameRootProcInstDeps(deps);
                    if (deps.size() > 0)
                    {
                        depsToRemove.addAll(deps);
                        depends.addAll(removeDeps
                                       (this, deps));
                    }
                    break;
                default:
                    throw new AssertionException("unhandled enum: "+rendDepAffects);
            }
        }

	// When dependencies are ignored or removed, update the rendezvous step insts:
	if (rendDepAffects == RendDepSuspAffects.ignoreCN
	    || rendDepAffects == RendDepSuspAffects.removeCN )
	{
            // For ignore and remove, all rendezvous of the affected step instances are locked
            // together first, then each membership record is updated.
            List rendStepInsts = TravProcInst.loadRendStepInsts(this);
            // Rendezvous group update
            List lockedRends = new ArrayList(rendStepInsts.size());
            int numR = rendStepInsts.size();
            for(int rendIdx = 0;   rendIdx < numR ; rendIdx ++)
            {
                RendStepInst rsi = (RendStepInst) rendStepInsts.get(rendIdx);
                lockedRends.add(rsi.getRendezvous());
            }
	    LockerFactory.get().lockCollection(this, lockedRends, MultiLockReason.rendezvousCN);
            int numR1 = rendStepInsts.size();
            for(int rendIdx = 0;   rendIdx < numR1;  rendIdx ++)
            {
                RendStepInst rsi = (RendStepInst) rendStepInsts.get(rendIdx);

		Rendezvous rend = rsi.getRendezvous();
		StepInst stepInst = rsi.getStepInst();

		// Workable sweeping for RPs
		if (newStatus == RootProcInstStatus.workableCN)
		{
                    // On resume every record must have been marked ignore-suspended. The mark is
                    // cleared; if nothing is outstanding the record is removed and a prerendezvous
                    // step is queued for availability, otherwise the step rejoins the group.
                    assert rsi.isIgnoreSusp()
                        : "RendStepInst=" + rsi.toString()
                        + " is being resumed but its isIgnoreSusp is false";

                    rsi.setIgnoreSusp(false);
		    if ( rend.getNumOutstanding() < 1)
		    {
			rsi.remove();
                        if ( stepInst.getStatusIntern() == StepInstStatus.prerendezvousCN )
                        {
                            stepInstsToMakeAvail.add( stepInst );
                        }
		    }
		    else
		    {
			rend.addStepInstsIntern( stepInst, false);
		    }
		}
		// Suspended - remove from groups
		else
		{
                    // For other targets the step leaves the group. The record is deleted under the
                    // remove policy or for a marching rendezvous; otherwise it is marked so that
                    // resume can restore it.
                    rend.removeStepInstsIntern( stepInst, false, false );
                    if (rendDepAffects == RendDepSuspAffects.removeCN
                        || rend.isMarching() )
                    {
                        rsi.remove();
                    }
                    else
                    {
                        rsi.setIgnoreSusp(true);
                    }
                }
            }
        } // if ignore

        // Cancel runs cancel handlers over candidate procInsts: every gathered one for persistent
        // roots. For transient roots only the chain from the current step instance's procInst up
        // to the root is used, or none, with an error logged, when no step instance is current.
        if (newStatus == RootProcInstStatus.cancelledCN)
        {
            Collection maybeCanHandPis = procInsts;
            if ( isTransient() )
            {
                maybeCanHandPis = new ArrayList();
                Object obj = ThreadFaultInfo.getCurrProcInstElem();
                if ( obj instanceof StepInst )
                {
                    ProcInst nearestProcInst = ((StepInst)obj).getParentProcInst();
                    nearestProcInst.appendAncestorProcInsts(maybeCanHandPis);
                }
                else
                {
                    // No current step instance to find the ancestors from
                    String msg = Msg.def.get(696, toString());
                    log.error( msg );
                }
            }
            FaultInfo.runCancelHandlers( this, null, maybeCanHandPis );
        }
        else if (newStatus == RootProcInstStatus.closedCN
            || newStatus == RootProcInstStatus.suspendedCN)
	{
	    // Close and suspend store the status and report events only here, after steps,
	    // dependencies and rendezvous are handled. Resume did so at the start, and cancel does not
	    // do it in this method.
	    setRootStatusAndReportEvents( newStatus );
	}
	// Steps queued above become available with reason resumed, sharing finishInfo.
	if (stepInstsToMakeAvail.size() > 0)
	{
	    StepInst.makeAvailIntern(stepInstsToMakeAvail,
				     null, null, // no focusIter; no rendAtCompletions
				     AvailableReason.resumedCN,
				     finishInfo);
	}

        // Commits before the status keeper is told about close or suspend and before dependencies
        // are removed.
        LockPolicy.sgl.commitBegin(this, CommitReason.rootStatusChange3CN);

        if ( newStatus == RootProcInstStatus.closedCN || newStatus == RootProcInstStatus.suspendedCN)
        {
            // Notify the status keeper
            LockPolicy.sgl.notifyStatusKeeper(newStatus, this, isResume );
        }

        // Deletes the links collected under the remove policy, then lets each affected dependency
        // make its step available or finished. Steps reported back have their dependency caches
        // cleared and are made available with reason dependency removed.
        int numD = depsToRemove.size();
        for(int depIdx = 0;   depIdx < numD ; depIdx ++)
        {
            Dependency dep = (Dependency) depsToRemove.get(depIdx);
	    dep.remove();
        }
        List stepInstsWithDependencyIgnored = new ArrayList();
        int numD1 = depends.size();
        for(int depIdx = 0;   depIdx < numD1 ; depIdx ++)
        {
            Dependency dep = (Dependency) depends.get(depIdx);

            if (dep.makeDepAvailOrFin(false,  // doUnblockDependents
                                      finishInfo))
			{
                            stepInstsWithDependencyIgnored.add
				(dep.getDependentStepInst());
			}
        }
        int num1 = stepInstsWithDependencyIgnored.size();
        for(int depStepIdx = 0;   depStepIdx < num1;  depStepIdx ++)
        {
            StepInst depStepInst
                        = (StepInst) stepInstsWithDependencyIgnored.get(depStepIdx);
            depStepInst.setUndetermined( StepInst.hasDependentsAtrCN);
            depStepInst.setUndetermined( StepInst.dependentsAtrCN);
        }
        if (stepInstsWithDependencyIgnored.size() > 0)
        {
            StepInst.makeAvailIntern(stepInstsWithDependencyIgnored,
                                     null, null, // no focusIter nor rendsAtComp
                                     AvailableReason.dependendencyRemovedCN,
                                     finishInfo);
        }

        // Final commit of everything done after the mid commit.
        LockPolicy.sgl.commitBegin(this, CommitReason.rootStatusChange4CN);
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "changeRootStatus", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "changeRootStatus", null, retObj);}}
    }

    /*(non-Javadoc)
     * @see mellano.bpm.ProcInstElem#getBusProcElem()
     */
    public BusProcElem getBusProcElem()
    {
        return getBusProc();
    }

    /**
     * Only business-time definitions get a calendar. The definition's calendar expression is tried
     * first, then the nearest ancestor's stored name, then the default. The stored name is the
     * found calendar's own name, and it is left unset when none is found. Other time types store
     * null.
     */
    private void initCalendar()
    {
        BusinessProcess bp = getBusProc();
        if (bp.getTimeType() == TimeType.businessCN)
        {
            ProcExecutor pe = bp.getProcExecutor();
            try
            {
                String calendarName = pe.evalCalendarExpr ( this );
                CalendarManager calMgr = CalendarManagerFactory.get();
                BizCalendar cal = null;
                ProcInst parent = getParentProcInst();

                // Attempt to use inheritance
                while ( calendarName == null
                        && parent != null)
                {
                    calendarName = parent.getCalendarNameIntern();
                    parent = parent.getParentProcInst();
                }

                if( calendarName == null)
                {
                    cal =  calMgr.find();
                }
                else
                {
                    cal = calMgr.find(calendarName);
                }
                if ( cal != null)
                {
                    setCalendarNameIntern( cal.getCalendarName() );
                }
            }
            catch (BusProcExprException bpee)
            {
                // An expression error becomes a state error naming the definition and this
                // instance.
                String msg = Msg.def.get(358, bp.getName(), toString());
                throw new EpiIllegalStateException(msg, bpee);
            }
        }
        else
        {
            setCalendarNameIntern( null );
        }
    }

    /**
     * Applies domain and JMS overrides from the root create info to roots only. Priority starts at
     * -1, meaning unset for getJmsPriority. A named domain excludes queue and priority overrides;
     * without a name the definition's domain is used and each non-null override is applied.
     */
    private void initExecutionDomainAtrs(RootCreateInfo rootCreateInfo )
    {
        //
        //  Allow JMS names to be specified only on the root procInsts.
        //

        if (getParentProcInst() != null)
        {
            return; // No action needed
        }

        String inExeDomName = rootCreateInfo.getExecutionDomainName();
        String jmsName = rootCreateInfo.getJmsQueueName();
        Integer jmsPriority = rootCreateInfo.getJmsPriority();
        setJmsPriority( -1 ); // initialize as an invalid value to designate "not set".

        if (inExeDomName != null)
        {
            // Example: a domain name together with a queue name throws, while a domain name alone
            // sets that domain and returns.
            if (jmsName == null && jmsPriority == null)
                {
                ExecutionDomainsCls execDomCls
                    = (ExecutionDomainsCls)ExecutionDomainFactory.get();
                ExecutionDomain execDom
                    = execDomCls.getNamedExecutionDomain(inExeDomName);
                setExecutionDomain( execDom );
                return;
            }
            throw new EpiIllegalArgumentException(Msg.def.get(483));
        }

        //  No execution domain name given: use the definition's domain
        //  and apply the JMS settings which are non-null.
        ExecutionDomain defnExeDom = getBusProc().getExecutionDomain();

        // Example: a queue name with a null priority keeps priority -1, so getJmsPriority falls
        // back to the domain's priority.
        setExecutionDomain(defnExeDom);

		if ( jmsName != null)
		{
			setJmsQueueName( jmsName );
		}
		if (jmsPriority != null )
		{
			int priority = jmsPriority.intValue();
			setJmsPriority(priority);
        }
    }

    /**
     * Copies non-empty custom variables into the variable map and loads CDO XML into the context.
     * initIntern calls it only when contexts are created.
     */
    private void initVar( RootCreateInfo rootCreateInfo )
    {
        Map customVar = rootCreateInfo.getVar();
        if ( customVar != null && customVar.size() > 0 )
        {
            Map var = getVar();
            var.putAll( customVar );
        }
        String cdoXml = rootCreateInfo.getCdoXml();
        if ( cdoXml != null )
        {
            getContextInst().initCdoXml( cdoXml );
        }
    }

    /**
     * The traversal object decides which subprocess instances are returned; a null traversal is
     * rejected.
     */
    public List getSubprocInsts( ProcInstTraversal trav)
    {

        if(trav == null)
        {
            throw new EpiIllegalArgumentException(Msg.def.get(547));
        }
        return trav.getSubprocInsts(this) ;
    }


    /**
     * The traversal object decides which step instances are returned; a null traversal is
     * rejected.
     */
    public List getStepInsts( ProcInstTraversal trav )
    {
        if(trav == null)
        {
            throw new EpiIllegalArgumentException(Msg.def.get(547));
        }
        return trav.getStepInsts(this) ;
    }


    /**
     * @blgen.epi.end_doc
     */
    public Step getStep()
    {

        // A root has no subprocess step, so this returns null for a root.
        return getSubprocessStep();
    }

    /**
     * Used by closeRootProcInst and cancelRootProcInst.
     * @param rendDepAffects
     * @throws BpmOpFailedException
     * @throws BusProcExprException
     */
    private void closeOrCancelRootProcInstIntern( RendDepSuspAffects rendDepAffects,
                                                  RootProcInstStatus newStatus,
                                                  RootProcInstStatus newTransitionINGStatus,
                                                  CommitReason commitReason )
        throws BpmOpFailedException, BusProcExprException
    {
        assert newStatus == RootProcInstStatus.closedCN
            || newStatus == RootProcInstStatus.cancelledCN
            : "not closing or cancelling a procInst";

       // Ignore is not accepted for close or cancel; the message lists keep and remove as the
       // choices.
       if (rendDepAffects == RendDepSuspAffects.ignoreCN)
        {
            String msg = Msg.def.get(346, newStatus.toString(),
                                     RendDepSuspAffects.keepCN.toString(),
                                     RendDepSuspAffects.removeCN.toString(),
                                     RendDepSuspAffects.ignoreCN.toString());

            throw new EpiIllegalArgumentException(msg);
        }

       // True means another thread already moved the root to this status or its transitional
       // status, so nothing more is done.
       if (commitRootStatusChangeMaybeWaitingAndIndicateANoOp( rendDepAffects, newStatus, newTransitionINGStatus, commitReason ))
       {
           return;
       }

       try
       {
       	   // Background roots created for a remote step notify that caller of the close or cancel
       	   // before the status change runs.
       	   if ( ! ProcMgrUtil.isForeground() && getRemoteStepInstId()!= null)
            {
                RemoteProblemMsg.send (this,  // sourceProcInstElem
                                       null, // httpSession
                                       null, // result
                                       newStatus);
            }
       	   // Runs the full change with cancel-handler checks off, so under the remove policy links
       	   // are removed for every step.
       	   changeRootStatus( newStatus, rendDepAffects, false);

        }
        catch (DataManagerException e)
        {
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get(385), e, this);
        }
        catch(BusProcNotFoundException e)
        {
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get(385), e, this);
        }

    }

    /**
     * Commits the transitional status and reports whether the call is a no-op. With optimistic
     * locking and a stored, non-transient root it makes a conditional update, where
     * RootStatusChangePostWrite writes the transition only when allowed. It returns true if
     * another thread got there first and retries after a pause while the row shows suspending;
     * otherwise it returns false.
     */
    private boolean commitRootStatusChangeMaybeWaitingAndIndicateANoOp( RendDepSuspAffects rendDepAffects,
                                                                        RootProcInstStatus newGoalStatus,
                                                                        RootProcInstStatus newTransitionINGStatus,
                                                                        CommitReason commitReason )
    {
        long startMillis = System.currentTimeMillis();
        RootStatusChangePostWrite pwcb
            = new RootStatusChangePostWrite(newTransitionINGStatus, this, rendDepAffects);

        // Seeded from the cached status, so the first pass sleeps if this copy already shows
        // suspending.
        pwcb.m_priorRootStatus = getRootStatusIntern();

        while ( true )
        {
            if ( pwcb.getPriorRootStatus() == RootProcInstStatus.suspendingCN )
            {
                try
                {
                    Thread.sleep(s_TransitionWaitMillisecs);
                }
                catch (InterruptedException e)
                {
                    // nothing to do
                }
            }
            // The optimistic path is taken only within the time limit and for stored,
            // non-transient roots under optimistic locking. New or transient roots go straight to
            // the blocking update.
            if (    ( System.currentTimeMillis() - startMillis ) < getTransitionMaxWaitMillisecs()
                && ! isNew() && ! isTransient() && LockPolicy.sgl.isOptimistic())
            {
                /*
                 * Non-blocking update: the post write callback changes the row
                 * only if its current root status allows the transition,
                 * and records the prior root status.
                 */

                Transaction txn = (mellano.epi.session.EpiSessionContext.getCurrentSession().getTransaction());

                // Read the root status again at update time for the post-write callback.
                setParentProcInst( null );
                // Asks the transaction to read the root status column again when the row is
                // updated.
                txn.readAtUpdate( this, rootStatusAtrCN );

                // Registers the callback for this row by objid. Its postWrite sets
                // m_priorRootStatus from the row and decides whether to write the transition.
                txn.addPostWriteCallback("TABLE_BPM_PROC_INST", "objid", pwcb);
                
                LockPolicy.sgl.commitBegin(this, commitReason);
                
                // Example: closing a root whose row already says closing or closed means another
                // caller is handling it, so this call is a no-op.
                if ( pwcb.getPriorRootStatus() == newTransitionINGStatus
                     || pwcb.getPriorRootStatus() == newGoalStatus)
                {
                    // Another thread is already handling this state change.
                    return true;
                }
                if ( pwcb.getPriorRootStatus() == RootProcInstStatus.suspendingCN )
                {
                    // Another thread is trying to change states
                    boolean isJ2eeTxnActive = AppServerInfoFactory.get().isXATransactionActive() ;
                    // In an active XA transaction, setting startMillis to 0 makes the elapsed time
                    // exceed the limit, so the next pass does the blocking update instead of
                    // waiting again.
                    if ( isJ2eeTxnActive ){
                        // Force the blocking update on the next iteration
                        startMillis = 0L;
                    }
                }
                else
                {
                    // Any other prior status leaves the loop, and the caller goes on with the
                    // change.
                    break;
                }
            }
            else
            {
                // Cannot wait any longer - do a "normal" blocking update
                setCommitter( Committer.get() );
                // The blocking path writes the policy, the committer and the transitional status
                // itself, the same values postWrite would update.
                setWasSuspendendWithIgnore(rendDepAffects);
                setRootStatusIntern( newTransitionINGStatus );
                LockPolicy.sgl.commitBegin(this, commitReason);
                return false;
            }
        }

        return false;
    }

    public void closeRootProcInst( RendDepSuspAffects rendDepPolicy)
        throws BpmOpFailedException, BusProcExprException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "closeRootProcInst", this, new Object[]{rendDepPolicy});
        // Only roots can be closed, and RootStatusChangeCheck may reject the current status.
        if (getParentProcInst() != null)
        {
            throw ExceptionFactory.createEpiIllegalArgument
                (Msg.def.get( 538 ), this);
        }
        // Check procInst status - maybe throw EpiIllegalStateException
        RootStatusChangeCheck.get().checkForClose( this);

        // closingCN is the transitional status committed first, and closedCN is the goal status.
        closeOrCancelRootProcInstIntern( rendDepPolicy,
                                         RootProcInstStatus.closedCN,
                                         RootProcInstStatus.closingCN,
                                         CommitReason.closeRootCN);
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "closeRootProcInst", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "closeRootProcInst", null, retObj);}}
    }

    public void cancelRootProcInst( RendDepSuspAffects rendDepPolicy )
        throws BpmOpFailedException, BusProcExprException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "cancelRootProcInst", this, new Object[]{rendDepPolicy});
        if (getParentProcInst() != null)
        {
            throw ExceptionFactory.createEpiIllegalArgument
                (Msg.def.get( 538 ), this);
        }
        // Check procInst status - maybe throw EpiIllegalStateException
        RootStatusChangeCheck.get().checkForCancel( this );
        // cancellingCN is the transitional status committed first, and cancelledCN is the goal
        // status.
        closeOrCancelRootProcInstIntern( rendDepPolicy,
                                         RootProcInstStatus.cancelledCN,
                                         RootProcInstStatus.cancellingCN,
                                         CommitReason.cancelRootCN);
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "cancelRootProcInst", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "cancelRootProcInst", null, retObj);}}
    }

    /**
     * Locks each dependency under the root, then lets it react to the new status. Returns those
     * that answered true, for later availability processing.
     */
    private static List changeDepsRootStatus(ProcInst rootProcInst,
                                             List deps,
                                             RootProcInstStatus newStatus,
                                             boolean wasSuspendendWithIgnore,
                                             FinishInfo finishInfo)
        throws BpmOpFailedException, BusProcExprException, BusProcNotFoundException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "changeDepsRootStatus", null, new Object[]{rootProcInst, deps, newStatus, new Boolean(wasSuspendendWithIgnore), finishInfo});
        List retDeps = new ArrayList();
        int numD = deps.size();
        for(int depIdx = 0;   depIdx < numD ; depIdx ++) {
            Dependency dep = (Dependency) deps.get(depIdx);
            LockerFactory.get().lock(rootProcInst, dep, MultiLockReason.dependencyCN);

            if (dep.rootStatusChanged( newStatus,wasSuspendendWithIgnore, finishInfo))
            {
                retDeps.add( dep );
            }
        }
List list = retDeps;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "changeDepsRootStatus", null, list);
return list ;
    }

    private static List removeDeps(ProcInst rootProcInst, List deps)
        throws BpmOpFailedException, BusProcExprException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "removeDeps", null, new Object[]{rootProcInst, deps});
        deps = new ArrayList(deps);  // copy to avoid ConcurrentModification
        List retDeps = new ArrayList();
        int numD = deps.size();
        for(int depIdx = 0;   depIdx < numD ;  depIdx ++) {
            Dependency dep = (Dependency) deps.get( depIdx);
            LockerFactory.get().lock(rootProcInst, dep, MultiLockReason.dependencyCN);

            // Each dependency is locked and removed before commit without removing its link. Those
            // answering true are returned for processing after the commit.
            if (dep.removePreCommit(false,  // ctxtHasStepList
                                    false, // doRemoveLink
				    new FinishInfo()))
			{			
                retDeps.add( dep );
			}
        }
List list = retDeps;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "removeDeps", null, list);
return list ;
    }

    public void suspendRootProcInst( RendDepSuspAffects rendDepAffects)
        throws BpmOpFailedException, BusProcExprException
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "suspendRootProcInst", this, new Object[]{rendDepAffects});
        if (getParentProcInst() != null)
        {
            throw ExceptionFactory.createEpiIllegalArgument
                (Msg.def.get( 538 ), this);
        }
        // LockPolicy decides which dependency policies suspend accepts.
        if (! LockPolicy.sgl.isValidForSuspend( rendDepAffects) )
        {
            throw new EpiIllegalArgumentException
                (Msg.def.get(345, toString()));
        }
        // Maybe throw EpiIllegalStateException
        RootStatusChangeCheck.get().checkForSuspend( this );
        // Suspending is the transitional status; a true result means another thread is already
        // suspending or has suspended this root.
        if ( commitRootStatusChangeMaybeWaitingAndIndicateANoOp( rendDepAffects,
                                                                 RootProcInstStatus.suspendedCN,
                                                                 RootProcInstStatus.suspendingCN,
                                                                 CommitReason.suspendRootCN ))
        {
            if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "suspendRootProcInst", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "suspendRootProcInst", null, retObj);}}
            return;
        }
        try
        {
            // LockPolicy is told the root is becoming non-workable before the change runs.
            LockPolicy.sgl.handlingNonWorkable( this );
            changeRootStatus(RootProcInstStatus.suspendedCN,
                             rendDepAffects, false);
        }
        catch (DataManagerException e)
        {
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get(636), e, this);
        }
        catch(BusProcNotFoundException e)
        {
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get(636), e, this);
        }
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "suspendRootProcInst", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "suspendRootProcInst", null, retObj);}}
    }



    /**
     * @throws BpmOpFailedException with suitable explanations.
     */
    public void resumeRootProcInst()
        throws BpmOpFailedException, BusProcExprException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "resumeRootProcInst", this, new Object[]{});
        // Only a suspended root can resume, and only when the unresolved fault policy allows it.
        // The resume always uses the ignore policy, which restores rendezvous records marked by a
        // suspend with ignore.
        LockPolicy.sgl.requireRootStatus( this, RootProcInstStatus.suspendedCN );
        if (! FaultInfo.allowResume( this))
        {
            throw new EpiIllegalStateException(Msg.def.get(447,
                                                           toString(),
                                                           FaultInfo.getUnresolvedFaultPolicy().getClass().getName()));
        }
        try
        {
            LockPolicy.sgl.handlingWorkable( this );
	    changeRootStatus(RootProcInstStatus.workableCN,
			     RendDepSuspAffects.ignoreCN, false);
            // After the change, the in-server controller runs resume recovery for this root by id.
            InServerExecControllerFactory.get().doResumeRecovery(this.getId());
        }
        catch (DataManagerException e)
        {
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get( 602 ), e,  this);
        }
        catch(BusProcNotFoundException e)
        {
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get( 602 ), e,  this);
        }
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "resumeRootProcInst", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "resumeRootProcInst", null, retObj);}}
    }

    /**
     * Get a human-readable string for this object.
     * @return
     * A string that distinguishes this object from other objects.
     * @blgen.epi.end_doc
     */
    public String toString()
    {
        return toStringImpl( this );
    }

	/**
	 * Format is class name, quoted definition name, then the id in brackets. If reading the
	 * definition throws, the name part is left out and only class and id are shown.
	 */
	public static String toStringImpl ( ProcInst cse  )
	{
        try
        {
            BusinessProcess busProc =  cse.getBusProc();
			return cse.getClass().getName()
				+ " \"" + busProc.getName() +"\""
                + " [" + cse.getId() + "]";
        }
        catch (Exception e)
        {
			return cse.getClass().getName() + "[" + cse.getId() + "]";
        }
	}

	void checkIsLocked()
	{
	    LockerFactory.get().checkIsLocked(this);
	}

	/**
	 * Returns a list of step instances that are articulation points
	 * of the step instance graph of this root procInst.
	 * An articulation is a node which if all the incoming nodes are removed, then the graph is broken up
	 * into two graphs or a node in which if an outgoing link to one or more nodes is removed, the graph is broken up
	 * into two graphs.
	 *
	 * The entire root procInst is loaded to build the graph to analyze for articulation points.
	 *
	 * @return the list of stepInsts which are articulationPoints
	 * @throws BpmOpFailedException
	 */

    public List getArticulationNodes()
    throws BpmOpFailedException {if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "getArticulationNodes", this, new Object[]{});
    	// Root only. It builds a graph over all step instances of the root as loaded or found by
    	// TravProcInst.
    	List articulationStepInsts = null;
    	if (getParentProcInst() != null)
        {
            throw ExceptionFactory.createEpiIllegalArgument
                (Msg.def.get( 538 ), this);
        }
    	try {
	    	TravProcInst trav = TravProcInst.travLoadRootProcInst(getId());
	    	//The trav could've loaded the procInst from the db or found it as loaded in the cache
	    	StepInst[] stepInstsArray = new StepInst[trav.stepInsts.size()];
	    	trav.stepInsts.toArray(stepInstsArray);
	    	int numSteps = stepInstsArray.length;
	    	ArticulationNodeList[] graph = Articulation.createEmptyGraph(numSteps);
	    	Map stepInstNode = new HashMap();
	    	Map nodeStepInst = new HashMap();
	    	// Gives each step instance an index and keeps both directions of the mapping; the
	    	// Integer keys come from JdkCompatibilityHelperFactory.
	    	for (int stepIdx = 0; stepIdx < numSteps; stepIdx++ ) {
	    		stepInstNode.put(stepInstsArray[stepIdx], JdkCompatibilityHelperFactory.get().makeInteger(stepIdx));
	    		nodeStepInst.put(JdkCompatibilityHelperFactory.get().makeInteger(stepIdx),stepInstsArray[stepIdx]);
                if (log.canLogDebug())
                    log.debug ( "ProcInst.getArticulationNodes:" + stepIdx + " " + stepInstsArray[stepIdx].toString() );
	    	}

	    	// Adds an edge from each step instance to each of its next step instances, using their
	    	// indices.
	    	for (int stepIdx = 0; stepIdx < numSteps; stepIdx++ ) {
	    		StepInst stepInst = stepInstsArray[stepIdx];
	    		List nextStepInsts = stepInst.getNextStepInsts();
	    		Iterator iter = nextStepInsts.iterator();
	    		while (iter.hasNext()) {
	    			StepInst nextStepInst = (StepInst)iter.next();
	    			Integer nodeNum = (Integer)stepInstNode.get(nextStepInst);
	    			graph = Articulation.addNodeToGraph(graph,stepIdx,nodeNum);
	                if (log.canLogDebug())
	                    log.debug ( "ProcInst.getArticulationNodes:" + stepIdx + " to " + nodeNum);
	    		}
	    	}
	    	ArticulationNodeList articulationNodes = Articulation.getArticulationPoints(graph);
	    	articulationStepInsts = new ArrayList();
	    	if (articulationNodes != null) {
	    		// The result is a linked list walked through hd and tl, with each index mapped
	    		// back to its step instance. A null result gives an empty list.
	    		for (ArticulationNodeList nodeList = articulationNodes; nodeList != null; nodeList = nodeList.tl) {
	    			StepInst articulationStepInst = (StepInst)nodeStepInst.get(JdkCompatibilityHelperFactory.get().makeInteger(nodeList.hd));
	    			articulationStepInsts.add(articulationStepInst);
	                if (log.canLogDebug())
	                    log.debug ( "ProcInst.getArticulationNodes:Node: " + nodeList.hd
	                        + " StepInstId: " + articulationStepInst.getId()
	                        + " Name: " + articulationStepInst.getStep().getName() );
	    		}
	    	}

    	} catch (DataManagerException e) {
    		throw ExceptionFactory.createBpmOpFailed (Msg.def.get(455), e,  this);
    	}

List list = articulationStepInsts;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "getArticulationNodes", null, list);
return list ;
    }


    /**
     * @blgen.ejb.getter name="IterSeqNum" has_setter="true" has_getter="true"
     * @blgen.ejb.setter name="IterSeqNum" has_setter="true" has_getter="true"
     */
    abstract public String getIterSeqNum();
    abstract public void setIterSeqNum( String v );

    /**
     * @blgen.ejb.getter name="CreatedByPackage" has_setter="true" has_getter="true"
     * @blgen.ejb.setter has_setter="true" has_getter="true"
     */
    abstract public String getCreatedByPackage();
    abstract public void setCreatedByPackage( String v );

    /**
     * @blgen.ejb.getter name="FaultInfoResolvedByMe" has_setter="true"
     */
    abstract public FaultInfo getFaultInfoResolvedByMe();
    abstract public void setFaultInfoResolvedByMe( FaultInfo v );

    /**
     * @blgen.ejb.getter name="ProcInst" has_setter="true" has_getter="true"
     * has_additional_getter="false" setter_modified="false" final="false"
     * not_implemented_in_impl="false"
     * @blgen.ejb.getter_includes_children getter_depth="this"
     */
    ProcInst getProcInst() { return this; }

    /**
     *	@return the overall status for this procInst.
     */
    public ProcInstStatus getStatus()
    {
        // Public view of the stored status, with no conversion.
        return getStatusIntern();
    }

    /**
     * @blgen.ejb.getter has_setter=true
     */
    abstract protected ProcInstStatus getStatusIntern();
    abstract protected void setStatusIntern( ProcInstStatus status );

	/**
	 * @blgen.ejb.getter has_setter=true
	 **/
    abstract protected RootProcInstStatus getRootStatusIntern();

    abstract protected void setRootStatusIntern( RootProcInstStatus v);

    /**
     * @return the activation date for this procInst. Return null if it hasn't started yet.
     */
    abstract public Date getActivationDate();
    abstract public void setActivationDate(Date date);

    /**
     * @return the completion date for this procInst. Return null if it hasn't finished yet.
     */
    abstract public Date getCompletionDate();
    abstract public void setCompletionDate(Date date);

    /**
     * Evaluates the definition's assignee expression against this instance; expression failures
     * surface as BusProcExprException.
     */
    String evalAssigneeExpr()
	throws BusProcExprException
    {
        BusinessProcess bp = getBusProc();
	ProcExecutor pe = bp.getProcExecutor();
        String assignee = pe.evalAssigneeExpr(this);
	return assignee;
    }

    /**
     * Removes this instance, and first its root context object when its subprocess step creates a
     * new root context. A subprocess step is required.
     */
    protected void doRemove()
    {
        SubprocessStep subStep = getSubprocessStep();
        if ( subStep.getRootContextAction() == RootContextAction.createNewCN )
        {
            RootContext rootContext = getRootContext();
            rootContext.doRemove();
        }
	remove();
    }

    /**
     * Only instances created under an ad hoc control can be destroyed, the same rule destroy
     * enforces.
     */
    public boolean isDestroyable()
    {
        SubprocessStepInst ic = getSubprocessStepInst();
        return ( ic != null ) && ( ic instanceof AdHocControl );
    }


    /**
     * Deletes this ad hoc instance and everything below it: descendant procInsts and their step
     * instances, with alarms, dependencies and rendezvous memberships. It then lowers the ad hoc
     * control's count and lets the control conclude. Begin steps must not have started, and any
     * failure becomes BpmOpFailedException.
     */
    public void destroy() throws BpmOpFailedException{if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "destroy", this, new Object[]{});
        ProcInst rootProcInst =  getRootProcInst();

        SubprocessStepInst ic = getSubprocessStepInst();
        if ( (ic == null) || ! (ic instanceof AdHocControl) )
        {
            throw new EpiIllegalArgumentException(Msg.def.get(534, toString()));
        }
        try
        {
            AdHocControl adHocControl = (AdHocControl)ic;
            List stepInsts = null;
            List allProcInsts = new ArrayList();

            // A stored instance collects descendants level by level. Example: this has children X
            // and Y, and X has child Z; the rounds add [this], [X, Y] and [Z], then the empty
            // query ends the loop.
            if ( ! isNew() )
            {
                List procInsts = new ArrayList();
                List parents = new ArrayList();
                parents.add(this);
                do
                {
                    allProcInsts.addAll(parents);
                    parents = queryProcInstsGivenParents( parents );
                }
                while ( parents.size() > 0);

                stepInsts = queryStepInstsGivenParents( allProcInsts ) ;
            }
            else
            {
                // A new instance has no stored descendants, so only objects created in this
                // transaction are added.
                stepInsts = new ArrayList();
                allProcInsts.add(this);
            }

            Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
            // Adds objects created in the transaction whose parent procInst is already in the
            // collected set.
            if ( txn.isActive() )
            {
                List newObjs = txn.getCreated();
                int numN = newObjs.size();
                for(int newObjIdx = 0;   newObjIdx < numN;   newObjIdx ++)
                {
                    Object obj = newObjs.get( newObjIdx );
                    if ( obj instanceof ProcInst )
                    {
                        ProcInst pi = (ProcInst)obj;
                        if ( allProcInsts.contains( pi.getParentProcInst()))
                        {
                            allProcInsts.add( pi );
                        }
                    }
                    if ( obj instanceof StepInst)
                    {
                        StepInst si = (StepInst) obj;
                        if ( allProcInsts.contains( si.getParentProcInst() ))
                        {
                            stepInsts.add( si );
                        }
                    }
                }
            }

            int numS = allProcInsts.size();
            for(int procIdx = 0;   procIdx < numS;   procIdx ++) {
                ProcInst procInst = (ProcInst) allProcInsts.get( procIdx );
                SubprocessStepInst iterCtl = procInst.getSubprocessStepInst();
                // Checks the begin steps of this instance and of nested on-ramp ad hoc instances.
                // Their status must be at or above flowExprFalse and below started, and LockPolicy
                // constrains it to stay below started.
                if ((procInst == this)
                    || (iterCtl != null && iterCtl instanceof AdHocControl
                        && iterCtl.getInFlowStep().getInFlows().length == 0) )
                {
                    StepInst beginStepInst = procInst.getBeginStepInst();
                    StepInstStatus status = beginStepInst.getStatusIntern();
                    if ( status.value < StepInstStatus.flowExprFalseEnumValCN
                            || status.value >= StepInstStatus.startedEnumValCN )
                    {
                        throw new EpiIllegalArgumentException
                            (Msg.def.get(355, toString()));
                    }
                    LockPolicy.sgl.constrainStatusEarlierThan( beginStepInst,
                                                               StepInstStatus.startedCN);
                }
                // ProcInst rows are removed before the step instances; doRemove also removes a
                // root context that the instance created.
                procInst.doRemove();
            }

            // Loads the prerequisites of all collected step instances in one call.
            DbUtil.loadPrereqs( rootProcInst, stepInsts);
            int numS1 = stepInsts.size();
            for(int stepIdx = 0;   stepIdx < numS1;   stepIdx ++) {
                StepInst stepInst = (StepInst) stepInsts.get( stepIdx );
                // Alarms are removed in both directions: those this step triggers and those that
                // target it.
                if (stepInst.getTriggersAlarms())
		{
		    // get the alarmInstsTriggeredByMe and delete each
		    List alarmInsts = stepInst.getAlarmInstsTriggeredByMe();
		    int numD = alarmInsts.size();
		    for(int alarmIdx = 0;   alarmIdx < numD ; alarmIdx ++)
		    {
			AlarmInst alarmInst = (AlarmInst) alarmInsts.get( alarmIdx );
			alarmInst.doRemove();
		    }
		}
		if (stepInst.getTargetedByAlarms())
		{
		    // get the alarmInstsTargetingMe and delete each
		    List alarmInsts = stepInst.getAlarmInstsTargetingMe();
		    int numD = alarmInsts.size();
		    for(int alarmIdx = 0;   alarmIdx < numD ; alarmIdx ++)
		    {
			AlarmInst alarmInst = (AlarmInst) alarmInsts.get( alarmIdx );
			alarmInst.doRemove();
		    }
		}
		// Prerequisite links are removed as part of the destroy, and dependents are removed with
		// their first flag set.
		List deps = stepInst.getPrereqs();
                int numD = deps.size();
                for(int depIdx = 0;   depIdx < numD;   depIdx ++) {
                    Dependency dep = (Dependency) deps.get( depIdx );
                    dep.doRemoveIntern(false, // recursive
                                       true); // isForDestroyOperation
                }
                if (stepInst.getHasDependents())
                {
                    List deps1 = stepInst.getDependents();
                    int numD1 = deps1.size();
                    for(int depIdx = 0;   depIdx < numD1;   depIdx ++) {
                        Dependency dep = (Dependency) deps1.get( depIdx );
                        dep.doRemoveIntern(true,  // isOdependency
                                           false);  // isForDestroyOperation
                    }
                }
                // The step's rendezvous are locked together before the step leaves each of them.
                if (stepInst.getHasRendezvous())
                {
                    List rends = stepInst.getRendezvousAtr();
		    LockerFactory.get().lockCollection(rootProcInst, rends, MultiLockReason.rendezvousCN);
                    int numR = rends.size();
                    for(int rendIdx = 0;   rendIdx < numR ; rendIdx ++)
                    {
                        Rendezvous rend = (Rendezvous) rends.get( rendIdx );
                        rend.removeStepInstsIntern(stepInst, false, true);
                    }
                }

                stepInst.doRemove();
            }

            FinishInfo finishInfo = new FinishInfo();
            // Lowers the control's count; if that needs a transaction it commits first, then the
            // control concludes if its count allows.
            LockPolicy.sgl.decrControlCount( adHocControl, finishInfo);
            if (finishInfo.needTxn)
                LockPolicy.sgl.commitBegin(this, CommitReason.readPostDecrControlCountAdHocCN );
            adHocControl.concludeIfControlCountOk( null, null, null, null );
        }
        catch (Exception e)
        {
            throw ExceptionFactory.createBpmOpFailed (Msg.def.get(407), e, this);
        }
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "destroy", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "destroy", null, retObj);}}
    }

    /**
     * Both helper queries share queryProcInstElemsGivenParents and differ only in the table and
     * the query info.
     */
    private List queryProcInstsGivenParents( List parents)
        throws DataManagerException
    {
        return queryProcInstElemsGivenParents(parents,
                                              "TABLE_BPM_PROC_INST",
                                              DbUtil.getProcInstQueryInfo());
    }

    private List queryStepInstsGivenParents( List parents)
        throws DataManagerException
    {
        return queryProcInstElemsGivenParents(parents,
                                              "TABLE_BPM_STEP_INST",
                                              DbUtil.getStepInstQueryInfo());
    }

    /**
     * Selects rows whose parent is any listed procInst. Example with two parents: "from
     * TABLE_BPM_PROC_INST e where e.parent2proc_inst in (  ?, ?)" with two bind ids. destroy calls
     * it only with non-empty lists.
     */
    private List queryProcInstElemsGivenParents( List parents,
                                                 String tableName,
                                                 DbUtil.NativeQueryInfo nativeQueryInfo)
        throws DataManagerException
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "queryProcInstElemsGivenParents", this, new Object[]{parents, tableName, nativeQueryInfo});
        StringBuffer sb = new StringBuffer();
        String [] bindAtrs = new String [parents.size() ];

        sb.append("from ");
        sb.append(tableName);
        sb.append(" e where e.parent2proc_inst in ( ");

        int numP = parents.size();
        for(int parentIdx = 0;   parentIdx < numP ; parentIdx ++)
        {
            ProcInst procInst = (ProcInst) parents.get(parentIdx) ;
            bindAtrs[parentIdx] = procInst.getId();
            sb.append(" ?,");
        }
        sb.setCharAt( sb.length() - 1, ')' );

        String queryStr = sb.toString();
        List result = new ArrayList();
        DbUtil.oneTableQuery(nativeQueryInfo,
                             "e",
                             queryStr,
                             bindAtrs,
                             result);

List list = result;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "queryProcInstElemsGivenParents", null, list);
return list ;
    }

    /**
     * The test tag is stored on the root only, so every instance in the tree reads it from there.
     */
    String getRootTestTag()
    {
	ProcInst rootProcInst = getRootProcInst();
	return rootProcInst.getRootTestTagIntern();
    }


    /**
     * @blgen.ejb.getter name="RootTestTagIntern" has_setter="true"
     * has_getter="true" has_additional_getter="false" final="false"
     * @blgen.ejb.getter_dyn is_dyn="true"
     */
    abstract public String getRootTestTagIntern();

    abstract protected void setRootTestTagIntern(String rootTestTag);



    /**
     * Inverse of the shared lock policy's optimistic flag.
     */
    public boolean isUsingPessimisticLocking()
    {
        return ! LockPolicy.sgl.isOptimistic();
    }


    /**
     * Get the context for the current procInst status.
     */
    public ContextInst getContextInst()
    {
        // Null is returned only while context creation is on; with it off, a missing context is a
        // state error.
        ContextInst retval = getContextInstIntern();
        if ( retval == null && ! isCreateCtxInsts() )
        {
            throw new EpiIllegalStateException( Msg.def.get(511, toString()));
        }
        return retval;
    }
    protected void setContextInst( ContextInst contextInst )
    {
        setContextInstIntern(contextInst);
    }
    /**
     * @blgen.ejb.getter name="ContextInstIntern" has_setter="true"
     * has_getter="true" has_additional_getter="false" final="false"
     */
    abstract public ContextInst getContextInstIntern();
    abstract protected void setContextInstIntern(ContextInst contextInst );

    /**
     * For definitions with strongly typed variables, the map is wrapped by the executor's
     * variables object and that object's map is returned; otherwise the raw map is returned.
     */
    private Map maybeWrapWithStronglyTypedObject( Map var)
    {
        BusinessProcess busProc = getBusProc();
        if( busProc.isUseStronglyTypedVars()){
            StandardServerVariables stVar = busProc.getProcExecutor().createVariables( var);
            return stVar.getMap();
        }
        else{
            return var;
        }
    }

    /**
     * getVar and getRtVar both go through getContextInst, so they throw when there is no context
     * and creation is off.
     */
    public Map getVar()
    {
        Map var = getContextInst().getVar();
        return maybeWrapWithStronglyTypedObject( var);
    }
    public Map getRtVar()
    {
        Map rtVar = getContextInst().getRtVar();
        return maybeWrapWithStronglyTypedObject( rtVar);
    }
    /**
     * Same result as getRtVar.
     */
    public Map getRoVar()
    {
        return getRtVar();
    }

    public Object getCdo()
    {
        return getContextInst().getCdo();
    }
    public Object getRoCdo()
    {
        return getContextInst().getRoCdo();
    }

    /**
     * Indicates the caller's intent to be called after various status transitions.
     *
      *@blgen.ejb.getter name = "CallbackInd" has_getter = true
     */
    abstract public int getCallbackInd();
    abstract public void setCallbackInd(int callbackInd);

    /**
     * Use getCallbackIndicator() to get the consolidation of this
     * indicator with the persistent callback indicator.
     * @return the ind sepcifying the intent to be called after
     * status transition with this indicator set.
     *
     */
    abstract public int getNonPerCalbackInd();
    abstract public void setNonPerCalbackInd(int nonPerCalbackInd);

    /**
     * Combines the persistent and in-memory indicators by taking the larger one; for example,
     * persistent 1 and in-memory 3 give 3.
     */
    public int getCallbackIndicator()
    {
        int perCB = getCallbackInd();
        int nonPerCB = getNonPerCalbackInd();

        return ( perCB > nonPerCB) ? perCB : nonPerCB;
    }
    /**
     * Stores the value in memory and lets LockPolicy set the persistent indicator.
     */
    public void setCallbackIndicator(int val)
    {
        setNonPerCalbackInd(val);
        LockPolicy.sgl.setCallbackInd(this,val);
    }


    /**
     * Request a callback from this to the specifed consumer
     * after (see event) transition of status.
     * @param consumer .
     * @param eventType valid EventTypes are:
     * ProcInstIsCompleteEvent, RootProcInstIsSuspendedEvent, RootProcInstIsWorkableEvent,
     * RootProcInstIsCancelledEvent, or RootProcInstIsClosedEvent.
     */
    public void addCallback( SerializableEventConsumer consumer, EventType eventType )
    {
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "addCallback", this, new Object[]{consumer, eventType});
        // Only five event types are accepted. Completion callbacks stay on this instance, while
        // the four root status types also update the root's indicator.
        boolean changeCBofRoot = true;
        if ( eventType == ProcInstIsCompleteEvent.type )
        {
            changeCBofRoot = false;
        }
        else if ( eventType != RootProcInstIsSuspendedEvent.type
                  && eventType != RootProcInstIsWorkableEvent.type
                  && eventType != RootProcInstIsCancelledEvent.type
                  && eventType != RootProcInstIsClosedEvent.type )
        {
            String msg = Msg.def.get(412,
                                     eventType.getEventClass().getName());
            throw new EpiIllegalArgumentException(msg);
        }
        // Consumers are kept in a list under a per-instance, per-event key in the context
        // variables, created on first use. Adding the same consumer twice stores it twice.
        Map var = getContextInst().getVar();
        String key = getCallbacksKey(eventType);
        List cbList = (List) var.get(key);
        if ( cbList == null )
        {
            cbList = new ArrayList();
            var.put( key, cbList );
        }
        cbList.add( consumer );
        ProcInst rootProcInst = getRootProcInst();
        // LockPolicy updates the callback indicator of this instance, and of the root when
        // changeCBofRoot is true.
        LockPolicy.sgl.updateCallbackInd(this, rootProcInst,changeCBofRoot);
	if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {Object retObj = null;
if( true /* no return value */) {Tracer.logAfterVoid( _autoLogTracer_log,  _fullyQualifiedClassName, "addCallback", null);} else {Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "addCallback", null, retObj);}}
    }

    /**
     * Remove a callback to the specifed consumer
     * after (see event) transition of status.
     * @param consumer .
     * @param eventType valid EventTypes are:
     * ProcInstIsCompleteEvent, RootProcInstIsSuspendedEvent, RootProcInstIsWorkableEvent,
     * RootProcInstIsCancelledEvent, or RootProcInstIsClosedEvent.
     */
    public void removeCallback( SerializableEventConsumer consumer, EventType eventType )
    {
        // Does nothing when the combined indicator is 0 or 2. Otherwise it removes one occurrence
        // of the consumer; when the list empties the key is dropped, and when no callback keys
        // remain postRemoveAllCallbacks runs.
        int cb = getCallbackIndicator();
        if ( cb == 0 || cb == 2 )
        {
            return;
        }
        Map var = getContextInst().getVar();
        String key = getCallbacksKey(eventType);
        List cbList = (List) var.get(key);

        if ( cbList != null && cbList.remove( consumer ))
        {
            if ( cbList.isEmpty() )
            {
                var.remove( key );
                if ( !containsCallbacks(var) )
                {
                    postRemoveAllCallbacks();
                }
            }
        }
    }

    /**
     * Remove any callback to the specifed eventType
     * after (see event) transition of status.
     * @param eventType valid EventTypes are:
     * ProcInstIsCompleteEvent, RootProcInstIsSuspendedEvent, RootProcInstIsWorkableEvent,
     * RootProcInstIsCancelledEvent, or RootProcInstIsClosedEvent.
     */
    public void removeCallbacks( EventType eventType )
    {
        // Same 0 or 2 guard. It drops the whole list for the event type, then runs
        // postRemoveAllCallbacks if no callback keys remain.
        int cb = getCallbackIndicator();
        if ( cb == 0 || cb == 2 )
        {
            return;
        }

        Map var = getContextInst().getVar();
        String key = getCallbacksKey(eventType);
        if ( var.remove( key ) != null )
        {
            if ( !containsCallbacks(var) )
            {
                postRemoveAllCallbacks();
            }
        }
    }

    /**
     * Remove all callbacks of this procInst.
     */
    public void removeAllCallbacks()
    {
        // Same 0 or 2 guard, then it removes all five keys and runs postRemoveAllCallbacks whether
        // or not any key existed.
        int cb = getCallbackIndicator();
        if ( cb == 0 || cb == 2 )
        {
            return;
        }

        Map var = getContextInst().getVar();
	String key = getCallbacksKey(ProcInstIsCompleteEvent.type);
        var.remove( key );
	key = getCallbacksKey(RootProcInstIsSuspendedEvent.type);
        var.remove( key );
	key = getCallbacksKey(RootProcInstIsWorkableEvent.type);
        var.remove( key );
	key = getCallbacksKey(RootProcInstIsCancelledEvent.type);
        var.remove( key );
	key = getCallbacksKey(RootProcInstIsClosedEvent.type);
        var.remove( key );

        postRemoveAllCallbacks();
    }

    /**
     * For a non-root instance in a transient tree, removes this instance from the set kept under a
     * fixed key in the root's variables, and drops the key once the set is empty. In every case
     * LockPolicy then lowers the callback indicator.
     */
    private void postRemoveAllCallbacks()
    {
        // When transient, remove the transient procInst from the root var
        boolean isTransient = getRootProcInst().isTransient();
        if ( isTransient )
        {
            ProcInst rootPI = getRootProcInst();
            if ( this != rootPI )
            {
                Map rootVar = rootPI.getContextInst().getVar();
                Set subProcInsts = (Set) rootVar.get( "@@#Apm_TrnsiPi%$" );
                if ( subProcInsts != null && subProcInsts.remove(this))
                {
                    if  ( subProcInsts.isEmpty() )
                    {
                        rootVar.remove( "@@#Apm_TrnsiPi%$" );
                    }
                }
            }
        }
        LockPolicy.sgl.decrCallbackInd(this);
    }

    /**
     * The key is the id, an underscore, the event class's toString, which for a class is "class "
     * plus its name, and a fixed suffix. Example: id 42 with ProcInstIsCompleteEvent gives
     * "42_class mellano.bpm.event.ProcInstIsCompleteEvent" followed by the suffix.
     */
    String getCallbacksKey (EventType et)
    {
        return getId() + "_" + et.getEventClass().toString() + "_@#$CallBacks$#@";

    }

    /**
     * Checks the same five keys that removeAllCallbacks deletes.
     */
    private boolean containsCallbacks( Map var)
    {
	String key = getCallbacksKey(ProcInstIsCompleteEvent.type);
        if ( var.containsKey( key ) )
        {
            return true;
        }
	key = getCallbacksKey(RootProcInstIsSuspendedEvent.type);
        if ( var.containsKey( key ) )
        {
            return true;
        }
	key = getCallbacksKey(RootProcInstIsWorkableEvent.type);
        if ( var.containsKey( key ) )
        {
            return true;
        }
	key = getCallbacksKey(RootProcInstIsCancelledEvent.type);
        if ( var.containsKey( key ) )
        {
            return true;
        }
	key = getCallbacksKey(RootProcInstIsClosedEvent.type);
        if ( var.containsKey( key ) )
        {
            return true;
        }
        return false;
    }

    /**
     * Loads a step by name from a folder definition of the given base name and version, with no
     * test tag. It then creates an ad hoc from that step through this instance's caller-bound ad
     * hoc control.
     */
    public ProcInst createAdHocReferenceStep(String referenceStepFolderBaseName,
        String version, String referenceStepName) throws BusProcNotFoundException, StepNotFoundException, DataManagerException, BpmOpFailedException {			if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logBefore( _autoLogTracer_log,  _fullyQualifiedClassName, "createAdHocReferenceStep", this, new Object[]{referenceStepFolderBaseName, version, referenceStepName});
        ProcInst parentProcInst = this;

        BusProcManager bpMgr = BusProcManagerFactory.get();
        BusinessProcess folder = bpMgr.getBusProcByVersion( referenceStepFolderBaseName, version, null /* test tag */ );

        Step refStep = folder.getStepByName( referenceStepName );
        SubprocessStep adHocStep = parentProcInst.getBusProc().getCallerBoundAdHocStep();

        AdHocControl adHocCtrl = parentProcInst.getAdHocControl( adHocStep );
        ProcInst inst = adHocCtrl.createAdHocReferenceStep( refStep, new AdHocCreateInfo() );
ProcInst inst1 = inst;if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose())  Tracer.logAfter( _autoLogTracer_log,  _fullyQualifiedClassName, "createAdHocReferenceStep", null, inst1);
return inst1 ;
    }

	public ProcInstWorkabilityHolder getWorkabilityHolder()
	{
		return workabilityHolder;
	}

	public void setWorkabilityHolder(ProcInstWorkabilityHolder holder)
	{
		workabilityHolder = holder;
	}

    /**
     * Asks the process monitor for a diagram of this instance by design objid and id; any failure
     * becomes a state error.
     */
    public String getSvgDiagram()
    {
        try
        {
            return ProcessMonitorImpl.getSvgDiagramByProcDesignId
                ( getBusProc().getObjid(), getId() );
        }
        catch (Exception e)
        {
            String msg = Msg.def.get(442, toString());
            throw new EpiIllegalStateException(msg, e);
        }
    }

    /**
     * Hands this instance to the thread's fault info when a committer may have been set.
     */
    protected void committerWasMaybeSet(ThreadFaultInfo threadFaultInfo)
    {
        threadFaultInfo.procInstCommitterWasMaybeSet(this);
    }

    /**
     * Clears the cached begin step and returns the neighbour above this instance: its subprocess
     * step instance if any, otherwise its parent. A root without either gives an empty list.
     */
    public List prune() throws Exception
    {
    	// clear any begin step instance
    	setUndetermined(beginStepInstAtrCN);
    	List retval = new ArrayList();
    	StepInst subStepInst = getSubprocessStepInst();
    	if(subStepInst != null)
    	{
            retval.add(subStepInst);
    	}
        else
        {
            ProcInst parentProcInst = getParentProcInst();
            if(parentProcInst != null)
            {
                retval.add(parentProcInst);
            }
        }
    	return retval;
    }

    /**
     * Post-write callback for the conditional root status update. It records the stored status and
     * writes the transitional status, policy and committer columns only when the transition is
     * allowed.
     */
    private static class RootStatusChangePostWrite implements PostWriteCallback
    {
        /**
         * Column names read and written through the ResultSet in postWrite.
         */
        private final static String rootStatusColCN  = "root_status";
        private final static String committerColCN = "committer";
        private final static String committerThreadColCN = "committer_thread";
        private final static String committerRunColCN = "committer_run";
        private final static String rendDepColCN = "is_ignore_susp";

        private RootProcInstStatus m_newTransitionING_status ;
        private ProcInst m_RootProcInst;
        private RendDepSuspAffects m_RendDepEffects;
        /**
         * Package-visible so the waiting loop can seed it; postWrite overwrites it with the value
         * read from the row.
         */
        RootProcInstStatus m_priorRootStatus;

        RootStatusChangePostWrite ( RootProcInstStatus newTransitionING_status,
                                    ProcInst rootProcInst,
                                    RendDepSuspAffects rendDepEffects)
        {
            m_newTransitionING_status = newTransitionING_status;
            m_RootProcInst = rootProcInst;
            m_RendDepEffects = rendDepEffects;
        }

        RootProcInstStatus getPriorRootStatus(){
            return m_priorRootStatus;
        }

        /* (non-Javadoc)
         * @see mellano.epi.datamanager.PostWriteCallback#getPersistent()
         */
        public Persistent getPersistent()
        {
            return m_RootProcInst;
        }

        /*
         * Records the prior root status of the row and updates the row
         * only when that prior status allows the requested transition.
         * Returns whether the row was updated.
         */
        public boolean postWrite(ResultSet rs)
            throws SQLException
        {
            // Reads the stored value before deciding; m_priorRootStatus is set even when nothing
            // is written.
            int rootStatus = rs.getInt(rootStatusColCN);
            m_priorRootStatus = RootProcInstStatus.valueOf(rootStatus);

            boolean updateRow = false;

            // Rules: suspending is allowed from workable or cancelling; closing or cancelling from
            // workable or suspended. Example: a close on a suspended row writes closing, while on
            // a closing row nothing is written and the caller sees closing as the prior status.
            switch ( m_newTransitionING_status.value ) {
                case RootProcInstStatus.suspendingEnumValCN:
                    if (m_priorRootStatus == RootProcInstStatus.workableCN
                        || m_priorRootStatus == RootProcInstStatus.cancellingCN ) {
                        updateRow = true;
                    }
                    break;
                case RootProcInstStatus.closingEnumValCN:
                case RootProcInstStatus.cancellingEnumValCN:
                    if (m_priorRootStatus == RootProcInstStatus.workableCN
                        || m_priorRootStatus == RootProcInstStatus.suspendedCN) {
                        updateRow = true;
                    }
                    break;
                default:
                    throw new AssertionException( "Unexpacted status = "
                            + m_newTransitionING_status + " ProcInst = "
                            + m_RootProcInst);
            }

            // Writes the same columns a normal commit would: the policy, the committer, the
            // committer run when known, the committer thread and the transitional status.
            if ( updateRow)
            {
                //
                //  Update all the columns that would normally be done by the committer class.
                //
                rs.updateInt(rendDepColCN, m_RendDepEffects.value);
                rs.updateString(committerColCN, Committer.get());
                Integer committerRun = RecoveryFactory.getCommitterRun();
                if (committerRun != null)
                {
                    rs.updateInt(committerRunColCN, committerRun.intValue());
                }
                rs.updateString(committerThreadColCN,
                                Filter.computeCommitterThread(m_RootProcInst));
                rs.updateInt(rootStatusColCN, m_newTransitionING_status.value);
            }

            // Tells the caller whether the row was changed.
            return updateRow;
        }
    }

    /**
     * Asks the internal bean to create the step by ids, then loads the result: the outermost
     * procInst in outer-procInst mode for a step that makes a procInst, otherwise the begin step
     * instance.
     */
    private ProcInstElem mkStpInst(Step step, String beginOrOuterStr)
        throws Exception
    {
        final ProcMgrUtil.MkStpInstResult mkStpInstResult =
            InternalBeanCaller.getBean().mkStpInst(getId(), step.getObjid());
        ProcInstElem retval;
        // Compares references with the literal, so callers must pass that same literal, as
        // instantiateStepInSideTxn does.
        if ( beginOrOuterStr == "UseOuterProcInst" && step.instantiatesAsProcInst())
        {
            retval = getProcInst(mkStpInstResult.getOutermostProcInstId());
        }
        else
        {
            retval = StepInst.getStepInst(mkStpInstResult.getBeginStepInstId());
        }
        return retval;
    }

    /**
     * Runs mkStpInst in a side transaction with retry; MkStepInstTrans decides how each error is
     * handled.
     */
    private ProcInstElem mkStpInstWithRetry(Step step, String beginOrOuterStr)
        throws Exception
    {
        Transaction transaction =
            EpiSessionContext.getCurrentSession().getTransaction();
        return (ProcInstElem) transaction.executeSideTransactionWithRetry(
            new MkStepInstTrans(this, step, beginOrOuterStr));
    }

    /**
     * Side transaction wrapper: execute creates the step, and onError checks whether a step
     * instance was stored anyway.
     */
    private static class MkStepInstTrans implements Transaction.SideTransaction
    {
        private ProcInst parentProcInst;
        private Step step;
        private String beginOrOuterStr;

        MkStepInstTrans(ProcInst parentProcInst, Step step,
                        String beginOrOuterStr)
        {
            this.parentProcInst = parentProcInst;
            this.step = step;
            this.beginOrOuterStr = beginOrOuterStr;
        }

        public Object execute() throws Exception
        {
            return parentProcInst.mkStpInst(step, beginOrOuterStr);
        }

        /**
         * A lookup failure or more than one instance rethrows, none retries, and exactly one is
         * returned as the outcome.
         */
        public Object onError(Exception ex)
        {
            Step[] steps = {step};
            List newProcInstElems;
            try
            {
                newProcInstElems =
                    StepInst.getNeighbors(parentProcInst, steps, beginOrOuterStr);
            }
            catch (DataManagerException e)
            {
                return RETHROW;
            }

            final Object ret;
            if (newProcInstElems.size() > 1)
            {
                // More than one instance was found.
                ret = RETHROW;
            }
            else if (newProcInstElems.size() < 1)
            {
                // None of the instances was committed.
                ret = RETRY;
            }
            else
            {
                ret = (ProcInstElem) newProcInstElems.get(0);
            }
            return ret;
        }
    }

    /**
     * True for new instances. Otherwise it is true only when the begin step key is determined and
     * non-null, and the begin step instance is found with its next-steps link determined.
     */
    boolean areChildrenLoaded()
    {
        if ( isNew() ) { return true; }
        if ( ! isDetermined(beginStepInstKeyAtrCN)) { return false; }
        String beginStepInstKey = getBeginStepInstKey();
        if ( beginStepInstKey == null) { return false; }
        StepInst beginStepInst =
            (StepInst)DataManagerFactory.get().findByPrimaryKey(StepInst.class, beginStepInstKey);
        return (beginStepInst != null) && beginStepInst.isDetermined(StepInst.nextSimpleAtrCN);

    }

    /* No-op for ProcInsts */
    void connectToStepInst(StepInst toStepI) { }


    /**
     * Delegates to TravProcInst, which finds or creates the instances along the given step path
     * below this instance.
     */
    public ProcInstElem getOrCreateInstance(final Step[] path)
        throws BpmOpFailedException
    {
        return TravProcInst.getOrCreateInstance(this, path);
    }
}
