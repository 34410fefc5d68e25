/*
 * Maps exported event names to event classes and back, and converts process model objects into the
 * input objects attached to published events. init must run before getExportedName or
 * getEventClass return anything; it fills the name-to-class map and derives the inverse from it.
 * The toXxxInput methods build ProcInstInput, StepInstInput, FaultInput and AlarmInstInput trees,
 * recursing through parent processes. setProcInstProperties and setStepInstProperties store those
 * trees on a PublishedEvent under the keys that ExportedEventsAdapterUtils later skips when
 * copying custom attributes. The three String arrays list the exported names available per scope.
 */
package mellano.bpm.event;

import mellano.bpm.AlarmInst;
import mellano.bpm.BusinessProcess;
import mellano.bpm.FaultInfo;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstElem;
import mellano.bpm.StepInst;

import com.mellano.aif.notify.Input;
import com.mellano.aif.notify.InputMapAdapter;
import com.mellano.aif.notify.PublishedEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * internal utilities
 *
 */
public abstract class ExportedEventsUtils
{


    /**
     * Both maps are static and empty until init runs; calling init again only re-puts the same
     * entries.
     */
    private static Map<Class<?>, String> eventClassToPublishedNameMap = new HashMap<Class<?>, String>();
    private static Map<String, Class<?>> publishedNameToEventClassMap = new HashMap<String, Class<?>>();
	
	/**
	 * Registers 15 names, each with its own class, so the inverse map built at the end is
	 * one-to-one; note that ALARM_EXPIRED maps to AlarmsExpiredEvent.
	 */
	public static void init() {
		publishedNameToEventClassMap.put(PROC_INST_CREATED, RootProcInstCreatedEvent.class);
		publishedNameToEventClassMap.put(PROC_INST_IS_CANCELLED, RootProcInstIsCancelledEvent.class);
		publishedNameToEventClassMap.put(PROC_INST_IS_CLOSED, RootProcInstIsClosedEvent.class);
		publishedNameToEventClassMap.put(PROC_INST_IS_SUSPENDED, RootProcInstIsSuspendedEvent.class);
		publishedNameToEventClassMap.put(PROC_INST_IS_WORKABLE, RootProcInstIsWorkableEvent.class);
		publishedNameToEventClassMap.put(PROC_INST_IS_ACTIVE, ProcInstIsActiveEvent.class);
		publishedNameToEventClassMap.put(PROC_INST_IS_COMPLETE, ProcInstIsCompleteEvent.class);
		publishedNameToEventClassMap.put(ROOT_PROC_INST_IS_COMPLETE, RootProcInstIsCompleteEvent.class);
		publishedNameToEventClassMap.put(FORECAST_MISSED, ForecastMissedEvent.class);
		publishedNameToEventClassMap.put(UNRESOLVED_FAULT, UnresolvedFaultEvent.class);
		publishedNameToEventClassMap.put(STEP_INST_IS_AVAILABLE, StepInstIsAvailableEvent.class);
        publishedNameToEventClassMap.put(STEP_INST_IS_FINISHED, StepInstIsFinishedEvent.class);
        publishedNameToEventClassMap.put(STEP_INST_IS_STARTED, StepInstIsStartedEvent.class);
        publishedNameToEventClassMap.put(STEP_INST_IS_WAITING, StepInstIsWaitingEvent.class);
        publishedNameToEventClassMap.put(ALARM_EXPIRED, AlarmsExpiredEvent.class);
        // The inverse is derived from the finished forward map, so a new put above is enough to
        // resolve a class both ways; if two names shared a class, the inverse would keep whichever
        // entry HashMap iteration visits last.
        fillInverseMap(publishedNameToEventClassMap, eventClassToPublishedNameMap);
 	}

	public static String getExportedName(Class<?> eventClass) {
		// Returns null for a class not registered by init, and for every class before init has
		// run.
		return (String)eventClassToPublishedNameMap.get(eventClass);
	}
	
	public static Class<?> getEventClass(String exportedName) {
		return (Class<?>)publishedNameToEventClassMap.get(exportedName);
	}
	
    private static final String PROC_INST_CREATED = "Process instance is created";
    private static final String PROC_INST_IS_CANCELLED = "Process instance is cancelled";
    private static final String PROC_INST_IS_CLOSED = "Process instance is closed";
    private static final String PROC_INST_IS_SUSPENDED = "Process instance is suspended";
    private static final String PROC_INST_IS_WORKABLE = "Process instance is workable";
    private static final String PROC_INST_IS_ACTIVE = "Process instance is active";
    private static final String PROC_INST_IS_COMPLETE = "Process instance is complete";
    /**
     * Distinct from PROC_INST_IS_COMPLETE, which is in both the root and subprocess lists; this
     * name is mapped in init but listed in none of the arrays below.
     */
    private static final String ROOT_PROC_INST_IS_COMPLETE = "Process status complete for root process instance";
    private static final String FORECAST_MISSED = "Forecast missed";
    private static final String UNRESOLVED_FAULT = "Unresolved fault";
	private static final String STEP_INST_IS_AVAILABLE = "Step instance is available";
	private static final String STEP_INST_IS_FINISHED = "Step instance is finished";
	private static final String STEP_INST_IS_STARTED = "Step instance is started";
	private static final String STEP_INST_IS_WAITING = "Step instance is waiting";
	private static final String ALARM_EXPIRED = "Alarm expired";

    /**
     * The getters return these arrays themselves, so a caller writing into one changes the list
     * for every later caller. ALARM_EXPIRED is only in the subprocess and step lists, and
     * UNRESOLVED_FAULT is only in the root and step lists.
     */
    private static String[] rootProcessEvents = {
    		PROC_INST_CREATED, 
    		PROC_INST_IS_ACTIVE,
    		PROC_INST_IS_COMPLETE, 
    		PROC_INST_IS_CANCELLED,
    		PROC_INST_IS_CLOSED,
    		PROC_INST_IS_SUSPENDED,
    		PROC_INST_IS_WORKABLE,
    		FORECAST_MISSED, 
    		UNRESOLVED_FAULT};
    
    private static String[] subProcessEvents = {PROC_INST_IS_ACTIVE, PROC_INST_IS_COMPLETE, ALARM_EXPIRED};
    private static String[] stepEvents = {
                  STEP_INST_IS_AVAILABLE,STEP_INST_IS_STARTED,
 			      STEP_INST_IS_FINISHED, STEP_INST_IS_WAITING, 
 			      ALARM_EXPIRED, UNRESOLVED_FAULT}; 

	

    
    /**
     * @return All of the event types that alarms can handle for root process.
     */
    public static String[] getRootProcessEvents() {
       return rootProcessEvents;
    }

    /**
     * @return All of the event types that alarms can handle for nested process.
     */
   public static String[] getSubprocessEvents() {
	   return subProcessEvents;
    }
     
    /**
     * @return All of the specific step system event types that alarms can handle.
     */
   public static String[] getStepEvents() {
       return stepEvents;
    }
     
	static ProcInstInput toProcInstInput(ProcInst procInst) {
		// The assert only fires with assertions enabled; otherwise a null procInst fails with
		// NullPointerException at getBusProc.
		assert(procInst != null);
		BusinessProcess bp = procInst.getBusProc();
		ProcInstInput procInstInput = new ProcInstInput();
		procInstInput.setProcInstId(procInst.getId());
        procInstInput.setProcName(bp.getDisplayName());
        procInstInput.setProcVersion(bp.getVersion());
        procInstInput.setProcInstActivationDate(procInst.getActivationDate());
        
        // The parent is converted recursively, so each ancestor up the parent chain gets its own
        // ProcInstInput, and each recursive call also resolves its own root.
        ProcInst parentProcInst = procInst.getParentProcInst();
        ProcInstInput parentProcInstInput = null;
        if (parentProcInst != null) {
        	parentProcInstInput = toProcInstInput(parentProcInst);
        	procInstInput.setParentProcInst(parentProcInstInput);
        }
        ProcInst rootProcInst = procInst.getRootProcInst();
        ProcInstInput rootProcInstInput;
        // Reuses objects already built where possible. A top-level instance is its own root, and a
        // direct child's root is the parent input just built. For a grandchild C of B of root A, B
        // reuses A as both its parent and its root. A is neither C nor B, though, so a second,
        // separate ProcInstInput for A becomes C's root.
        if (rootProcInst == procInst)
            rootProcInstInput = procInstInput;
        else if (rootProcInst == parentProcInst)
            rootProcInstInput = parentProcInstInput;
        else
            rootProcInstInput = toProcInstInput(rootProcInst);
        procInstInput.setRootProcInst(rootProcInstInput);
        return procInstInput;
	}

    static StepInstInput toStepInstInput(StepInst stepInst) {
        StepInstInput stepInstInput = new StepInstInput();
        stepInstInput.setStepInstId(stepInst.getId());
        // Assumes the step instance has a step and a parent process; a step instance without a
        // parent fails inside toProcInstInput.
        stepInstInput.setStepName(stepInst.getStep().getName());
        stepInstInput.setStepInstStartDate(stepInst.getStartDate());
        ProcInst parentProcInst = stepInst.getParentProcInst();
        ProcInstInput parentProcInstInput = toProcInstInput(parentProcInst);
        stepInstInput.setParentProcInst(parentProcInstInput);
        return stepInstInput;
    }
    
    /**
     * Any element that is not a StepInst is taken to be a subprocess ProcInst, and other types
     * throw ClassCastException. The result has no step instance id. Its name is the step the
     * element occupies, and its start date comes from the subprocess's begin step only when one
     * exists.
     */
    static StepInstInput toStepInstInput(ProcInstElem element) {
        if (element instanceof StepInst)
            return toStepInstInput((StepInst)element);
        
        StepInstInput stepInstInput = new StepInstInput();
        ProcInst subProcInst = (ProcInst)element;
        StepInst beginStepInst = subProcInst.getBeginStepInst();
        stepInstInput.setStepName(element.getStep().getName());
        if (beginStepInst != null)
        	stepInstInput.setStepInstStartDate(beginStepInst.getStartDate());
        ProcInst parentProcInst = subProcInst.getParentProcInst();
        ProcInstInput parentProcInstInput = toProcInstInput(parentProcInst);
        stepInstInput.setParentProcInst(parentProcInstInput);
        return stepInstInput;
    }

    /**
     * A target with an element delegates to the element overload; without one, only the step name
     * and parent process are filled, and the id and start date stay unset.
     */
    static StepInstInput toStepInstInput(ProcInstElemTarget target) {
        ProcInstElem elem = target.getElement();
        if (elem != null)
            return toStepInstInput(elem);
        
        StepInstInput stepInstInput = new StepInstInput();
        stepInstInput.setStepName(target.getStep().getName());
        ProcInst parentProcInst = target.getParentProcInst();
        ProcInstInput parentProcInstInput = toProcInstInput(parentProcInst);
        stepInstInput.setParentProcInst(parentProcInstInput);
        return stepInstInput;
    }

	static FaultInput toFaultInput(FaultInfo fault) {
		FaultInput faultInput = new FaultInput();
		faultInput.setFaultCause(fault.getFaultCause());
		faultInput.setFaultCode(fault.getFaultCode());
		faultInput.setFaultDate(fault.getFaultDate());
		faultInput.setFaultMessage(fault.getFaultMsg()); 
		faultInput.setFaultStatus(fault.getFaultStatus()); 
		// A fault on a step shares the step input's parent process object as its procInst.
		// Otherwise the code falls back to the fault's root process, and if that is null too,
		// procInst stays unset.
		StepInst stepInst = fault.getFaultStepInst();
		if (stepInst != null) {
			StepInstInput stepInstInput = toStepInstInput(stepInst);
			faultInput.setStepInst(stepInstInput);
			faultInput.setProcInst(stepInstInput.getParentProcInst());
		}
		else {
	        ProcInst procInst = fault.getRootProcInst();
	        if (procInst != null) {
	            ProcInstInput procInstInput = toProcInstInput(procInst);
	            faultInput.setProcInst(procInstInput);
	        }
		}
		return faultInput;
	}

    /**
     * Both trigger and target must be non-null; a null trigger fails inside toStepInstInput, and a
     * null target fails at getElement.
     */
    static AlarmInstInput toAlarmInstInput(AlarmInst alarmInst, ProcInstElem trigger, ProcInstElemTarget target) {
        AlarmInstInput alarmInstInput = new AlarmInstInput();
        alarmInstInput.setDueDate(alarmInst.getDueDate());
        StepInstInput triggerInput = toStepInstInput(trigger);
        alarmInstInput.setTrigger(triggerInput);
        StepInstInput targetInput;
        // When the target's element is the trigger itself (identity, not equals), one
        // StepInstInput serves as both, so its process chain is not converted twice.
        if (target.getElement() == trigger)
            targetInput = triggerInput;
        else
            targetInput = toStepInstInput(target);
        alarmInstInput.setTarget(targetInput);
        return alarmInstInput;
    }
    
    static void setProcInstProperties(PublishedEvent publishedEvent, ProcInstInput procInstInput) {
        // The parent key is set only when present. The root key is always set; inputs built by
        // toProcInstInput always carry a root, which is procInstInput itself for a top-level
        // process.
        publishedEvent.setInput("procInstInput", procInstInput);
        ProcInstInput parentProcInstInput = procInstInput.getParentProcInst(); 
        if (parentProcInstInput != null) {
            publishedEvent.setInput("parentProcInstInput", parentProcInstInput);
        }
        ProcInstInput rootProcInstInput = procInstInput.getRootProcInst(); 
        publishedEvent.setInput("rootProcInstInput", rootProcInstInput);
    }
    
    static void setStepInstProperties(PublishedEvent publishedEvent, StepInstInput stepInstInput) {
        // The step input's parent process must be non-null, or setProcInstProperties fails when
        // reading its parent.
        publishedEvent.setInput("stepInstInput", stepInstInput);
        ProcInstInput procInstInput = stepInstInput.getParentProcInst(); 
        setProcInstProperties(publishedEvent, procInstInput);
    }

    private static void fillInverseMap(Map<String, Class<?>> source, Map<Class<?>, String> target) {
    	// Swaps each key and value of the name-to-class map into the class-to-name map.
    	for (Iterator<Map.Entry<String, Class<?>>> i = source.entrySet().iterator(); i.hasNext();) {
    		Map.Entry<String,Class<?>> entry = i.next();
    		target.put(entry.getValue(), entry.getKey());
    	}
    }

    /**
     * Returns a Map view over the Input whose put turns Calendar values into Date values before
     * they reach the Input.
     */
    static Map asPropertiesMap(Input input) {
        return new CustomPropertiesAdapter(input);
    }
    
    private static class CustomPropertiesAdapter extends InputMapAdapter
    {
        public CustomPropertiesAdapter(Input delegate) {
            super(delegate);
        }

        /**
         * Replaces {@link java.util.Calendar Calendar} or 
         * {@link java.util.Calendar Calendar[]} objects 
         * with {@link java.util.Date Date} or 
         * {@link java.util.Date Date[]} objects.
         */
        public Object put(Object key, Object value) {
            // A Calendar becomes its Date via getTime. A Calendar[] becomes a Date[] of the same
            // length, so three calendars give three dates, and a null element throws
            // NullPointerException. Any other value passes through unchanged.
            if (value instanceof Calendar)
                return super.put(key, ((Calendar)value).getTime());
            
            if (value instanceof Calendar[]) {
                Calendar[] cals = (Calendar[])value;
                Date[] dates = new Date[cals.length];
                for (int i = 0; i < cals.length; i++)
                    dates[i] = cals[i].getTime();
                return super.put(key, dates);
            }
            return super.put(key, value);
        }

    }

	/**
	 * Together with the abstract modifier, this private constructor keeps the class from being
	 * instantiated.
	 */
	private ExportedEventsUtils() {}
	
}
