/*
 * Options for rerunning a step instance, holding a fault info id.
 */
package mellano.bpm.ejb;

public class StepInstRerunInput extends ExecInput implements HasFaultInfoId {
    static final long serialVersionUID = 4811964127823764142L;

    private boolean errorRecovery;
    private String faultId;

    public void setFaultInfoId(String faultId) {
        this.faultId = faultId;
    }
    public String getFaultInfoId() {
        return faultId;
    }

    /** backwards compatibility */
    public void setFaultRecovery(boolean recovery) {
        // True sets the fault id to "@fake" and false changes nothing; no same-worker flag is
        // touched here.
        if (recovery)
            setFaultInfoId("@fake");
    }
}
