/* Stand-in for the platform library (mellano.epi.datamanager): a row object between a business object and its store. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Attribute;

/**
 * A row object: one attribute per column (its accessor pairs), filled from or written to a data
 * store by a connector. A data map copies values between it and a business object.
 */
public interface Intermediate {

    /** When the row was loaded (millis); throws if it never was. */
    long getLoadTime();

    /** Moves the load time forward; false (and no change) for an equal or older time. */
    boolean setLoadTime(long loadTime);

    /** Order in which rows of this class are written relative to others (lower first). */
    int getDependencyOrder();

    /** Whether the attribute's column value is null. */
    boolean isNull(Attribute atr);
}
