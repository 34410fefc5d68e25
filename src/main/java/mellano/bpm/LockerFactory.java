package mellano.bpm;

/**
 * This factory get and set the locker implementation class to use in the
 * locking manager class.<p>
 * This allow users to use the default implementation or implement their
 * own.
 *
 */
public abstract class LockerFactory {
    private LockerFactory() {}

    /* This static holds the locker object. */
    private static Locker locker = null;

    /** Gets the locker object.
     *  @return the locker in use or null if not set.
     */
    public static Locker get() {
        // A missing locker is logged but not thrown; callers receive null.
        if(locker == null) {
            mellano.epi.log.LogManagerCls.findLog(LockerFactory.class).error(Msg.def.get(262, Locker.class.getName()));
        }
        return locker;
    }

    /** Sets the locker object.
     *
     *  @param locker locker to set, the factory does not allow setting twice.
     *  @throws    mellano.epi.error.SingletonAlreadySetException
     */
    public static void set(Locker locker) throws mellano.epi.error.SingletonAlreadySetException {
        // Rejects a second set, even with the same object; use forceSet or setNull first.
        if(LockerFactory.locker != null) {
            throw new mellano.epi.error.SingletonAlreadySetException(Msg.def.get(261, Locker.class.getName()));
        }
        LockerFactory.locker = locker;
    }


    /** Checks if the locker object has been set.
     *  @return true if set
     */
    public static boolean isSet() {
        return (locker != null);
    }

    /**
     * Package-private override that replaces any existing locker without checking.
     */
    static void forceSet(Locker locker) {
        LockerFactory.locker = locker;
    }

    /**
     * Clears the locker so set may be called again.
     */
    public static void setNull() {
        locker = null;
    }

}
