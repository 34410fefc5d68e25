/* Stand-in for the platform library (mellano.epi.util): the clock the platform reads. */
package mellano.epi.util;

import java.util.Date;

/**
 * The clock the platform reads the current time from.
 */
public interface TimeManager {

    Date getCurrentDate();

    long getCurrentTimeMillis();
}
