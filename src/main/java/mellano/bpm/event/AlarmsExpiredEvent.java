/*
 * Event for a batch of expired alarm instances. When it is exported, it loads each alarm's trigger
 * and target from the database in a few batched queries and then publishes one entry per alarm. An
 * alarm with an Alarm definition is regular and takes its trigger and target steps from that
 * definition. An alarm without one is dynamic and uses its stored trigger step-instance key and
 * target step. triggers and targets are parallel to alarmInsts by index and are filled only by
 * loadAll, so setEventSpecificProperties depends on loadAll having run first.
 */
package mellano.bpm.event;

import mellano.bpm.Alarm;
import mellano.bpm.AlarmInst;
import mellano.bpm.DbUtil;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstElem;
import mellano.bpm.Step;
import mellano.bpm.StepInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

import com.mellano.aif.notify.PublishedEvent;

import java.util.ArrayList;
import java.util.List;

public class AlarmsExpiredEvent extends BpmEvent implements Exportable {
    public static final EventType type = 
        EventManagerFactory.get().createEventType(AlarmsExpiredEvent.class);
    
    private AlarmInst[] alarmInsts;
    private ProcInst[] procInsts;
    private ProcInstElem[] triggers;
    private ProcInstElemTarget[] targets;    

    private static final Log LOG = LogManagerFactory.get().find(AlarmsExpiredEvent.class);
    

    public AlarmsExpiredEvent(AlarmInst[] alarmInsts) {
        this.alarmInsts = alarmInsts;
    }

    public AlarmInst[] getAlarmInsts() {
        return alarmInsts;
    }
    
    public EventType getEventType() {
        return type;
    }

    @Override
    protected void evaluateExportedEvents() 
    {
        // Any exception, including one thrown by loadAll, is logged and swallowed. If loadAll
        // fails, nothing is exported for the batch.
        try{
            loadAll();
            //call the method in BpmEvent
            evaluateExportedEvents(targets);
        }catch(Exception ex){
            LOG.error(Msg.def.get(3), ex);
        }
    }

    @Override
    protected void setEventSpecificProperties(PublishedEvent eventToPublish, int i) {
        // Index i picks the same alarm from alarmInsts, triggers and targets.
        AlarmInstInput input =
                ExportedEventsUtils.toAlarmInstInput(alarmInsts[i], triggers[i], targets[i]);
        eventToPublish.setEntityType("StepInst");
        // The published entity is the target step instance, not the alarm.
        eventToPublish.setEntityId(input.getTarget().getStepInstId());
        eventToPublish.setInput(AlarmInstInput.KEY , input);
        StepInstInput stepInput = input.getTarget();
        ExportedEventsUtils.setStepInstProperties(eventToPublish, stepInput);
    }
    
    private void loadAll() throws Exception {
        // isDynamic records which of the two lists each alarm went into. The second loop uses it
        // to decide which counter to advance.
        boolean[] isDynamic = new boolean[alarmInsts.length];
        String[] procInstIds = new String[alarmInsts.length];

        // The capacity is doubled because this list later becomes allSteps, with the regular
        // targets appended after the triggers.
        List <Step>triggerStepList = new ArrayList<Step>(alarmInsts.length*2);
        List <Step>targetStepsList = new ArrayList<Step>(alarmInsts.length);

        List <String>triggerProcInstList = new ArrayList<String>(alarmInsts.length*2);
        List <String>targetProcInstList = new ArrayList<String>(alarmInsts.length);

        List<String>dynamicTriggetStepInstsList = new ArrayList<String>();
        List<Step>dynamicTargetStepsList = new ArrayList<Step>();
        List<String>dynamicTargetProcInstList = new ArrayList<String>();

        for (int i = 0; i < alarmInsts.length; ++i) {
            String procInstId = alarmInsts[i].getParentProcInstKey();
            procInstIds[i] = procInstId;
            Alarm regularAlarm = alarmInsts[i].getAlarm();
            // A null Alarm marks a dynamic alarm. Its trigger is already a concrete step instance,
            // so only its target step needs resolving by step.
            if (regularAlarm != null) {
                isDynamic[i] = false;
                triggerStepList.add(regularAlarm.getTriggerStep());
                targetStepsList.add(regularAlarm.getTargetStep());
                triggerProcInstList.add(procInstId);
                targetProcInstList.add(procInstId);

            } else {
                isDynamic[i] = true;
                dynamicTriggetStepInstsList.add(alarmInsts[i].getTriggerStepInstKey());
                dynamicTargetStepsList.add(alarmInsts[i].getTargetStep());
                dynamicTargetProcInstList.add(procInstId);
            }
        }

        procInsts = DbUtil.queryProcInstsByIds(procInstIds);

        /*
         * steps = (trigger steps, target steps, dynamic target steps)
         * procInstIds = (trigger ProcInsts, target ProcInsts, dynamic target ProcInsts)
         */
        final int targetsOffset = triggerStepList.size();
        final int dynamicTargetsOffset = targetsOffset + targetStepsList.size();

        // add the target steps to triggers step list and query the DB
        List<Step> allSteps = triggerStepList;
        allSteps.addAll(targetStepsList);
        allSteps.addAll(dynamicTargetStepsList);

        Step[] steps = new Step[allSteps.size()];
        steps = allSteps.toArray(steps);

        List<String> allProcInsts = triggerProcInstList;
        allProcInsts.addAll(targetProcInstList);
        allProcInsts.addAll(dynamicTargetProcInstList);
        procInstIds = new String[allProcInsts.size()];
        // The combined id array lines up position by position with steps: each step is looked up
        // in the process instance at the same index.
        procInstIds = allProcInsts.toArray(procInstIds);

        // The indexing below assumes one result per (procInstId, step) pair, in input order, with
        // null where no element exists.
        ProcInstElem[] allElements = 
            DbUtil.queryProcInstsElementsByProcInstAndSteps(procInstIds, steps);

        String[] stepInstIds = new String[dynamicTriggetStepInstsList.size()];
        stepInstIds = dynamicTriggetStepInstsList.toArray(stepInstIds);
        // Dynamic triggers come back in the order they were added, and dynamicCounter walks them
        // in that same order.
        StepInst[] dynamicTriggers = DbUtil.queryStepInstsByIds(stepInstIds);

        triggers = new ProcInstElem[alarmInsts.length];
        targets = new ProcInstElemTarget[alarmInsts.length];

        int regularCounter = 0;
        int dynamicCounter = 0;
        for (int i = 0; i < alarmInsts.length; i++) {
            ProcInstElem elem = null;
            if (!isDynamic[i]) {
                // Continuing the example, c at i=2 takes trigger allElements[1] and target
                // allElements[2+1], while b takes dynamicTriggers[0] and allElements[4+0].
                triggers[i] = allElements[regularCounter];
                elem = allElements[targetsOffset + regularCounter];
                regularCounter++;
            } else {
                triggers[i] = dynamicTriggers[dynamicCounter];
                elem = allElements[dynamicTargetsOffset + dynamicCounter];                
                dynamicCounter++;
            }
            
            // When no element exists for the target step yet, the target is built from the alarm's
            // parent process instance and its target step.
            if (elem != null) {
                targets[i] = new ProcInstElemTarget(elem);
            } else {
                targets[i] = new ProcInstElemTarget(alarmInsts[i].getParentProcInst(), 
                                    alarmInsts[i].getTargetStep());
            }            
        }
    }
}
