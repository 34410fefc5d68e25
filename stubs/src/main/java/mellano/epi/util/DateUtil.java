/* Stand-in for the platform library (mellano.epi.util): date helpers. */
package mellano.epi.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers.
 */
public class DateUtil {

    /** Format dates are written in: sortable, with milliseconds and the zone offset. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

    /**
     * The text of <code>value</code>: a Calendar or Date is written in {@link #DATE_FORMAT} in the
     * given zone (the Calendar's own zone, or the default zone, when <code>zone</code> is null);
     * anything else gives its toString(); null gives null.
     */
    public static String getDateStringFromCalendarIfPossible(Object value, TimeZone zone) {
        if (value == null) {
            return null;
        }
        Date date;
        TimeZone tz = zone;
        if (value instanceof Calendar) {
            Calendar c = (Calendar)value;
            date = c.getTime();
            if (tz == null) {
                tz = c.getTimeZone();
            }
        }
        else if (value instanceof Date) {
            date = (Date)value;
        }
        else {
            return value.toString();
        }
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        f.setTimeZone(tz == null ? TimeZone.getDefault() : tz);
        return f.format(date);
    }
}
