/* Stand-in for the platform library (mellano.epi.calendar): the business calendars by name. */
package mellano.epi.calendar;

public interface CalendarManager {

    /** The default calendar. */
    BizCalendar find();

    /** The calendar with this name, or null. */
    BizCalendar find(String name);
}
