package mellano.bpm;

import mellano.epi.calendar.BizCalendar;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.Persistent;
import mellano.epi.reflect.Transactional;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.TwoKeyMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 ** A runtime object that represents an instance of an {@link Alarm}.
 ** 
 ** <p>AlarmInst objects are stored in the <em>table_bpm_alarm_inst</em>
 ** table.  They are ordinarily created from an Alarm definition within a
 ** parent ProcInst (see {@link #create}).  Alternatively, they can be
 ** <em>dynamically instantiated</em> between a trigger and a target step
 ** instance.  See {@link #createDyn} for more information.</p>
 **/
public abstract class AlarmInst
    implements Persistent, HasId, Transactional
{
// ====================================================================
// PRIVATE ATTRIBUTES
    /**
    ** Attribute representing {@code id} attribute.
    **/
    static final Attribute idAtrCN = Attribute.getAttribute
        (AlarmInst.class, "Id");
    private static final Log log = LogManagerCls.findLog(AlarmInst.class);
    private static Log _autoLogTracer_log = LogManagerFactory.get().find("mellano.bpm.AlarmInst");

// ====================================================================
// PUBLIC CONSTANTS
    
    // Public constant representing the name of the primary key attribute
    // for AlarmInst.
    public static final String atch$AlarmInst$PrimaryKey =
        "Id";
    
    private static Class[] subclassAr = null;

    public static final String atch__DueDate__Immutable = null;

    /**
     ** Protected so that NO plain, uninitialized objects of this class can
     ** be constructed.
     **/
    protected AlarmInst()
    {
        super();

    }

    /**
     ** Link this AlarmInst with the StepInst that triggers it, and mark
     ** that StepInst as triggering alarms.
     ** 
     ** @param triggerStepInst The StepInst for the Trigger step.
     **/
    void addAlarmInstToTrigger(StepInst triggerStepInst)
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){Tracer.logBefore(_autoLogTracer_log,"mellano.bpm.AlarmInst","addAlarmInstToTrigger",this,new Object[]{triggerStepInst});}

        // Link both ends of the trigger relationship
        setTriggerStepInst(triggerStepInst);
        triggerStepInst.addAlarmInstsTriggeredByMe(this);
        if  (!triggerStepInst.getTriggersAlarms())
        {
            triggerStepInst.setTriggersAlarms(true);
        }

        Object _autoLogTracer_return = null;
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){if(false){Tracer.logAfter(_autoLogTracer_log,"mellano.bpm.AlarmInst","addAlarmInstToTrigger",null,_autoLogTracer_return);}else{Tracer.logAfterVoid(_autoLogTracer_log,"mellano.bpm.AlarmInst","addAlarmInstToTrigger",null);}}
    }

    /**
     ** Link this AlarmInst with the StepInst it targets, and mark that
     ** StepInst as targeted by alarms.
     ** 
     ** @param targetStepInst The StepInst for the target step.
     **/
    private void addAlarmInstToTarget(StepInst targetStepInst)
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){Tracer.logBefore(_autoLogTracer_log,"mellano.bpm.AlarmInst","addAlarmInstToTarget",this,new Object[]{targetStepInst});}

        // Link both ends of the target relationship
        setTargetStepInstIntern(targetStepInst);
        targetStepInst.addAlarmInstsTargetingMe(this);
        if  (!targetStepInst.getTargetedByAlarms())
        {
            targetStepInst.setTargetedByAlarms(true);
        }

        Object _autoLogTracer_return = null;
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){if(false){Tracer.logAfter(_autoLogTracer_log,"mellano.bpm.AlarmInst","addAlarmInstToTarget",null,_autoLogTracer_return);}else{Tracer.logAfterVoid(_autoLogTracer_log,"mellano.bpm.AlarmInst","addAlarmInstToTarget",null);}}
    }

    /**
     ** Hook up the trigger and, where known, the target StepInsts of every
     ** AlarmInst collected in the given CreateInfo, then compute or clear
     ** their due dates and finish their initialization.
     ** 
     ** @param createInfo  the CreateInfo object that stores information
     **   shared between all the AlarmInsts being created.
     **/
    static void addStepInstsToAlarmInsts(CreateInfo createInfo)
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){Tracer.logBefore(_autoLogTracer_log,"mellano.bpm.AlarmInst","addStepInstsToAlarmInsts",null,new Object[]{createInfo});}
        // Entries in alarmInsts and alarmInstParentProcInsts are paired by index, so both lists
        // must be filled in the same order and have at least as many parent entries as alarm
        // instances.
        int numA = createInfo.alarmInsts.size();
        for ( int a = 0; a < numA; a++ )
        {
            AlarmInst alarmInst = (AlarmInst) createInfo.alarmInsts.get(a);
            ProcInst parentProcInst = (ProcInst) createInfo.alarmInstParentProcInsts.get(a);

        // -------------------------------------------------------------------
        // Hook up the trigger StepInst
            Alarm alarm = alarmInst.getAlarm();
            TwoKeyMap map;

            // Which map is searched depends on whether the alarm fires at the begin or the end of
            // its trigger step; the same choice is made again for the target below.
            if(alarm.isTriggerAtBegin())
            {
                map = createInfo.procInstStepToBeginStepIMap;
            }
            else
            {
                map = createInfo.procInstStepToEndStepIMap;
            }

            StepInst triggerStepInst = (StepInst)
              map.get(alarm.getTriggerStep(), parentProcInst);
            // No StepInst was recorded for the trigger step under this parent, so the parent's own
            // begin or end StepInst stands in as the trigger.
            if(triggerStepInst == null)
            {
                // Fall back to the parent ProcInst's begin or end StepInst
                if(alarm.isTriggerAtBegin())
                {
                    triggerStepInst = parentProcInst.getBeginStepInst();
                }
                else
                {
                    triggerStepInst = parentProcInst.getEndStepInst();
                }
            }
            alarmInst.addAlarmInstToTrigger(triggerStepInst);
        // -------------------------------------------------------------------

        // -------------------------------------------------------------------
        // Attempt to hook up the target StepInst
            if(alarm.isTargetAtBegin())
            {
                map = createInfo.procInstStepToBeginStepIMap;
            }
            else
            {
                map = createInfo.procInstStepToEndStepIMap;
            }
            Step targetStep = alarm.getTargetStep();
            StepInst targetStepInst = (StepInst) map.get(targetStep, parentProcInst);
            // During dynamic instantiation the target link is never made here, even when the map
            // holds a StepInst; createDyn links the target itself. Without a matching StepInst the
            // target stays unset and getTargetStepInst relies on the instantiation policy.
            if(!createInfo.dynamicInstantiation && targetStepInst != null)
            {
                alarmInst.addAlarmInstToTarget(targetStepInst);
            }
        // -------------------------------------------------------------------

            // The due date counts from the root ProcInst's creation when the
            // alarm is triggered by it; otherwise it is left unset.
            if(alarm.getTriggerOccurrence() ==
              AlarmTriggerOccurrence.rootProcInstCreationCN)
            {
                // Only this branch sets hasTriggered, through computeDueDate; alarms with any
                // other trigger occurrence keep hasTriggered false and a null due date until they
                // are computed later.
                alarmInst.computeDueDate(alarm, createInfo.rootProcInst.getCreationDate());
            }
            else
            {
                alarmInst.setDueDate(null);
            }
            // Must run last, after the links and due date are in place, since it records the class
            // rank and then hands over to the subclass init hook.
            alarmInst.initIntern();
        }
        Object _autoLogTracer_return = null;
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){if(false){Tracer.logAfter(_autoLogTracer_log,"mellano.bpm.AlarmInst","addStepInstsToAlarmInsts",null,_autoLogTracer_return);}else{Tracer.logAfterVoid(_autoLogTracer_log,"mellano.bpm.AlarmInst","addStepInstsToAlarmInsts",null);}}
    }

    /**
     ** Clear the due date of every alarm instance of the given root ProcInst
     ** that still has one.
     **/
    static void cleanUpAlarmInstsInRootProcInst(ProcInst rootProcInst)
    {
        String rootId = rootProcInst.getId();
        try
        {
            List alarmInsts = new ArrayList();

            // Only instances with a due time are loaded, so instances that are already cleared are
            // not touched again.
            DbUtil.alarmInstQuery(
              "from table_bpm_alarm_inst a where a.root2proc_inst = ?" +
                            " and a.due_time is not null",
                            new String[]{rootId}, alarmInsts);

            int numA = alarmInsts.size();
            for ( int a = 0; a < numA; a++ )
            {
                AlarmInst ai = (AlarmInst) alarmInsts.get(a);
                ai.setDueDate(null);   
            }
        } catch (Exception e) {
            throw new EpiIllegalStateException(Msg.def.get(383,
                rootId), e);
        } 
    }

    /**
     ** Compute and set the due date of this alarm instance from a reference
     ** date.  If the alarm instance has already triggered and the alarm does
     ** not allow retriggering, nothing is done; otherwise it is marked as
     ** triggered.  For alarms with a business time type the parent
     ** ProcInst's calendar is used in the calculation.
     **/
    void computeDueDate(Alarm alarm, Date referenceDate)
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){Tracer.logBefore(_autoLogTracer_log,"mellano.bpm.AlarmInst","computeDueDate",this,new Object[]{alarm,referenceDate});}
        // A retriggerable alarm that has already fired gets a new due date from the new reference
        // date; one that cannot retrigger keeps its existing due date unchanged.
        if ( getHasTriggered() )
        {
            if(!alarm.getAllowRetrigger())
            {
                Object _autoLogTracer_return = null;
                if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){if(false){Tracer.logAfter(_autoLogTracer_log,"mellano.bpm.AlarmInst","computeDueDate",null,_autoLogTracer_return);}else{Tracer.logAfterVoid(_autoLogTracer_log,"mellano.bpm.AlarmInst","computeDueDate",null);}}
                return;
            }
        }
        else
        {
             setHasTriggered(true);
        }
        BizCalendar calendar = null;
        // The calendar stays null for any other time type, and the time calculator receives that
        // null.
        if(alarm.getTimeType() == TimeType.businessCN)
        {
            // getNonNullCalendar is used so that business-time alarms always have a calendar to
            // count against.
            calendar = getParentProcInst().getNonNullCalendar();
        }

        TimeCalculator timeCalc = TimeCalculatorFactory.get(); 
        Date dueDate = timeCalc.getAlarmInstDueDate(this, 
          referenceDate, calendar);
        setDueDate(dueDate);
        Object _autoLogTracer_return = null;
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){if(false){Tracer.logAfter(_autoLogTracer_log,"mellano.bpm.AlarmInst","computeDueDate",null,_autoLogTracer_return);}else{Tracer.logAfterVoid(_autoLogTracer_log,"mellano.bpm.AlarmInst","computeDueDate",null);}}
    }

// ====================================================================
// PUBLIC BEHAVIORS.
    /**
     ** This method returns a boolean value which indicates whether the due
     ** date of the alarm instance is overdue.  The alarm instance must have
     ** a due date.
     ** 
     ** @return a boolean value whether the due date of alarm instance is
     ** overdue.
     ** 
     ** @param now the long time that represents milliseconds since
     ** January 1, 1970 UTC.
     ** 
     ** <p>Use {@link #isOverdue(Date)} instead.</p>
     **/
    public boolean isOverdue(long now)
    {
        ConfigCls.requireBpaCompatibility();
            // Throws NullPointerException when there is no due date, unlike isOverdue(Date), which
            // returns false in that case.
            return getDueDate().getTime() < now;
    }

    /**
     ** This method returns a boolean value which indicates whether the due
     ** date of the alarm instance is overdue.  A null due date is not
     ** considered overdue.
     ** 
     ** @return a boolean value whether the due date of alarm instance is
     ** overdue.
     ** 
     ** @param now the current date.
     **/
    public boolean isOverdue(Date now)
    {
        Date dueDate = getDueDate();
        // Strictly after: a due date equal to now does not count as overdue.
        return  dueDate != null && now.after(dueDate);
    }

    /**
     ** Subclass initialization routine.  May be overridden with an
     ** implementation appropriate to the subclass.  This method is called
     ** at the end of creation, to allow subclasses to initialize new objects.
     **/
    public void init()
    {
    }

    /**
     ** BPM internal initialization routine: records the class rank and
     ** then calls {@link #init}.
     **/
    private void initIntern()
    {
        // The rank comes from the superclass of the runtime class, so the concrete class must
        // directly extend a class listed in subclassAr, or getClassRank throws.
        setClassId((short) getClassRank(this.getClass()));
        init();
    }

// ====================================================================
// REFLECTIVE CREATION
    /**
     ** Initialize the alarm instance.
     ** 
     ** @param alarm       The Alarm for this instance.
     **/
    private void initIntern(Alarm alarm)
      throws DataManagerException
    {
            // Resets every stored field, so the object is fully defined whatever the data manager
            // put into the new instance.
            setProcInstId(null);
            setHasTriggered(false);

            setAlarm(alarm);
            // The target step is taken from the alarm when there is one.
            if (alarm != null)
            {
                setTargetStep(alarm.getTargetStep());
            }
            setDueDate(null);
            setTargetStepInstIntern(null);
            // Registers the new object with CreateInfo before the caller finishes setting it up.
            CreateInfo.addNewObj(this);
    }

    /**
     ** The dynamic instantiation form taking a due time instead of
     ** an Alarm object.
     ** 
     ** @param triggerStepInst the trigger step instance.
     **   The {@link #getAlarm} method always returns null on
     **   the created instance.
     ** 
     ** @param targetStepInst the target step instance.  The parent proc inst
     **   of the alarm instance is the parent of the targetStepInst.
     ** 
     ** @param  dueTime the time in milliseconds at which the alarm is 
     **  to expire, or 0 if no alarm is to be set.
     ** 
     ** @exception DataManagerException Thrown if a data store specific
     ** error occurs when creating a new object instance.
     **/
    public static AlarmInst createDyn(StepInst triggerStepInst
      , StepInst targetStepInst
      , long dueTime)
      throws DataManagerException
    {
        // A due time of 0 means no due date; every other value, including negative ones, becomes a
        // Date.
        return createDyn(triggerStepInst, targetStepInst,
            dueTime == 0L ? null : new Date(dueTime)
            , new AlarmInstCreateInfo());
    }

    /**
     ** The dynamic instantiation form taking a due date instead of
     ** an Alarm object.
     ** 
     ** @param triggerStepInst the trigger step instance.
     **   The {@link #getAlarm} method always returns null on
     **   the created instance.
     ** 
     ** @param targetStepInst the target step instance.  It must belong to
     **   the same root proc inst as the trigger step instance.  The parent
     **   proc inst of the alarm instance is the parent of the targetStepInst.
     ** 
     ** @param  dueTime the time with which the alarm is to expire, or null
     **  if no alarm is to be set.
     ** 
     ** @param createInfo  information that supplies the specific class of
     **   the alarm instance being generated.
     ** 
     ** @exception DataManagerException Thrown if a data store specific
     ** error occurs when creating a new object instance.
     **/
    public static AlarmInst createDyn(StepInst triggerStepInst
      , StepInst targetStepInst
      , Date dueTime
      , AlarmInstCreateInfo createInfo)
      throws DataManagerException
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){Tracer.logBefore(_autoLogTracer_log,"mellano.bpm.AlarmInst","createDyn",null,new Object[]{triggerStepInst,targetStepInst,dueTime,createInfo});}
        AlarmInst retval;
        if(triggerStepInst == null)
        {
            String msg = Msg.def.get(541,"trigger step");
            throw new EpiIllegalArgumentException(msg);
        }
        if(targetStepInst == null)
        {
            String msg = Msg.def.get(541,"target step");
            throw new EpiIllegalArgumentException(msg);
        }
        // Rejects the case where both step instances are non-null but belong to different root
        // process instances; the two are compared by reference.
        if(triggerStepInst.getRootProcInst() != targetStepInst.getRootProcInst())
        {
            String msg = Msg.def.get(459,
              triggerStepInst.toString(), targetStepInst.toString());
            throw new EpiIllegalArgumentException(msg);
        }

        IdGenerator idGen = IdGeneratorFactory.get();
        // Dynamic instances have no Alarm or parent, so the id generator receives nulls for both.
        String id = idGen.getAlarmInstId(null, null);

        Class dynAlarmClass = createInfo.alarmInstSubclass;

        retval = (AlarmInst) DataManagerFactory.get().create
          (dynAlarmClass, id);
        // Passing null leaves the Alarm and the target Step unset; the target Step is then taken
        // from targetStepInst below.
        retval.initIntern(null);
        retval.setDueDate(dueTime);
        retval.setParentProcInst(targetStepInst.getParentProcInst());
        retval.setTargetStep(targetStepInst.getStep());

        retval.addAlarmInstToTrigger(triggerStepInst);
        retval.addAlarmInstToTarget(targetStepInst);
        // Marked as triggered at once, so a later computeDueDate call on this instance would
        // consult getAllowRetrigger on a null Alarm.
        retval.setHasTriggered(true);
        // Runs last, after the links and due date are set, as in addStepInstsToAlarmInsts.
        retval.initIntern();

        Object _autoLogTracer_return = retval;
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){if(true){Tracer.logAfter(_autoLogTracer_log,"mellano.bpm.AlarmInst","createDyn",null,_autoLogTracer_return);}else{Tracer.logAfterVoid(_autoLogTracer_log,"mellano.bpm.AlarmInst","createDyn",null);}}
        return (AlarmInst)_autoLogTracer_return;
    }

    /**
     ** Create a new alarm instance.
     ** 
     ** @param alarm       The Alarm from which we are instantiating.
     ** 
     ** @param parentProcInst the ProcInst that contains the new alarm
     **   instance.
     ** 
     ** @exception DataManagerException Thrown if a data store specific
     ** error occurs when creating a new object instance.
     **/
    static AlarmInst create(Alarm alarm
      , ProcInst parentProcInst)
      throws DataManagerException
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){Tracer.logBefore(_autoLogTracer_log,"mellano.bpm.AlarmInst","create",null,new Object[]{alarm,parentProcInst});}
        AlarmInst retval;

        IdGenerator idGen = IdGeneratorFactory.get();
        String id = idGen.getAlarmInstId(alarm, parentProcInst);
        // The subclassing policy comes from the process that owns the trigger step, so the Alarm
        // must have a trigger step.
        SubclassingPolicy subclsPol = alarm.getTriggerStep().getParentProcess().getSubclassingPolicy();
        Class cls = subclsPol.getAlarmInstClass(alarm);

        // Checks that the policy's class and the generated id are acceptable before the object is
        // created in the data store.
        ProcInstElem.checkClassAndId(AlarmInst.class, id, cls, subclsPol, idGen);

        retval = (AlarmInst) DataManagerFactory.get().create(cls, id);
        retval.initIntern(alarm);
        retval.setParentProcInst(parentProcInst);
        // Only BusProcAlarm instances record the parent ProcInst id; for the rest it stays null
        // from initIntern.
        if(alarm instanceof BusProcAlarm)
        {
            retval.setProcInstId(parentProcInst.getId());
        }
        Object _autoLogTracer_return = retval;
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){if(true){Tracer.logAfter(_autoLogTracer_log,"mellano.bpm.AlarmInst","create",null,_autoLogTracer_return);}else{Tracer.logAfterVoid(_autoLogTracer_log,"mellano.bpm.AlarmInst","create",null);}}
        return (AlarmInst)_autoLogTracer_return;
    }

    /**
     ** Remove this alarm instance.  It is first unlinked from its trigger
     ** and target step instances, which are unmarked as triggering or
     ** targeted by alarms when no other alarm instances remain.
     **/
    public void doRemove()
      throws BusProcExprException, BpmOpFailedException
    {
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){Tracer.logBefore(_autoLogTracer_log,"mellano.bpm.AlarmInst","doRemove",this,new Object[]{});}
        StepInst triggerStepInst = this.getTriggerStepInst();
        StepInst targetStepInst = this.getTargetStepInst();
        // Both step instances must be non-null here, and the target is resolved through the
        // instantiation policy, not the stored field.
        triggerStepInst.removeAlarmInstsTriggeredByMe(this);
        // A flag is cleared only when no other alarm instance still links to that step instance.
        if ( triggerStepInst.getAlarmInstsTriggeredByMe().size() == 0 )
        {
            triggerStepInst.setTriggersAlarms (false);
        }
        targetStepInst.removeAlarmInstsTargetingMe(this);
        if ( targetStepInst.getAlarmInstsTargetingMe().size() == 0 )
        {
            targetStepInst.setTargetedByAlarms (false);
        }
        // The object itself is removed only after both step instances have been unlinked.
        this.remove();
        Object _autoLogTracer_return = null;
        if(Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()){if(false){Tracer.logAfter(_autoLogTracer_log,"mellano.bpm.AlarmInst","doRemove",null,_autoLogTracer_return);}else{Tracer.logAfterVoid(_autoLogTracer_log,"mellano.bpm.AlarmInst","doRemove",null);}}
    }

    /**
     ** Sets the identifier or primary key of this AlarmInst object, as a
     ** String.
     ** 
     ** @param id primary key of type String.
     ** 
     ** @exception ReadOnlyAttributeException Thrown when the attribute
     ** is read-only.
     **/
    public abstract void setId(String id) throws ReadOnlyAttributeException;

    /**
     ** Returns the related instance of Alarm.
     ** 
     ** @return The related instance of Alarm.  Returns <tt>null</tt>
     **   if there is no related Alarm.
     ** 
     ** @see #setAlarm
     **/
    public abstract Alarm getAlarm();

    /**
     ** Set the related instance of Alarm.
     ** 
     ** @param alarm The related instance of Alarm.
     ** 
     ** @see #getAlarm
     **/
    public abstract void setAlarm(Alarm alarm);

    /**
     ** Return process instance ID.
     **/
    public abstract String getProcInstId();

    /**
     ** Set the ID of the process instance containing this alarm.
     **/
    protected abstract void setProcInstId(String procInstId);

    /**
     ** Returns the related instance of ProcInst.
     ** 
     ** @return The related instance of ProcInst.
     ** 
     ** @see #setParentProcInst
     **/
    public abstract ProcInst getParentProcInst();

    /**
     ** Set the related instance of ProcInst.
     ** 
     ** @param parentProcInst The related instance of ProcInst.
     ** 
     ** @see #getParentProcInst
     **/
    protected abstract void setParentProcInst(ProcInst parentProcInst);

    /**
     ** Returns key to related instance of ProcInst.
     **/
    public abstract String getParentProcInstKey();

    /**
     ** Set key to related instance of ProcInst.
     **/
    protected abstract void setParentProcInstKey(String parentProcInstKey) 
      throws ReadOnlyAttributeException;

    /**
     ** Returns the trigger StepInst.
     ** 
     ** @return The related instance of StepInst.
     ** 
     ** @see #setTriggerStepInst
     **/
    public abstract StepInst getTriggerStepInst();

    /**
     ** Set the trigger StepInst.
     ** 
     ** @param triggerStepInst The related instance of StepInst.
     ** 
     ** @see #getTriggerStepInst
     **/
    public abstract void setTriggerStepInst(StepInst triggerStepInst);

    /**
     ** Returns key to the trigger StepInst.
     **/
    public abstract String getTriggerStepInstKey();

    /**
     ** Set key to the trigger StepInst.
     **/
    public abstract void setTriggerStepInstKey(String triggerStepInstKey) 
      throws ReadOnlyAttributeException;

    /**
     ** Return the related target step instance, as determined by the
     ** instantiation policy of the parent ProcInst.  This method should be
     ** used rather than {@link #getTargetStepInstIntern} by external clients
     ** of this class.
     ** 
     ** @return the related target step instance, if any.
     **/
    public StepInst getTargetStepInst()
    {
        // Delegates to the parent's instantiation policy, so a parent ProcInst must be set before
        // this is called.
        return getParentProcInst().getInstantiationPolicy()
            .getAlarmInstTargetStepInst(this);
    }

    /**
     ** Return the stored target step instance for this alarm instance.
     ** {@link #getTargetStepInst} should be preferred to this method.
     **/
    public abstract StepInst getTargetStepInstIntern();

    /**
     ** Set the stored target step instance.
     ** 
     ** @param targetStepInst The related instance of StepInst.
     ** 
     ** @see #getTargetStepInstIntern
     **/
    public abstract void setTargetStepInstIntern(StepInst targetStepInst);

    /**
     ** Returns key to the stored target StepInst.
     **/
    public abstract String getTargetStepInstInternKey();

    /**
     ** Set key to the stored target StepInst.
     **/
    public abstract void setTargetStepInstInternKey(String targetStepInstInternKey) 
      throws ReadOnlyAttributeException;

    /**
     ** Returns the target Step.
     ** 
     ** @return The related instance of Step.  Returns <tt>null</tt>
     **   if there is no related Step.
     ** 
     ** @see #setTargetStep
     **/
    public abstract Step getTargetStep();

    /**
     ** Set the target Step.
     ** 
     ** @param targetStep The related instance of Step.
     ** 
     ** @see #getTargetStep
     **/
    public abstract void setTargetStep(Step targetStep);

    /**
     ** Returns the due date.
     ** 
     ** @return the due date of this Alarm.  Returns <tt>null</tt>
     ** if there is no due date.
     **/
    public abstract Date getDueDate();

    /**
     ** Set the due date of this Alarm.
     ** 
     ** @param dueDate the due date of this Alarm.
     **/
    public abstract void setDueDate(Date dueDate);

    /**
     ** The time in milliseconds at which alarm is due to expire,
     ** or 0 if there is no due date.
     ** 
     ** @return  the time in milliseconds at which alarm is to expire,
     ** or 0 if no alarm is to be set.
     ** 
     ** <p>Use {@link #getDueDate()} instead.</p>
     **/
    public long getDueMillisecs()
    {
        ConfigCls.requireBpaCompatibility();

        Date dueDate = getDueDate();
        // A null due date is reported as 0, the same sentinel that setDueMillisecs and createDyn
        // accept.
        return(dueDate == null) ? 0L : dueDate.getTime();
    }

    /**
     ** Set the time in milliseconds at which the alarm is to expire,
     ** or 0 if no alarm is to be set.
     ** 
     ** This method converts the long value into a new Date object
     ** and passes it to {@link #setDueDate(Date)}.  If the due time is 0,
     ** the due date is set to null.
     ** 
     ** @param dueMillis  the time in milliseconds at which the alarm
     **  is to expire, or 0 if no alarm is to be set.
     ** 
     ** <p>Use {@link #setDueDate} instead.</p>
     **/
    public void setDueMillisecs(long dueMillis)
    {
        ConfigCls.requireBpaCompatibility();
        setDueDate((dueMillis==0L) ? null : new Date(dueMillis));
    }

    /**
     ** Return true if this alarm has been triggered.
     ** 
     ** <p>Note this attribute is set to <tt>true</tt> on instantiation for
     ** dynamically instantiated alarms.</p>
     **/
    public abstract boolean getHasTriggered();

    /**
     ** Set whether this alarm has triggered.
     ** 
     ** @param hasTriggered <tt>true</tt>, if the alarm instance
     **  has triggered.
     **/
    public abstract void setHasTriggered(boolean hasTriggered);

    /**
     ** Return the loggable identifier for this object, by which it is normally
     ** referred to in log messages.
     ** 
     ** @return the identifier or primary key of this object, in String
     ** form.
     **/
    @Override
    public String getIdForLogging()
    {
        return  getId();
    }

    /**
     ** Return the unique ID of the process instance to which this 
     ** alarm instance is attached. This is an alias for 
     ** {@link #getProcInstId()}.
     **/
    public String getCaseId()
    {
        ConfigCls.requireBpaCompatibility();

        return  getProcInstId();
    }

// ====================================================================
// SPECIAL BEHAVIOR
    /**
     ** Set the array of subclasses, indexed by class rank.
     ** 
     ** @param ar the array of Class objects.
     **/
    static void setSubclassAr(Class[] ar)
    {
        subclassAr = ar;
    }

    static Class[] getSubclassAr()
    {
        return  subclassAr;
    }

    /**
     ** Get the subclass associated with a given integer rank.
     ** 
     ** @param rank the class rank.
     ** @return the rank'ed class.
     **/
    public static Class getClass(int rank)
    {
        Class retval = null;
        // A rank at or past the array's end, or an empty slot, both end in the same exception; a
        // negative rank throws ArrayIndexOutOfBoundsException instead. subclassAr must have been
        // set first.
        if(rank < subclassAr.length)
        {
            retval = subclassAr[rank];
        }
        if(retval == null)
        {
            String m = Msg.def.get(319, ""+rank,
              Dependency.classArrayToString(subclassAr));
            throw new EpiIllegalStateException(m);
        }
        return  retval;
    }

    /**
     ** Return the class rank for a given class, that is, the index of its
     ** superclass in the subclass array.
     ** 
     ** <p>If the superclass is not in the array, an unchecked
     ** <tt>EpiIllegalArgumentException</tt> is thrown.</p>
     ** 
     ** @param parcls the class whose superclass is looked up.
     ** @return the rank of the class.
     **/
    static int getClassRank(Class parcls)
    {
        // The rank is looked up for the superclass, not for the class that was passed in.
        parcls = parcls.getSuperclass();
        int retval = ArrayUtil.indexOf(subclassAr, parcls);
        if(retval < 0)
        {
            throw new EpiIllegalArgumentException(Msg.def.get(299,
              parcls.getName()));
        }
        return  retval;
    }

    /**
     ** Return a number representing the class of the current object.
     **/
    protected abstract short getClassId();

    /**
     ** Set the class ID.
     ** 
     ** @param classId the class ID.
     ** 
     ** @see #getClassId
     **/
    protected abstract void setClassId(short classId);

    /**
     ** Return a string description of this object, for logging purposes.
     **/
    @Override public String toString()
    {
        try
         {
            StringBuffer buf = new StringBuffer(  );
            buf.append(this.getClass().getName());
            buf.append("[");
            buf.append(this.getIdForLogging());
            buf.append("]");
            Alarm alarm = this.getAlarm();
            if (alarm != null)
            {
                buf.append(" Alarm: ");
                buf.append(alarm.toString());
            } else {
                Step targetStep = this.getTargetStep();
                if (targetStep!=null)
                {
                buf.append(" Target: ");
                buf.append(targetStep.toString());
                }
            }

            return buf.toString();
         } catch (Exception e) {
             // Any failure while describing related objects falls back to the class name and id,
             // so logging never fails because of this method.
             return this.getClass().getName()+"["+this.getId()+"]";
         }
    }
}
