/*
 * Carries the trigger step input, the target step input and the due date of an alarm instance.
 * Values can be reached through typed accessors or through string-keyed getValue and setValue.
 */
package mellano.bpm.event;

import java.io.Serializable;
import java.util.Date;

public class AlarmInstInput extends BpmInput{

    /**
     * AlarmsExpiredEvent publishes an instance of this class under this key.
     */
    public static final String KEY="alarmInstInput";

    public static final String TRIGGER="trigger";
    public static final String TARGET="target";
    public static final String DUE_DATE="dueDate";

    public static final String TRIGGER_STEP_INST_ID="triggerStepInstId";
    public static final String TRIGGER_STEP_NAME="triggerStepName";

    /**
     * The order here matters: the switch cases 0, 1 and 2 in getValue and setValue correspond to
     * TRIGGER, TARGET and DUE_DATE in this array.
     */
    private static final String[] KEYS = { TRIGGER, TARGET, DUE_DATE};
    private StepInstInput trigger;
    private StepInstInput target;
    private Date dueDate;



    public StepInstInput getTrigger() {
        return trigger;
    }

    public void setTrigger(StepInstInput trigger) {
        this.trigger = trigger;
    }

    public StepInstInput getTarget() {
        return target;
    }
    public void setTarget(StepInstInput target) {
        this.target = target;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Any key that indexOf maps outside 0 to 2 returns null instead of failing.
     */
    public Serializable getValue(String key) {
        switch(indexOf(key)) {
        case 0:
            return trigger;
        case 1:
            return target;
        case 2:
            return dueDate;
        }
        return null;
    }

    /**
     * An unknown key throws UnsupportedOperationException. A value of the wrong type for a known
     * key fails the cast with ClassCastException. A null value is stored as is.
     */
    public void setValue(String key, Serializable value) {
        switch(indexOf(key)) {
        case 0:
            trigger = (StepInstInput) value;
            return;
        case 1:
            target = (StepInstInput) value;
            return;
        case 2:
            dueDate = (Date) value;
            return;
        }
        throw new UnsupportedOperationException();
    }

    protected String[] keys() {
        return KEYS;
    }

    private static final long serialVersionUID = -4041720903931808438L;
}
