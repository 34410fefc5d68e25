/* Stand-in for the platform library (mellano.epi.calendar): a business calendar (working days, working hours, holidays). */
package mellano.epi.calendar;

import mellano.epi.error.EpiIllegalArgumentException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * A business calendar: the working days of the week, the working hours of a working day (one
 * period, from a start to an end minute of the day) and the holidays (dates that are not working
 * days), in one time zone.
 */
public class BizCalendar implements Serializable {

    static final long serialVersionUID = 1L;

    private final String m_Name;
    private final Set m_WorkDays;
    private final int m_StartMinute;
    private final int m_EndMinute;
    private final Set m_Holidays;
    private final TimeZone m_TimeZone;

    /**
     * @param workDays the working days, as Calendar.MONDAY ... values
     * @param startMinute first working minute of a working day (minutes after midnight)
     * @param endMinute end of the working hours (minutes after midnight), after startMinute
     * @param holidays dates "yyyy-MM-dd" that are not working days
     */
    public BizCalendar(String name, Set workDays, int startMinute, int endMinute, Set holidays, TimeZone timeZone) {
        if (endMinute <= startMinute || startMinute < 0 || endMinute > 24 * 60 || workDays.isEmpty()) {
            throw new EpiIllegalArgumentException(Msg.def.get(Msg.expBadCalendarCN, name));
        }
        m_Name = name;
        m_WorkDays = Collections.unmodifiableSet(new HashSet(workDays));
        m_StartMinute = startMinute;
        m_EndMinute = endMinute;
        m_Holidays = Collections.unmodifiableSet(new HashSet(holidays));
        m_TimeZone = (TimeZone)timeZone.clone();
    }

    public String getCalendarName() {
        return m_Name;
    }

    /** True when the day of <code>date</code> is a working day. */
    public boolean isWorkDay(Date date) {
        Calendar c = calendar(date);
        return isWorkDay(c);
    }

    /**
     * The date reached by adding business time to <code>start</code>: first <code>days</code>
     * working days (the same time of day, on the days'th working day after), then
     * <code>hours</code> and <code>minutes</code> of working time. A start outside the working
     * hours counts from the next start of working hours.
     */
    public Date addBizInterval(Date start, int days, int hours, int minutes) {
        if (days < 0 || hours < 0 || minutes < 0) {
            throw new EpiIllegalArgumentException(
                Msg.def.get(Msg.expNegativeIntervalCN, String.valueOf(days), String.valueOf(hours), String.valueOf(minutes)));
        }
        Calendar c = calendar(start);
        toWorkingTime(c);
        for (int d = 0; d < days; d++) {
            c.add(Calendar.DATE, 1);
            while (!isWorkDay(c)) {
                c.add(Calendar.DATE, 1);
            }
        }
        long left = hours * 60L + minutes;
        while (left > 0) {
            int now = minuteOfDay(c);
            int available = m_EndMinute - now;
            if (left <= available) {
                c.add(Calendar.MINUTE, (int)left);
                left = 0;
            }
            else {
                left -= available;
                nextWorkDayStart(c);
            }
        }
        return c.getTime();
    }

    /** Moves c forward to working time, unless it is already in it (the end of the hours counts). */
    private void toWorkingTime(Calendar c) {
        int minute = minuteOfDay(c);
        if (isWorkDay(c) && minute >= m_StartMinute && minute <= m_EndMinute) {
            return;
        }
        if (isWorkDay(c) && minute < m_StartMinute) {
            setMinuteOfDay(c, m_StartMinute);
            return;
        }
        nextWorkDayStart(c);
    }

    private void nextWorkDayStart(Calendar c) {
        do {
            c.add(Calendar.DATE, 1);
        }
        while (!isWorkDay(c));
        setMinuteOfDay(c, m_StartMinute);
    }

    private boolean isWorkDay(Calendar c) {
        if (!m_WorkDays.contains(Integer.valueOf(c.get(Calendar.DAY_OF_WEEK)))) {
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(m_TimeZone);
        return !m_Holidays.contains(f.format(c.getTime()));
    }

    private static int minuteOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static void setMinuteOfDay(Calendar c, int minute) {
        c.set(Calendar.HOUR_OF_DAY, minute / 60);
        c.set(Calendar.MINUTE, minute % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private Calendar calendar(Date date) {
        Calendar c = new GregorianCalendar(m_TimeZone);
        c.setTime(date);
        return c;
    }

    public String toString() {
        return "{BizCalendar " + m_Name + "}";
    }
}
