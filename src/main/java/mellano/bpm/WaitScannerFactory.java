package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Factory for the Wait Scanner service.
 */
public abstract class WaitScannerFactory {

    /**
     * The service name registered for <code>WaitScanner</code>.
     */
    public static final String serviceNameCN = "BPM Wait Scanner";

    /**
     * Not synchronized: concurrent calls to set may both pass the null check.
     */
    private static WaitScanner waitScanner = null;

    private WaitScannerFactory() {
    }

    /**
     * Get the currently set <code>WaitScanner</code> instance.
     *
     * @return the currently set <code>WaitScanner</code> instance.
     * @throws SingletonNotSetException if no <code>WaitScanner</code> has been registered.
     */
    public static WaitScanner get() {
        // Fails fast instead of returning null when no scanner has been registered.
        if (waitScanner == null) {
            throw new SingletonNotSetException(Msg.def.get(263, WaitScanner.class.getName(), serviceNameCN));
        }
        return waitScanner;
    }

    /**
     * Set the <code>WaitScanner</code> instance for this system.
     *
     * @param waitScanner The <code>WaitScanner</code> bean.
     * @throws SingletonAlreadySetException if an <code>WaitScanner</code> instance is already set.
     */
    public static void set(WaitScanner waitScanner) throws SingletonAlreadySetException {
        // The first registration wins; later calls throw without replacing it.
        if (WaitScannerFactory.waitScanner != null) {
            throw new SingletonAlreadySetException(Msg.def.get(261, WaitScanner.class.getName()));
        }
        WaitScannerFactory.waitScanner = waitScanner;
    }

}
