package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

public abstract class RecoveryFactory
{
    /**
     * Private constructor: only the static members are used.
     */
    private RecoveryFactory(){}

    /** get.
     */
    public static Recovery get()
    {
        // Throws rather than returning null; use isSet or getIfSet for a non-throwing check.
        if (recovery == null)
            throw new SingletonNotSetException(Msg.def.get(262, RecoveryFactory.class.getName()));

        return recovery;
    }

    /**
     *   Return true if the Recovery singleton has been initialized.
     */
    public static boolean isSet() {
        return (recovery != null);
    }

    /**
     *   Return the Recovery singleton instance if initialized or null otherwise
     */
    public static Recovery getIfSet() {
        return recovery;
    }

    /** getCommitterRun.
     *   Returns null if Recovery hasn't been initialized
     */
    public static Integer getCommitterRun() {
        if (recovery != null) return recovery.getCommitterRun();
        return null;
    }

    /**
     * Sets the Recovery singleton; fails if it is already set.
     */
    public static void set(Recovery mgr) throws SingletonAlreadySetException
    {
        // A second set throws; call setNull first to replace the instance.
        if (recovery != null)
            throw new SingletonAlreadySetException(Msg.def.get(261, Recovery.class.getName()));

        // Check and assignment are not synchronized, so concurrent set calls can both succeed.
        recovery = mgr;
    }

    /**
     * Clears the Recovery singleton.
     */
    public static void setNull() {
        recovery = null;
    }

    /**
     * Shared process-wide state, read and written without synchronization.
     */
    private static Recovery recovery;
}
