/*
 * Builds a project-schedule XML element tree from a Forecast tree. The constructor writes header
 * fields and a summary task, then walks the forecast tree in start-time order, adding one task per
 * node, an assignment per leaf and one calendar per distinct business calendar. Task and calendar
 * numbers come from counters held in instance fields, so each instance serves a single export. The
 * Calendars, Tasks, Resources and Assignments containers are filled through fields and attached to
 * the project at the end of the constructor.
 */
package mellano.bpm.forecast;

import org.jdom.Element;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MSProj
{
    /**
     * Calendar numbers start at 1 while task numbers start at 0, so the summary task gets UID and
     * ID 0 and the real root gets 1.
     */
    private int calendarUid = 1;
    private int taskUid = 0;
    private int taskId = 0;
    /**
     * Caches the number given to each calendar so tasks sharing a calendar reuse one Calendar
     * element; lookups rely on the calendar's equals and hashCode.
     */
    private Map calendarMap = new HashMap();  // BizCal -> Integer

    private Element project = new Element("Project");
    private Element calendars = new Element("Calendars");
    private Element tasks = new Element("Tasks");
    private Element resources = new Element("Resources");
    private Element assignments = new Element("Assignments");

    public Element getProject() { return project; }

    public MSProj(Forecast root)
    {
        addHeader(root);
        addTask(root, 1, "1", -1, false);

        // The containers are attached after the header fields, so those fields come first among
        // the project's children.
        project.addContent(calendars);
        project.addContent(tasks);
        project.addContent(resources);
        project.addContent(assignments);
    }

    private void addHeader(Forecast root)
    {
        addSubElem(project, "Name", root.getName());
        addSubElem(project, "StartDate", root.startTimeTextXml());
        // 1440 is the number of minutes in a full 24-hour day.
        addSubElem(project, "MinutesPerDay", 1440);

        // The root is written twice: here as an unnamed level-0 summary with no children, and then
        // by the constructor as a named level-1 task with its full subtree.
        addTask(root, 0, "0", -1, true);
    }

    /**
     * Returns the UID given to this task; tasks are numbered in preorder because the node is
     * written before any of its children.
     */
    private int addTask(Forecast forecast, int level, String wbs, int predecessorUID, boolean summary)
    {
        boolean hasChildren = forecast.hasChildren();
        String duration = forecast.durationTextXml();

        Element task = addSubElem(tasks, "Task");
        int uid = taskUid++;
        addSubElem(task, "UID", uid);
        addSubElem(task, "ID", taskId++);
        if (! summary) addSubElem(task, "Name", forecast.getName());
        addSubElem(task, "Type", "1");
        addSubElem(task, "WBS", wbs);
        addSubElem(task, "OutlineNumber", wbs);     // sic
        addSubElem(task, "OutlineLevel", level);

        addSubElem(task, "Start", forecast.startTimeTextXml());
        addSubElem(task, "Finish", forecast.endTimeTextXml());
        addSubElem(task, "Duration", duration);
        // One duration format code marks tasks that have children and another marks leaves.
        addSubElem(task, "DurationFormat", hasChildren ? 53 : 7);
        addSubElem(task, "FixedCostAccrual", "3");
        addSubElem(task, "ConstraintType", 4);
        addSubElem(task, "ConstraintDate", forecast.startTimeTextXml());

        BizCalendar calendar = forecast.getCalendar();
        if (calendar != null) {
            addSubElem(task, "CalendarUID", getOrAddCalendarUid(forecast.getCalendar()));
        }
        // Only leaves get an assignment, whose UID equals the task UID.
        if (! hasChildren) {
            addAssignment(forecast, uid);
        }

        // proc-level forecast is summary only.
        if (!summary) {
            Iterator itr = forecast.childrenSortByStartTime().iterator();
            int rank = 1;
            int predecessor = -1;
            while (itr.hasNext()) {
                Forecast child = (Forecast) itr.next();
                // Outline numbers extend the parent's with the child's rank in start-time order,
                // e.g. root "1" has children "1.1" and "1.2", and the second one's first child is
                // "1.2.1".
                predecessor = addTask(child, level + 1, (wbs + "."+ rank),
                                      predecessor, summary);
                rank++;
            }
        }
        return uid;
    }

    private void addAssignment(Forecast forecast, int uid)
    {
        Element assignment = addSubElem(assignments, "Assignment");
        addSubElem(assignment, "UID", uid);
        addSubElem(assignment, "TaskUID", uid);
    }

    /**
     * Returns the cached number or creates the Calendar element on first sight, so each distinct
     * calendar is written exactly once.
     */
    public int getOrAddCalendarUid(BizCalendar calendar)
    {
        Integer uidObj = (Integer) calendarMap.get(calendar);
        if (uidObj != null) return uidObj.intValue();
        return addCalendar(calendar);
    }

    private int addCalendar(BizCalendar calendar)
    {
        Element calendarElem = addSubElem(calendars, "Calendar");
        int uid = calendarUid++;
        addSubElem(calendarElem, "UID", uid);
        // The map entry is stored as the number is taken, so later tasks with the same calendar
        // find it.
        calendarMap.put(calendar, JdkCompatibilityHelperFactory.get().makeInteger(uid));
        addSubElem(calendarElem, "Name", calendar.getCalendarName());
        addSubElem(calendarElem, "IsBaseCalendar", "1");
        Element weekDays = addSubElem(calendarElem, "WeekDays");
        for (int i = 1; i <= 7; i++) {
            addWweekDay(weekDays, i);
        }
        return uid;
    }

    private void addWweekDay(Element weekDays, int dayType)
    {
        Element weekDay = addSubElem(weekDays, "WeekDay");
        addSubElem(weekDay, "DayType", dayType);
        // Day types 1 to 7 follow java.util.Calendar, so only types 2 to 6 (Monday to Friday) are
        // working; e.g. 1 and 7 give DayWorking 0.
        boolean working = ((dayType > Calendar.SUNDAY) && (dayType < Calendar.SATURDAY));
        addSubElem(weekDay, "DayWorking", working ? "1" : "0");
        if (working)
        {
            Element workingTimes = addSubElem(weekDay, "WorkingTimes");
            Element workingTime = addSubElem(workingTimes, "WorkingTime");
            // Each working day gets a single working-time entry with both bounds at 00:00:00.
            addSubElem(workingTime, "FromTime", "00:00:00");
            addSubElem(workingTime, "ToTime", "00:00:00");
        }
    }

    private Element addSubElem(Element elem, String name, String value)
    {
        Element subElem = new Element(name);
        subElem.addContent(value);
        elem.addContent(subElem);
        return subElem;
    }

    /**
     * The int is written as its decimal text.
     */
    private Element addSubElem(Element elem, String name, int value)
    {
        return addSubElem(elem, name, "" + value);
    }

    private Element addSubElem(Element elem, String name)
    {
        Element subElem = new Element(name);
        elem.addContent(subElem);
        return subElem;
    }
}
