package mellano.bpm.ejb;

import mellano.epi.util.BlackHoleMap;

import java.util.Map;

/**
 * Force finish step instance via ejb call.
 * <p>
 */

public class ForceFinishStepInstInput extends ExecInput implements HasFaultInfoId {
    private static final long serialVersionUID = 5752210014458097027L;
    
    /**
     * Default outputs are a BlackHoleMap until setOutputs is called.
     */
    private Map outputs = BlackHoleMap.singletonCN;
    
    private boolean ignoreErrors = false;
    
    private AlarmInstResetInput[] alarmInstResetInputs;

    private String faultId;

    public void setOutputs(Map outputs) {
        this.outputs = outputs;
    }
    
    public Map getOutputs() {
        return outputs;
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

	public void setAlarmInstResetInputs(AlarmInstResetInput[] alarmInstResetInputs) {
		this.alarmInstResetInputs = alarmInstResetInputs;
	}
	
	public AlarmInstResetInput[] getAlarmInstResetInputs() {
		return alarmInstResetInputs;
	}

    /**
     * Sets the fault record id for the fault on which to apply this command.
     * <p>
     * @param faultId the fault record id; null is the default value
     */
    public void setFaultInfoId (String faultId) {
        this.faultId = faultId;
    }

    /**
     * The fault record id for the fault on which to apply this command.
     */
    public String getFaultInfoId() {
        return faultId;
    }
}
