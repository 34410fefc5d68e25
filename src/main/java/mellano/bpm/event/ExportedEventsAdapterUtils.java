/*
 * Copies the nested inputs of a published event into a single-level Input as named string, date
 * and raw values. toFlatInput does the work, and toFlatStringInput and toMapMessage only wrap the
 * target before calling it. Step fields come first. When a step input exists, its parent process
 * input is used in place of the event's own "procInstInput". Parent and root process, fault and
 * alarm fields follow, and then every other event key is copied unchanged. INPUT_KEYS, filled once
 * in the static block, names the keys that hold nested inputs, so the final loop skips them.
 */
package mellano.bpm.event;

import mellano.bpm.FaultCause;
import mellano.bpm.FaultStatus;

import com.mellano.aif.notify.FlatInput;
import com.mellano.aif.notify.FlatStringInput;
import com.mellano.aif.notify.Input;
import com.mellano.aif.notify.MapMessageInputAdapter;
import com.mellano.aif.notify.PublishedEvent;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.jms.MapMessage;

/** 
 * Utility methods for flattening exported event input.
 */
public abstract class ExportedEventsAdapterUtils
{
    /**
     * Event keys holding structured inputs, which are flattened field by field, so the
     * custom-attribute loop must not copy them raw; the TreeSet keeps them sorted and free of
     * duplicates.
     */
    private static final Set INPUT_KEYS;
    
    static {
        INPUT_KEYS = new TreeSet();
        INPUT_KEYS.add("procInstInput"); 
        INPUT_KEYS.add("parentProcInstInput"); 
        INPUT_KEYS.add("rootProcInstInput"); 
        INPUT_KEYS.add("stepInstInput"); 
        INPUT_KEYS.add("alarmInstInput"); 
        INPUT_KEYS.add("faultInput"); 
    }
    
    /**
     * Flattens the inputs of a published event into the supplied Input.
     * @param bpmEvent the published event.
     * @param input The input that will receive the flat values of
     * <code>bpmEvent</code>.
     */
    public static void toFlatInput(PublishedEvent bpmEvent, Input input)     
    {
        // A target that is already a FlatInput is written directly; any other Input is wrapped in
        // a new FlatInput, and every later write goes through flatInput.
        Input flatInput = input instanceof FlatInput ? input : new FlatInput(input);
        ProcInstInput procInstInput = null;        
        // The cast assumes whatever is stored under "stepInstInput" is a StepInstInput; any other
        // type throws ClassCastException here, and the same holds for the casts below.
        StepInstInput stepInstInput = (StepInstInput)bpmEvent.getInput("stepInstInput");
        
        if (stepInstInput != null) {
            flatInput.setString("stepInstId", stepInstInput.getStepInstId());
            flatInput.setString("stepName", stepInstInput.getStepName());
            flatInput.setDate("stepInstStartDate", stepInstInput.getStepInstStartDate());
            // The step's parent process wins over the event's own procInstInput key; that key is
            // only read when there is no step input or the step has no parent.
            procInstInput = stepInstInput.getParentProcInst();
        }
        
        if (procInstInput == null)
            procInstInput =  (ProcInstInput)bpmEvent.getInput("procInstInput");
        if (procInstInput != null) {        
            flatInput.setString("procInstId", procInstInput.getProcInstId());
            flatInput.setString("procName", procInstInput.getProcName());
            flatInput.setString("procVersion", procInstInput.getProcVersion());
            flatInput.setDate("procInstActivationDate", procInstInput.getProcInstActivationDate());
            
            // Parent and root fields are written only when those inputs are set, so a missing
            // parent or root leaves no such keys at all rather than null values.
            ProcInstInput parentProcInstInput = procInstInput.getParentProcInst();
            if (parentProcInstInput != null) {
	            flatInput.setString("parentProcInstId", parentProcInstInput.getProcInstId());
	            flatInput.setString("parentProcName", parentProcInstInput.getProcName());
	            flatInput.setString("parentProcVersion", parentProcInstInput.getProcVersion());
	            flatInput.setDate("parentProcInstActivationDate", parentProcInstInput.getProcInstActivationDate());
            }
            
            ProcInstInput rootProcInstInput = procInstInput.getRootProcInst();
            if (rootProcInstInput != null) {
                flatInput.setString("rootProcInstId", rootProcInstInput.getProcInstId());
                flatInput.setString("rootProcName", rootProcInstInput.getProcName());
                flatInput.setString("rootProcVersion", rootProcInstInput.getProcVersion());
                flatInput.setDate("rootProcInstActivationDate", rootProcInstInput.getProcInstActivationDate());
            }
        }
        
        FaultInput faultInput = (FaultInput)bpmEvent.getInput("faultInput");
        if (faultInput != null) {
            FaultCause faultCause = faultInput.getFaultCause();
	        // Cause and status are stored as their toString() text and skipped when null, while
	        // code, date and message are written even when null.
	        if (faultCause != null)
	        	flatInput.setString("faultCause", faultCause.toString());
	        FaultStatus faultStatus = faultInput.getFaultStatus();
	        if (faultStatus != null)
	        	flatInput.setString("faultStatus", faultStatus.toString());
	        flatInput.setString("faultCode", faultInput.getFaultCode());
	        flatInput.setDate("faultDate", faultInput.getFaultDate());
	        flatInput.setString("faultMessage", faultInput.getFaultMessage());	        
        }
                      
        AlarmInstInput alarmInstInput = (AlarmInstInput)bpmEvent.getInput("alarmInstInput");
        if (alarmInstInput != null) {
            // Only the trigger step's id and name are flattened from the alarm; the dueDate is
            // written whenever an alarm input is present, even if the trigger is null.
            StepInstInput triggerStepInstInput = alarmInstInput.getTrigger();
            if (triggerStepInstInput != null) {
		        flatInput.setString("triggerStepInstId", triggerStepInstInput.getStepInstId());
		        flatInput.setString("triggerStepName", triggerStepInstInput.getStepName());
            }
            flatInput.setDate("dueDate", alarmInstInput.getDueDate());	        
        }
        
        // add customized attributes that came with the event
        for (Iterator i = bpmEvent.keysIterator(); i.hasNext();) {
            String key = (String)i.next();
            // Every other key is a custom attribute copied as-is; it is written last, so if it
            // reuses a name set above, such as "procName", it is the later write to that key.
            if (!INPUT_KEYS.contains(key)) {
                Serializable value = bpmEvent.getValue(key);
                flatInput.setValue(key, value);
            }
        }
    }

    /**
     * Same flattening as toFlatInput, but the writes go through a FlatStringInput wrapped around
     * the target.
     */
    public static void toFlatStringInput(PublishedEvent bpmEvent, Input target) {
        toFlatInput(bpmEvent, new FlatStringInput(target));
    }

    
    public static void toMapMessage(PublishedEvent event, MapMessage message) {
        // The MapMessage is adapted to an Input, so the flat fields are written into the message
        // itself.
        Input adapterInput = MapMessageInputAdapter.createInput(message);
        toFlatInput(event, adapterInput);
    }

    
    /**
     * With the class abstract and this constructor private, it is never instantiated; callers use
     * only the static methods.
     */
    private ExportedEventsAdapterUtils() {}
}
