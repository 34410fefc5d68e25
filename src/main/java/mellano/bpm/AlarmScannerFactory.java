package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Alarm Scanner Factory.
 * This class is used to set and retrieve the AlarmScanner instance.
 */
public abstract class AlarmScannerFactory {
    /**
     * Not synchronized or volatile, so a set racing with get or with another set is not guarded.
     */
    private static AlarmScanner alarmScanner;
    private AlarmScannerFactory() { } // no instantiation of the factory
    public final static String serviceNameCN = "BPM Alarm Scanner";
    /**
     * Retrieve the AlarmScanner instance
     *
     * @return  the instance
     * @exception SingletonNotSetException the instance has not yet been set.
     */
    public static AlarmScanner get() {
        // Throws rather than returning null when register has not run yet.
        if (alarmScanner == null) {
            throw new SingletonNotSetException(Msg.def.get(263,
                                                           AlarmScanner.class.getName(),
                                                           serviceNameCN));
        }
        return alarmScanner;
    } // get

    /**
     * Set the AlarmScanner instance
     *
     * @param alarmScanner   the instance to set
     * @exception SingletonAlreadySetException the instance has already been set.
     */
    public static void set(AlarmScanner alarmScanner)
                           throws SingletonAlreadySetException {
        // Set-once: the instance cannot be replaced, and passing null leaves it unset.
        if (AlarmScannerFactory.alarmScanner != null) {
            throw new SingletonAlreadySetException(Msg.def.get(261,
                                                               AlarmScanner.class.getName()));
        }
        AlarmScannerFactory.alarmScanner = alarmScanner;
    }
} // AlarmScannerFactory
