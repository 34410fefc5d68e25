/* Stand-in for the platform library (mellano.epi.calendar): the calendar manager service built from its settings. */
package mellano.epi.calendar;

import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.management.ComplexObj;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The business calendars. Settings (optional): <code>Calendars</code>, a list of (name, working
 * days such as "MON,TUE,WED,THU,FRI", working hours such as "09:00-17:00", holidays such as
 * "2024-12-25,2024-12-26" or "") values; <code>DefaultCalendar</code>, the name of the default
 * calendar. Without settings there is one calendar, "default": Monday to Friday, 09:00 to 17:00,
 * no holidays. Times are in the Java time zone.
 */
public class CalendarManagerCls implements CalendarManager {

    public static final String calendarsCN = "Calendars";
    public static final String defaultCalendarCN = "DefaultCalendar";
    public static final String defaultNameCN = "default";

    private static final String[] s_DayNames = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    private final Map m_Calendars = new HashMap();
    private final String m_DefaultName;

    public CalendarManagerCls(Map settings) {
        Object data = settings.get(calendarsCN);
        if (data instanceof Object[]) {
            Object[] cals = (Object[])data;
            for (int i = 0; i < cals.length; i++) {
                Object[] v = ((ComplexObj)cals[i]).getObjAr();
                if (v.length != 4) {
                    throw new EpiIllegalArgumentException(Msg.def.get(Msg.expBadCalendarCN, String.valueOf(cals[i])));
                }
                add(build((String)v[0], (String)v[1], (String)v[2], (String)v[3]));
            }
        }
        if (m_Calendars.isEmpty()) {
            add(build(defaultNameCN, "MON,TUE,WED,THU,FRI", "09:00-17:00", ""));
        }
        Object def = settings.get(defaultCalendarCN);
        m_DefaultName = (def != null) ? def.toString()
            : (m_Calendars.containsKey(defaultNameCN) ? defaultNameCN : ((BizCalendar)m_Calendars.values().iterator().next()).getCalendarName());
        if (!m_Calendars.containsKey(m_DefaultName)) {
            throw new EpiIllegalArgumentException(Msg.def.get(Msg.expNoSuchCalendarCN, m_DefaultName));
        }
    }

    /** Makes this the calendar manager in use. */
    public void register() {
        CalendarManagerFactory.set(this);
    }

    public synchronized void add(BizCalendar cal) {
        m_Calendars.put(cal.getCalendarName(), cal);
    }

    public synchronized BizCalendar find() {
        return (BizCalendar)m_Calendars.get(m_DefaultName);
    }

    public synchronized BizCalendar find(String name) {
        return (BizCalendar)m_Calendars.get(name);
    }

    private static BizCalendar build(String name, String days, String hours, String holidays) {
        try {
            Set workDays = new HashSet();
            String[] d = days.split(",");
            for (int i = 0; i < d.length; i++) {
                String day = d[i].trim().toUpperCase();
                int idx = java.util.Arrays.asList(s_DayNames).indexOf(day);
                if (idx < 0) {
                    throw new IllegalArgumentException(day);
                }
                workDays.add(Integer.valueOf(Calendar.SUNDAY + idx));
            }
            String[] h = hours.split("-");
            int start = minutes(h[0]);
            int end = minutes(h[1]);
            Set hol = new HashSet();
            if (holidays != null) {
                String[] hs = holidays.split(",");
                for (int i = 0; i < hs.length; i++) {
                    if (hs[i].trim().length() > 0) {
                        hol.add(hs[i].trim());
                    }
                }
            }
            return new BizCalendar(name, workDays, start, end, hol, TimeZone.getDefault());
        }
        catch (RuntimeException e) {
            throw new EpiIllegalArgumentException(Msg.def.get(Msg.expBadCalendarCN, name), e);
        }
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }
}
