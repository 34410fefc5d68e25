package mellano.bpm.event;

import mellano.bpm.FaultCause;
import mellano.bpm.FaultStatus;

import java.io.Serializable;
import java.util.Date;

/**
 * Input for {@link com.mellano.aif.notify.PublishedEvent}.
 */
public class FaultInput extends BpmInput {

    public static final String KEY = "faultInput";
    public static final String FAULT_CAUSE = "faultCause";
    public static final String FAULT_CODE = "faultCode";
    public static final String FAULT_DATE = "faultDate";
    public static final String FAULT_MESSAGE = "faultMessage";    
    public static final String FAULT_STATUS = "faultStatus";
    public static final String PROC_INST = "procInst";
    public static final String STEP_INST = "stepInst";

    /**
     * Fixed serialVersionUID, so serialized forms stay compatible as long as the fields are
     * unchanged.
     */
    private static final long serialVersionUID = -2238452883247919362L;

    /**
     * The order of this array must match the case indexes in getValue and setValue; reordering it
     * remaps the keys.
     */
    private static final String[] KEYS = 
        {FAULT_CAUSE, FAULT_CODE, FAULT_DATE, FAULT_MESSAGE,
         FAULT_STATUS, PROC_INST, STEP_INST};


    private FaultCause faultCause;
    private String faultCode;
    private Date faultDate;
    private String faultMessage;
    private FaultStatus faultStatus;
    private ProcInstInput procInst;
    private StepInstInput stepInst;


    /** Get the fault cause */
    public FaultCause getFaultCause() {
        return faultCause;
    }

    /** Set the fault cause */
    public void setFaultCause(FaultCause faultCause) {
        this.faultCause = faultCause;
    }

    /** Get the fault code */
    public String getFaultCode() {
        return faultCode;
    }

    /** Set the fault code */
    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    /** Get the fault date */
    public Date getFaultDate() {
        return faultDate;
    }

    /** Set the fault date */
    public void setFaultDate(Date faultDate) {
        this.faultDate = faultDate;
    }

    /** Get the fault message */
    public String getFaultMessage() {
        return faultMessage;
    }

    /** Set the fault message */
    public void setFaultMessage(String faultMessage) {
        this.faultMessage = faultMessage;
    }

    public FaultStatus getFaultStatus() {
    	return faultStatus;
    }
    
    public void setFaultStatus(FaultStatus faultStatus) {
    	this.faultStatus = faultStatus;
    }
    
    /** Get the process instance */
    public ProcInstInput getProcInst() {
        return procInst;
    }

    /** Set the process instance */
    public void setProcInst(ProcInstInput procInst) {
        this.procInst = procInst;
    }

    /** Get the step instance, if one was present. */
    public StepInstInput getStepInst() {
        return stepInst;
    }

    /** Set the step instance */
    public void setStepInst(StepInstInput stepInst) {
        this.stepInst = stepInst;
    }
    
    /**
     * {@inheritDoc}
     */
    protected String[] keys() {
        return KEYS;
    }

    /**
     * {@inheritDoc}
     */
    public Serializable getValue(String name) {
        // indexOf comes from BpmInput and resolves the name against keys(); names not in the list
        // return null.
        switch (indexOf(name)) {
            case 0: return faultCause;
            case 1: return faultCode;
            case 2: return faultDate;
            case 3: return faultMessage;
            case 4: return faultStatus;
            case 5: return procInst;
            case 6: return stepInst;
            default: return null;
        }
    }


    /**
     * {@inheritDoc}
     */
    public void setValue(String key, Serializable value) {
        // Each case writes only its own field and returns; a value of the wrong type throws
        // ClassCastException. A key not in the list ends in the exception below.
        switch (indexOf(key)) {
            case 0: faultCause = (FaultCause)value; return;
            case 1: faultCode = (String)value; return;
            case 2: faultDate = (Date)value; return;
            case 3: faultMessage = (String)value; return;
            case 4: faultStatus = (FaultStatus)value; return;
            case 5: procInst = (ProcInstInput)value; return;
            case 6: stepInst = (StepInstInput)value; return;
        }
        
        throw new UnsupportedOperationException();
    }
}
