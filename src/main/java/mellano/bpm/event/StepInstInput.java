/*
 * Serializable holder of a step instance's id, step name, start date and parent process-instance
 * input. The fields can be read and written through typed getters and setters or through string
 * keys. getValue and setValue turn a key into a number with the inherited indexOf and switch on
 * it. Cases 0 to 3 match the order of the names in KEYS, which keys() supplies.
 */
package mellano.bpm.event;

import java.io.Serializable;
import java.util.Date;

public class StepInstInput extends BpmInput {
    public static final String KEY = "stepInstInput";
    public static final String STEP_INST_ID = "stepInstId";
    public static final String STEP_NAME = "stepName";
    public static final String STEP_INST_START_DATE = "stepInstStartDate";
    public static final String PARENT_PROC_INST = "parentProcInst";
    /**
     * Not in KEYS, so it never selects a field; StepInstStatusEvent uses it as the entity type of
     * published events.
     */
    public static final String STEP_INST = "StepInst";
    private static final long serialVersionUID = -4380838747649274294L;
    /**
     * Position i here must match case i in both switches. Reordering or inserting a name without
     * editing both switches sends keys to the wrong fields.
     */
    private static final String[] KEYS = {STEP_INST_ID, STEP_NAME,
                                 STEP_INST_START_DATE, PARENT_PROC_INST};

    private String stepInstId;
    private String stepName;
    private Date stepInstStartDate;
    private ProcInstInput parentProcInst;

    /**
     * Returns stepInstId.
     * @return Returns the stepInstId.
     */
    public String getStepInstId() {
        return stepInstId;
    }

    /**
     * Sets stepInstId.
     * @param stepInstId The stepInstId to set.
     */
    public void setStepInstId(String stepInstId) {
        this.stepInstId = stepInstId;
    }

    /**
     * Returns stepName.
     * @return Returns the stepName.
     */
    public String getStepName() {
        return stepName;
    }

    /**
     * Sets stepName.
     * @param stepName The stepName to set.
     */
    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    /**
     * Returns stepInstStartDate.
     * @return Returns the stepInstStartDate.
     */
    public Date getStepInstStartDate() {
        return stepInstStartDate;
    }

    /**
     * Sets stepInstStartDate.
     * @param stepInstStartDate The stepInstStartDate to set.
     */
    public void setStepInstStartDate(Date stepInstStartDate) {
        this.stepInstStartDate = stepInstStartDate;
    }

    /**
     * Returns parentProcInst.
     * @return Returns the parentProcInst.
     */
    public ProcInstInput getParentProcInst() {
        return parentProcInst;
    }

    /**
     * Sets parentProcInst.
     * @param parentProcInst The parentProcInst to set.
     */
    public void setParentProcInst(ProcInstInput parentProcInst) {
        this.parentProcInst = parentProcInst;
    }

    public Serializable getValue(String key) {
        // An index outside 0 to 3 yields null instead of an error, so a misspelt key reads as an
        // unset value.
        switch (indexOf(key)) {
            case 0:
                return stepInstId;
            case 1:
                return stepName;
            case 2:
                return stepInstStartDate;
            case 3:
                return parentProcInst;
            default:
                return null;
        }
    }

    public void setValue(String key, Serializable value) {
        switch (indexOf(key)) {
            case 0:
                // The casts throw ClassCastException when the value has the wrong type, for
                // example a Date stored under STEP_NAME.
                stepInstId = (String) value;
                break;
            case 1:
                stepName = (String) value;
                break;
            case 2:
                stepInstStartDate = (Date) value;
                break;
            case 3:
                parentProcInst = (ProcInstInput) value;
                break;
            default:
                // Unlike getValue, an unknown index is rejected here, so setValue never silently
                // drops a value.
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns the shared static array, whose order fixes the key-to-case mapping for every
     * instance.
     */
    protected String[] keys() {
        return KEYS;
    }
}
