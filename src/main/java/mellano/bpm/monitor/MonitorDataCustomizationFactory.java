package mellano.bpm.monitor;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * The MonitorDataCustomizationFactory class is where the singleton MonitorDataCustomization object is accessible by calling get().
 * During initialization, the singleton MonitorDataCustomization object should be set by calling set().
 */
public class MonitorDataCustomizationFactory {

    /**
     * The singleton object to be accessed through this factory using set() and get().
     */
    private static MonitorDataCustomization monitorDataCustomization = null;

    /**
     * Private so the class is only used through its static get, set and setNull.
     */
    private MonitorDataCustomizationFactory() { }

    /**
     * Get the singleton MonitorDataCustomization object.
     */
    public static MonitorDataCustomization get() {
        // Callers get SingletonNotSetException, never null, before initialization has called set.
        if (monitorDataCustomization == null) {
            throw new SingletonNotSetException(mellano.bpm.Msg.def.get(263,
                MonitorDataCustomization.class.getName(), "BPM Process Monitor Settings"));
        }
        return monitorDataCustomization;
    }


    /**
     * Set the singleton MonitorDataCustomization object.
     */
    public static void set(MonitorDataCustomization cust)
            throws SingletonAlreadySetException {
        // Only one set succeeds; replacing the object needs setNull first. set(null) leaves it
        // unset.
        if (monitorDataCustomization != null) {
            throw new SingletonAlreadySetException(mellano.bpm.Msg.def.get(261,
                MonitorDataCustomization.class.getName()));
        }
        monitorDataCustomization = cust;
    }

    /**
    ** Resets the singleton.
    */
    public static void setNull() {
       // After this, get throws again until set is called.
       monitorDataCustomization = null;
    }

}
