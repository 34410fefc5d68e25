/* Stand-in for the platform library (mellano.epi.util): holds the clock in use. */
package mellano.epi.util;

import java.util.Date;

/**
 * Holds the clock in use: the system clock.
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

    public static TimeManager get() {
        return s_SystemClock;
    }
}
