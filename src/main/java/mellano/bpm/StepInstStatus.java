package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
  Status of a step instance.
**/
public final class StepInstStatus implements Serializable,LocalizedEnum {

    /**
     * Comparisons such as "status greater than pending" depend on these numeric values being in
     * increasing order.
     */
    static final long serialVersionUID = -4236666828590887846L;

    /**
        Status after init, before checking things like Validity, Precondition, Flow expression.
    **/
    public final static StepInstStatus doubtfulCN = new StepInstStatus(
        "doubtful", 5);
    /**
        Status after failed flow_expression evaluation
    **/
    public final static StepInstStatus flowExprFalseCN = new StepInstStatus(
            "flowExprFalse", 20);
    /**
        Status after a failure in evaluating the delay till Start
    **/
    public final static StepInstStatus dependencyUnsatisfiedCN = new StepInstStatus(
            "dependencyUnsatisfied", 25);
    /**
        Status for StepInst is waiting to start (delay till start).
    **/
    public final static StepInstStatus waitingCN = new StepInstStatus(
            "waiting", 30);
    /**
        Status for waiting for Pending conditions to be true.
    **/
    public final static StepInstStatus pendingCN = new StepInstStatus(
        "pending", 35);
    /**
        Status after precondition step = false
    **/
    public final static StepInstStatus precondFalseCN = new StepInstStatus(
        "precondFalse", 40);
    /**
        Status for StepInst is waiting for other steps to catch up.
    **/
    public final static StepInstStatus prerendezvousCN = new StepInstStatus(
        "prerendezvous",45);
    /**
        Status after all evaluations are done.
        The step is ready to execute (or rather to run) (execution is the same thing).
    **/
    public final static StepInstStatus availableCN = new StepInstStatus(
        "available", 50);
    /**
        The step is being executed.
    **/
    public final static StepInstStatus startedCN = new StepInstStatus(
        "started", 55);
    /**
        The step is being retried.
    **/
    public final static StepInstStatus retryingCN = new StepInstStatus(
        "retrying", 58);
    /**
        Status after the step-exit, last status before FINISH.
        Being moved to finish went successfully
        (general steps - to Finish, rendezvous - to barrier etc ).
    **/
    public final static StepInstStatus returnPendingCN = new StepInstStatus(
        "returnPending", 60);
    /**
        Status for StepInst after finished.
        A Finish without errors including deferred potential steps, were evaluated
        returning completed potential steps. StartProcInst were done.
    **/
    public final static StepInstStatus finishedCN = new StepInstStatus(
        "finished", 65);
        
    
    // !!!!  Warning !!!    keep their list ordered by value

/* ----------------------------------------------------------------- */

    public final static StepInstStatus unavailableCN = flowExprFalseCN;
    /**
        Status following a  dependency_pending  (in case of all deps are true)
    **/
    public final static StepInstStatus waitIsOverCN = pendingCN;


/* ----------------------------------------------------------------- */


    public final static int doubtfulEnumValCN = 5;
    /**
     * These int constants must equal the values passed to the constructors above and the cases in
     * valueOf(int).
     */
    public final static int flowExprFalseEnumValCN = 20;
    public final static int dependencyUnsatisfiedEnumValCN = 25;
    public final static int waitingEnumValCN = 30;
    public final static int pendingEnumValCN = 35;
    public final static int precondFalseEnumValCN = 40;
    public final static int prerendezvousEnumValCN = 45;
    public final static int availableEnumValCN = 50;
    public final static int startedEnumValCN = 55;
    public final static int retryingEnumValCN = 58;
    public final static int returnPendingEnumValCN = 60;
    public final static int finishedEnumValCN = 65;

    /**
     * Aliases share the value of flowExprFalse and pending; they have no entry of their own in the
     * objects array.
     */
    public final static int unavailableEnumValCN = 20;
    public final static int waitIsOverEnumValCN = 35;

/* ----------------------------------------------------------------- */

    public final int value;
    private final String name;

    private StepInstStatus(String newName, int value) {
        this.value = value;  name = newName;
    }

    public String toString() {
        return name;
    }

    /**
        Returns a localized, presentation format String for this StepInstStatus for the given
        {@link java.util.Locale}.  If the String cannot be found, and the system
        property <tt>mellano.epi.DEVEL</tt> is set, then this
        method will print a localization error to <tt>System.out</tt>.
        It falls back to {@link #toString()} and does not throw an exception.
    */
    public String toString(Locale l) {
        String packageName = "mellano.bpm";
        String key = "StepInstStatus_"+name;
        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
        // Falls back to the plain name when no localized text exists, so this method never returns
        // null or an empty string.
        if( retval==null || retval.equals("") ) {
            if( System.getProperty("mellano.epi.DEVEL") != null )  {
                System.out.println("Failed to localize "+packageName+":"+key+" in Locale "+l);
            }
            retval = toString();
        }
        return retval;
    }

    public static StepInstStatus valueOf(String s) {
        int num = objects.length;
        for (int i = 0; i < num; i++)
            if (objects[i].name.equals(s))
                return objects[i];
        // Names are matched exactly and case-sensitively; an unknown name throws instead of
        // returning null.
        throw (new NoSuchElementException("StepInstStatus.valueOf " + s));
    }

    /*
     * Same as {@link valueOf(String)}, but matches the localized String
     * returned by toString(Locale).
     *   @see #valueOf(String)
     */
    public static StepInstStatus valueOf(String s, Locale l) {
        // Localized text is compared for each status, so two statuses with the same translation
        // give the first one in value order.
        int num = objects.length;
        for (int i = 0; i < num; i++)
            if (objects[i].toString(l).equals(s))
                return objects[i];
        throw (new NoSuchElementException("StepInstStatus.valueOf " + s));
    }

    public static StepInstStatus valueOf(int val) {
        switch(val) {
            case 5: return doubtfulCN;
            case 20: return flowExprFalseCN;
            case 25: return dependencyUnsatisfiedCN;
            case 30: return waitingCN;
            case 35: return pendingCN;
            case 40: return precondFalseCN;
            case 45: return prerendezvousCN;
            case 50: return availableCN;
            case 55: return startedCN;
            case 58: return retryingCN;
            case 60: return returnPendingCN;
            case 65: return finishedCN;
            // Alias values 20 and 35 return their base statuses; any other value throws.
            default: throw (new NoSuchElementException("StepInstStatus."
            + "valueOf " + val));
        }
    }

   /**
    * Returns all possible instances of the enum.  The implementation returns a copy of the
    * array, so that the client cannot change the array's contents.
    **/
    public static final StepInstStatus[] getObjects() {
        StepInstStatus[] retVal = new StepInstStatus[objects.length];
        for (int i = 0; i < objects.length; i++)
            retVal[i] = objects[i];
        return retVal;
    }

    public int getValue() {
        return value;
    }

    private Object readResolve() throws ObjectStreamException {
        // Deserialization maps the value back to the single shared instance, so comparing statuses
        // with == still works.
        return valueOf(value);
    }

    /**
     * Twelve entries, one for each distinct status, in value order; a new status needs a bigger
     * array and a line in init.
     */
    private static final StepInstStatus[] objects
        = new StepInstStatus[13  - 1 ];

    static {
        init();
    };

    private static void init() {
        int i = -1;
        objects[++i] = doubtfulCN;
        objects[++i] = flowExprFalseCN;
        objects[++i] = dependencyUnsatisfiedCN;
        objects[++i] = waitingCN;
        objects[++i] = pendingCN;
        objects[++i] = precondFalseCN;
        objects[++i] = prerendezvousCN;
        objects[++i] = availableCN;
        objects[++i] = startedCN;
        objects[++i] = retryingCN;
        objects[++i] = returnPendingCN;
        objects[++i] = finishedCN;
    }
}
