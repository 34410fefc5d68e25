package mellano.bpm;

import mellano.epi.calendar.BizCalendar;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.util.ImmutableDate;
import mellano.epi.util.params.IntegerHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * calculates time offsets according to a specified time unit.
 */
public class TimeCalculatorCls implements TimeCalculator {

  /**
   * Anchored at both ends with no sign allowed, so negative parts and extra fields never match.
   * Digits are unbounded, so a match can still overflow int in parseInt.
   */
  private static Pattern durationRe =
   Pattern.compile("^([0-9]+):([0-9]+):([0-9]+)$");

  /**
   * Constructor; with assertions enabled it checks subclasses for obsolete methods.
   */
  public TimeCalculatorCls() {
    // in case a subclass still defines obsolete methods - make an assertion failure
    assert checkObsoleteBpa() : "should not fail";
  }

  /**
   * Checks for obsolete methods in subclassing classes.
   * If any obsolete methods are defined in the subclass will raise an
   * AssertionFailedException with the error.
   * 
   * @return boolean - the return value will always be true - the method will fail by throwing an
   *         assertion exception
   */
  private boolean checkObsoleteBpa() {
    // Runs only when assertions are enabled, since the constructor calls it from an assert
    // statement.
    ConfigCls.checkForObsoleteBpaSubclass(getClass(), TimeCalculatorCls.class,
      new ConfigCls.ObsoleteMethodInfo[] {
        new ConfigCls.ObsoleteMethodInfo(Msg.def.get(560, getClass()
          .getName(), "getAlarmTime", "getAlarmInstDueDate", TimeCalculator.class.getName()),
          // new method details
          "getAlarmInstDueDate",
          // new method param types
          new Class[] { AlarmInst.class, Date.class, BizCalendar.class },
          // old obsolete method details
          "getAlarmTime",
          // old method param types
          new Class[] { AlarmInst.class, long.class, BizCalendar.class }),
        new ConfigCls.ObsoleteMethodInfo(Msg.def.get(560, getClass()
          .getName(), "getWaitTime", "getStepInstWaitDate", TimeCalculator.class.getName()),
          // new method details
          "getStepInstWaitDate",
          // new method param types
          new Class[] { StepInst.class, Date.class, BizCalendar.class },
          // old obsolete method details
          "getWaitTime",
          // old method param types
          new Class[] { StepInst.class, long.class, BizCalendar.class }) });
    // Always true so the enclosing assert passes; problems are reported by
    // checkForObsoleteBpaSubclass itself.
    return true;
  }

  /**
   * Converts a string representing duration to a a triple of numbers - number of
   * days,hours,minutes. A duration string must be of the form: 
   * days:hours:minutes , like e.g: 1:04:55
   * 
   * @param o_days
   *          duration's number of days
   * @param o_hours
   *          duration's number of hours
   * @param o_minutes
   *          duration's number of minutes
   * @param duration
   *          the duration to convert
   */
  public static void duration2ints(String duration, IntegerHolder o_days, IntegerHolder o_hours,
    IntegerHolder o_minutes) {

    // Throws on a malformed string instead of returning false.
    duration2ints(duration, o_days, o_hours, o_minutes, true);

  }

  /**
   * Converts three numeric values into a non-null duration string (e.g. 1:5:22).
   * 
   * @param days
   *          number of days
   * 
   * @param hours
   *          number of hours
   * 
   * @param minutes
   *          number of minutes
   * 
   * @return the duration string
   */
  public static String getDurationString(int days, int hours, int minutes) {

    // These checks run only with assertions enabled; otherwise negative parts go into the string
    // and it no longer matches durationRe.
    assert days >= 0 : "illegal negative days";
    assert hours >= 0 : "illegal negative hours";
    assert minutes >= 0 : "illegal negative minutes";

    // Parts are not zero-padded: (1, 5, 22) gives "1:5:22", which duration2ints still accepts.
    return days + ":" + hours + ":" + minutes;
  }

  /**
   * Checks if the given duration string is in a valid format or not.
   * 
   * @param duration
   *          duration string
   * @return true if the duration string is in a valid format otherwise false
   */
  public static boolean isValidDuration(String duration) {
    IntegerHolder daysH = new IntegerHolder();
    IntegerHolder hoursH = new IntegerHolder();
    IntegerHolder minutesH = new IntegerHolder();

    // Parses into throwaway holders only to learn whether the format matches.
    return duration2ints(duration, daysH, hoursH, minutesH, false);
  }

  /**
   * Checks if the given duration string is constant duration (some time interval).
   * 
   * @param duration
   *          duration string
   * @return true if the duration is constant otherwise false
   */
  public static boolean isConstantDuration(String duration) {
    // Null and empty count as constant because computeTime treats both as "no offset" and returns
    // null.
    return (duration == null) || duration.equals("") || isValidDuration(duration);
  }

  // ***************************************************************************
  // ******************************** Private **********************************
  // ***************************************************************************

  private static boolean duration2ints(String duration, IntegerHolder o_days,
    IntegerHolder o_hours, IntegerHolder o_minutes, boolean okToThrow) {

    // A null duration throws NullPointerException here; callers that allow null must check first.
    Matcher m = durationRe.matcher(duration);

    // verify format
    if (!m.matches()) {
      if (okToThrow) {
        // Message 333 carries the rejected string.
        String msg = Msg.def.get(333, duration);
        throw new EpiIllegalArgumentException(msg);
      }
      else {
        return false;
      }
    }

    // convert data
    o_days.value = Integer.parseInt(m.group(1));
    // The hours and minutes parts are not range-checked, so "0:30:90" is accepted as 30 hours plus
    // 90 minutes.
    o_hours.value = Integer.parseInt(m.group(2));
    o_minutes.value = Integer.parseInt(m.group(3));
    return true;
  }

  private static Date computeTime(String durationStr, BizCalendar calendar, Date referenceDate) {
    // Null or empty duration means no date is computed; the method returns null.
    if ((durationStr != null) && (!durationStr.equals(""))) {
      IntegerHolder daysH = new IntegerHolder();
      IntegerHolder hoursH = new IntegerHolder();
      IntegerHolder minutesH = new IntegerHolder();
      // Throws EpiIllegalArgumentException for a malformed string even when it came from an
      // evaluated expression.
      duration2ints(durationStr, daysH, hoursH, minutesH, true);

      Date newDate = null;
      // Without a business calendar the offset is plain elapsed time in the default time zone.
      if (calendar == null) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(referenceDate.getTime());
        // Days are added on the calendar, so across a DST change a day can be 23 or 25 hours;
        // hours and minutes then add on top.
        cal.add(Calendar.DATE, daysH.value);
        cal.add(Calendar.HOUR, hoursH.value);
        cal.add(Calendar.MINUTE, minutesH.value);
        newDate = new ImmutableDate(cal.getTimeInMillis());
      }
      else {
        newDate =
          calendar.addBizInterval(referenceDate, daysH.value, hoursH.value, minutesH.value);
        // The date from addBizInterval is re-wrapped so that both branches return an
        // ImmutableDate.
        newDate = new ImmutableDate(newDate.getTime());
      }

      return newDate;
    }
    else {
      return null;
    }
  }

  public Date getAlarmInstDueDate(AlarmInst alarmInst, Date referenceDate, BizCalendar calendar) {
    String alarmDuration;
    Alarm alarm = alarmInst.getAlarm();
    // A constant duration is read straight from the alarm; otherwise the trigger step's process
    // executor evaluates an expression.
    if (alarm.isConstantDuration()) {
      alarmDuration = alarm.getDuration();
    }
    else {
      Step triggetStep = alarm.getTriggerStep();
      ProcExecutor procExecutor = triggetStep.getParentProcess().getProcExecutor();
      alarmDuration = procExecutor.evalAlarmDurationExpr(alarmInst);
    }
    return computeTime(alarmDuration, calendar, referenceDate);
  }

  public Date getStepInstWaitDate(StepInst stepInst, Date referenceDate, BizCalendar calendar) {
    String waitDuration;
    Step step = stepInst.getStep();
    if (step.isConstantWaitDuration()) {
      waitDuration = step.getWaitDuration();
    }
    else {
      ProcExecutor procExecutor = step.getParentProcess().getProcExecutor();
      waitDuration = procExecutor.evalWaitDurationExpr(stepInst);
    }
    return computeTime(waitDuration, calendar, referenceDate);
  }

  /**
   * The retry delay is always taken as stored on the step; it is never evaluated as an expression.
   */
  public Date getStepInstRetryDate(StepInst stepInst, Date referenceDate, BizCalendar calendar) {
    Step step = stepInst.getStep();
    return computeTime(step.getRetryDelay(), calendar, referenceDate);
  }

}
