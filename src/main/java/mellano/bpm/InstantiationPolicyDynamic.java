package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.Transaction;
import mellano.epi.error.EpiIllegalStateException;

/** Identifies that the system 
* may need to dynamically create a new {@link StepInst}
* instance when the state of the execution is being changed.
* <p>In these scenarios, there is not necessarily a linkage between the <i>Next</i>
* {@link ActionInst} terminal and the child Step.
*/
class InstantiationPolicyDynamic extends InstantiationPolicy {
    
    /** The Singleton instance */
    static final InstantiationPolicy sgl = new InstantiationPolicyDynamic();

    /** The Constructor is private to prevent multiple instances of the Singleton */
    private InstantiationPolicyDynamic() {}
    
    /** Create, persist and associate the next Step. */
    StepInst getOrCreateNextStepInst(
        StepInst stepInst, //the step for which the next one needs to be returned
        Flow flow, // the flow of the transaction
        ProcInst parentProcInst, // the parent
        CreateInfo createInfo //create info for the new step
        ) 
        throws DataManagerException, BpmOpFailedException, BusProcExprException, BusProcNotFoundException
    {
       //create the next step
       return stepInst.createAndConnectToStepInst(
           flow, parentProcInst, createInfo 
       );
    }
    
    /** Provide the Recipient (StepInst) for the AlarmInst. */
    StepInst getAlarmInstTargetStepInst(AlarmInst alarmInst){
        // The cached target is used first; the database is only consulted when it is null.
        StepInst retval = alarmInst.getTargetStepInstIntern();
        if (retval == null) {
            try {
                Alarm alarm = alarmInst.getAlarm();
                if (alarm == null) {
                    // Without an Alarm definition the target cannot be loaded, so this is reported
                    // as an illegal state with message 178.
                    throw new EpiIllegalStateException(
                       Msg.def.get(178,
                       alarmInst.toString(), alarmInst.getTargetStepInstInternKey()));
                }
                retval = DbUtil.loadTargetStepInst(alarmInst, alarm);
            } catch (DataManagerException e) {
                // Wrapped unchecked because this method declares no checked exceptions.
                throw new EpiIllegalStateException(e.getMessage(), e);
            }
            if (retval != null) {
                // The cached target is stored outside the caller's transaction and the transaction
                // is resumed in finally, even if the set fails. A null load result is not cached,
                // so the next call loads again.
                Transaction.suspend();
                try {
                    alarmInst.setTargetStepInstIntern(retval);
                } finally {
                    Transaction.resume();
                }
            }
        }
        return retval;
    }
}
