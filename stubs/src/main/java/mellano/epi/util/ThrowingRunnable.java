/* Stand-in for the platform library (mellano.epi.util): a Runnable whose body may throw checked exceptions. */
package mellano.epi.util;

import mellano.epi.error.EpiRuntimeException;

/**
 * A Runnable whose body, runIntern(), may throw any exception. run() passes unchecked ones on
 * and wraps checked ones in an EpiRuntimeException whose cause is the original.
 */
public abstract class ThrowingRunnable implements Runnable {

    protected abstract void runIntern() throws Exception;

    public void run() {
        try {
            runIntern();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new EpiRuntimeException(e.toString(), e);
        }
    }
}
