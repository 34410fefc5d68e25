/* Stand-in for the platform library (mellano.epi.util): holds the clock in use. */
package mellano.epi.util;

import java.util.Date;

/**
 * Holds the clock in use: the system clock unless another one is set.
 */
public class TimeManagerFactory {

    private static final TimeManager s_SystemClock = new TimeManager() {
        public Date getCurrentDate() {
            return new Date();
        }

        public long getCurrentTimeMillis() {
            return System.currentTimeMillis();
        }
    };

    private static volatile TimeManager s_Manager = s_SystemClock;

    public static TimeManager get() {
        return s_Manager;
    }

    /** Sets the clock in use; null goes back to the system clock. */
    public static void set(TimeManager mgr) {
        s_Manager = mgr == null ? s_SystemClock : mgr;
    }
}
