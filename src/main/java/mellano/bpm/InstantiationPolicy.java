package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;

/** Identifies the behavior of the system with regards to
* instantiation and resolution of {@link StepInst} instances.
* <p>
* For a particular platform installation, this must be one of the
* Singletons identified by this package.
*/
abstract class InstantiationPolicy {

    /** Create, persist and associate the next Step. 
    * <p>The implementation varies depending on the policy being
    * enforced.  In <i>static</i> scenarios, we will obtain an
    * existing StepInst and return that (the latter had to
    * have been created when the Procedure was instantiated).
    */
    abstract StepInst getOrCreateNextStepInst(
        StepInst stepInst, //the step for which the next one needs to be returned
        Flow flow, // the flow of the transaction
        ProcInst parentProcInst, // the parent
        CreateInfo createInfo // the create information
        ) 
        throws DataManagerException, BpmOpFailedException, BusProcExprException, BusProcNotFoundException;
    
    /** Provide the Recipient (StepInst) for the AlarmInst. 
    * <p>The implementation varies depending on the policy being enforced.
    */
    abstract StepInst getAlarmInstTargetStepInst(AlarmInst alarmInst);

}
