package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;

/** Identifies that the procedure definitions are static
* <p>In these scenarios, there will be a ActionInst terminal corresponding
* to each flow specified in the procedure, and the association to the 
* child Step will be implicit to those ActionInst 'next' terminals
* (ie no need to resolve the (next) target stepInst when you need it - it's already sitting there).
*/
class InstantiationPolicyStatic extends InstantiationPolicy {
    
    /** The Singleton instance */
    static final InstantiationPolicy sgl = new InstantiationPolicyStatic();

    /** The Constructor is private to prevent multiple instances of the Singleton */
    private InstantiationPolicyStatic() {}
    
    /** Retrieve the next Step instance and return it. */
    StepInst getOrCreateNextStepInst(
        StepInst stepInst, //the step for which the next one needs to be returned
        Flow flow, // the flow of the transaction
        ProcInst parentProcInst, // the parent
        CreateInfo createInfo // create info (not needed in this scenario)
        ) throws DataManagerException
    {
        //retrieve the step from the active flow
        return StepInst.getStepInstFromSimpleNexts(
            stepInst.getSimpleNexts(),
            flow.getToStep() //the key for which we are looking
        );
    
    }
    
    /** Provide the Recipient (StepInst) for the AlarmInst. */
    StepInst getAlarmInstTargetStepInst(AlarmInst alarmInst) {
        // Used for Step-level alarms; note that targetStepInstIntern
        // may be null.
        return alarmInst.getTargetStepInstIntern();
    }
}
