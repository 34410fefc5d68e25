/*
 * Options for starting and running a step instance: parameters to copy in, starting as
 * BlackHoleMap.singletonCN, and a fault info id that is stored without touching any other setting.
 */
package mellano.bpm.ejb;

import mellano.epi.util.BlackHoleMap;

import java.util.Map;

public class StepInstStartAndRunInput extends ExecInput implements HasFaultInfoId {
    static final long serialVersionUID = 6078277676381575518L;

    private Map inParams;
    private String faultId;

    public StepInstStartAndRunInput() {
        inParams = BlackHoleMap.singletonCN;
    }

    // inParams - params to copy into root proc - default is all
    public void setInParams(Map inParams) { this.inParams = inParams; }
    public Map getInParams() { return inParams; }

    public void setFaultInfoId(String faultId) {
        this.faultId = faultId;
    }
    public String getFaultInfoId() {
        return faultId;
    }

    /** backwards compatibility */
    public void setFaultRecovery(boolean recovery) {
        // Only true has an effect, setting the fault id to "@fake"; false keeps any earlier id.
        if (recovery)
            setFaultInfoId("@fake");
    }

}
