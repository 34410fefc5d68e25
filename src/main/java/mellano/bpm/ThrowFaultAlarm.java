/*
 * Alarm action that raises a fault from the expired alarm instance, requiring an isolated
 * transaction only when the lock policy is optimistic.
 */
package mellano.bpm;

public class ThrowFaultAlarm extends ActionAlarm {

    @Override
    public void onExpired(final AlarmInst alarmInst) throws Exception {
        FaultInfo.createAlarmFault(alarmInst);
    }

    /** override this to turn off TX isolation. */
    @Override
    public boolean isIsolatedTransactionRequired(final AlarmInst ai) {
        return LockPolicy.sgl.isOptimistic();
    }

}
