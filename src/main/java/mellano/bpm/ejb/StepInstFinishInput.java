/*
 * Options for finishing a step instance: parameters to copy in, a fault info id, and whether the
 * same worker must finish it, which starts true. Setting a fault id forces that flag to false,
 * unless setSameWorkerRequired(true) is called afterwards.
 */
package mellano.bpm.ejb;

import mellano.epi.util.BlackHoleMap;

import java.util.Map;

public class StepInstFinishInput extends ExecInput implements HasFaultInfoId {
    static final long serialVersionUID = -7339942763380912952L;

    private Map inParams;
    private boolean errorRecovery;
    private boolean requireSameWorker = true;
    private String faultId;

    public StepInstFinishInput() {
        inParams = BlackHoleMap.singletonCN;
        errorRecovery = false;
    }

    // inParams - params to copy into root proc - default is all
    public void setInParams(Map inParams) { this.inParams = inParams; }
    public Map getInParams() { return inParams; }

    public void setFaultInfoId(String faultId) {
        this.faultId = faultId;
        // error recovery always done as different worker
        setSameWorkerRequired(false);
    }
    public String getFaultInfoId() {
        return faultId;
    }

    /** backwards compatibility */
    public void setFaultRecovery(boolean recovery) {
        // Only true has an effect: it sets the fault id to "@fake" and so clears the same-worker
        // flag. False leaves any earlier fault id in place.
        if (recovery)
            setFaultInfoId("@fake");
    }

    public void setSameWorkerRequired(boolean isRequired) {
        this.requireSameWorker = isRequired;
    }
    public boolean isSameWorkerRequired() {
        return this.requireSameWorker;
    }
}
