/* Stand-in for the platform library (mellano.epi.calendar): holds the calendar manager in use. */
package mellano.epi.calendar;

import java.util.HashMap;

public class CalendarManagerFactory {

    private static CalendarManager s_Manager;

    /** The calendar manager in use; one with only the default calendar when none was registered. */
    public static synchronized CalendarManager get() {
        if (s_Manager == null) {
            s_Manager = new CalendarManagerCls(new HashMap());
        }
        return s_Manager;
    }

    public static synchronized void set(CalendarManager mgr) {
        s_Manager = mgr;
    }
}
