package mellano.bpm;

import mellano.epi.calendar.BizCalendar;
import mellano.epi.error.AssertionException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.util.params.IntegerHolder;
import mellano.epi.util.params.LongHolder;
import mellano.epi.xml.XmlWrapup;

/**
* The Alarm element.
* Includes both notification and action alarms.
* 
 */
public class Alarm implements XmlWrapup
{

	/**
	 * Shared empty array, so callers needing no alarms don't allocate one.
	 */
	static Alarm emptyAlarmArrayCN[] = new Alarm[0];

	private String id;

	/**
	 * The trigger step that starts the alarm clock
	 */
	private Step triggerStep;

	/**
	 * The target step that the alarm is waiting for
	 */
	private Step targetStep;

	/**
	 * The event that triggers the timed wait alarm
	 */
	private AlarmTriggerOccurrence triggerOccurrence;

	/**
	 * The event of the target step that ends an alarm
	 */
	private AlarmTargetOccurrence targetOccurrence;

	/**
	 * triggerAtBegin
	 */
	private boolean triggerAtBegin;

	/**
	 * targetAtBegin
	 */
	private boolean targetAtBegin;

	/**
	 * allowRetrigger
	 */
	private boolean allowRetrigger;

	/**
	 * duration
	 */
	private String duration;

	/**
	 * False for duedays. True for 1d6h
	 */
	private boolean isConstantDuration = true;

	/**
	 * Compatibility for TestCases in BPA mode. This BPA-only field can be one
	 * of 3 types (DAYS, HOURS, or MINUTES).
	 */
	private TimeUnitType compatTimeUnitTypeForBpa = null;

	/**
	 * <code>timeType</code>
	 */
	private TimeType timeType = TimeType.businessCN;

	/**
	 * <code>objid</code>
	 */
	private String objid;

	/**
	 * Compatibility for TestCases in BPA mode. This BPA-only field is the
	 * "# of" days, hours or minutes
	 */
	private long compatDueTimeForBpa = -1;

	/**
	 * Gets the id of the alarm.
	 * 
	 * return
	 * The id of the alarm.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Sets the id of the alarm. Unless data conversion is active or the
	 * xml loader is running, the alarm is also registered with the
	 * business process manager.
	 * 
	 * param id
	 * The id to set for the alarm.
	 * 
	 */
	public void setId(String id)
	{
		this.id = id;
		// During data conversion the id is stored but the alarm is not registered with the
		// manager.
		if (BusinessProcess.getDataConversionBehavior())
			return;

		// items are added as they're loaded while the xml loader is active
		if (!BusProcManagerCls.isXmlLoaderActive())
		{
			BusProcManagerFactory.get().addAlarm(this);
		}
	}

	/**
	 * Gets whether to trigger the alarm on reaching the trigger step's begin rather than end
	 * return
	 * Whether to trigger the alarm on reaching the trigger step's begin rather than end
	 */
	public boolean isTriggerAtBegin()
	{
		return triggerAtBegin;
	}

	/**
	 * Sets whether to trigger the alarm on reaching the trigger step's begin rather than end
	 * param triggerAtBegin
	 * whether to trigger the alarm on reaching the trigger step's begin rather than end
	 * 
	 */
	public void setTriggerAtBegin(boolean triggerAtBegin)
	{
		this.triggerAtBegin = triggerAtBegin;
	}

	/**
	 * Gets whether to satisfy the alarm on reaching a target step's begin rather than end
	 * return
	 * Whether to satisfy the alarm on reaching a target step's begin rather than end
	 */
	public boolean isTargetAtBegin()
	{
		return targetAtBegin;
	}

	/**
	 * Sets whether to satisfy the alarm on reaching a target step's begin rather than end
	 * param targetAtBegin
	 * Whether to satisfy the alarm on reaching a target step's begin rather than end
	 * 
	 */
	public void setTargetAtBegin(boolean targetAtBegin)
	{
		this.targetAtBegin = targetAtBegin;
	}

	/**
	 * Gets whether to allow retriggering of pending alarm on reaching the trigger step multiple times
	 * return
	 * Whether to allow retriggering of pending alarm on reaching the trigger step multiple times
	 */
	public boolean getAllowRetrigger()
	{
		return allowRetrigger;
	}

	/**
	 * Sets whether to allow retriggering of pending alarm on reaching the trigger step multiple times
	 * param allowRetrigger
	 * Whether to allow retriggering of pending alarm on reaching the trigger step multiple times
	 * 
	 */
	public void setAllowRetrigger(boolean allowRetrigger)
	{
		this.allowRetrigger = allowRetrigger;
	}

	/**
	 * Gets the occurrence of the target step that satisfies the alarm
	 * return
	 * The occurrence of the target step that satisfies the alarm
	 */
	public AlarmTargetOccurrence getTargetOccurrence()
	{
		return targetOccurrence;
	}

	/**
	 * Sets the occurrence of the target step that satisfies the alarm
	 * param targetOccurrence
	 * The occurrence of the target step that satisfies the alarm
	 * 
	 */
	public void setTargetOccurrence(AlarmTargetOccurrence targetOccurrence)
	{
		this.targetOccurrence = targetOccurrence;
	}

	/**
	 * Gets the occurrence of the trigger step that starts the alarm clock ticking
	 * return
	 * The occurrence of the trigger step that starts the alarm clock ticking
	 */
	public AlarmTriggerOccurrence getTriggerOccurrence()
	{
		return triggerOccurrence;
	}

	/**
	 * Sets the occurrence of the trigger step that starts the alarm clock ticking
	 * param triggerOccurrence
	 * The occurrence of the trigger step that starts the alarm clock ticking
	 * 
	 */
	public void setTriggerOccurrence(AlarmTriggerOccurrence triggerOccurrence)
	{
		this.triggerOccurrence = triggerOccurrence;
	}

	/**
	 * Gets the duration until the alarm goes off.
	 * return
	 * The duration until the alarm goes off.
	 */
	public String getDuration()
	{
		// A non-constant duration cannot be returned as a string, so the getter throws instead of
		// returning it.
		if (isConstantDuration)
			return duration;

		String msg = Msg.def.get(530, toString(), duration);
		throw new EpiIllegalStateException(msg);
	}

	/**
	 * inquire whether the duration is constant
	 * return
	 * true if the duration is constant
	 */
	public boolean isConstantDuration()
	{
		return isConstantDuration;
	}

	/**
	 * Sets the duration until the alarm goes off.
	 * param duration
	 * The duration until the alarm goes off.
	 * 
	 */
	public void setDuration(String duration)
	{
		this.duration = duration;
		// The constant-duration flag is recomputed on every set, so it always matches the current
		// string.
		isConstantDuration = TimeCalculatorCls.isConstantDuration(duration);
	}

	/**
	 * Gets the targetStep of the alarm step.
	 * return
	 * The target step.
	 */
	public Step getTargetStep()
	{
		return targetStep;
	}

	/**
	 * Sets the target step of the alarm step.
	 * 
	 * param targetStep
	 * The step to set for the target.
	 * 
	 */
	public void setTargetStep(Step targetStep)
	{
		this.targetStep = targetStep;
	}

	/**
	 * Gets the trigger step of the alarm trigger.
	 * 
	 * return
	 * The trigger step.
	 */
	public Step getTriggerStep()
	{
		return triggerStep;
	}

	/**
	 * Sets the trigger step of the alarm trigger.
	 * 
	 * param triggerStep
	 * The step to set for the trigger.
	 * 
	 */
	public void setTriggerStep(Step triggerStep)
	{
		this.triggerStep = triggerStep;
	}

	/**
	 * Gets whether the alarm's calendar is "business" or "elapsed" time.
	 * return
	 * The TimeType
	 */
	public TimeType getTimeType()
	{
		return timeType;
	}

	/**
	 * Sets whether the alarm's calendar is "business" or "elapsed" time.
	 * param timeType
	 * The new TimeType.
	 * 
	 */
	public void setTimeType(TimeType timeType)
	{
		this.timeType = timeType;
	}

	/**
	* Gets the calendar used by this alarm.
	* return
	* The calendar used by this alarm, as determined by the target step,
	* else null if the alarm uses elapsed time.
	* 
	 */
	public BizCalendar getCalendar()
	{
		ConfigCls.requireBpaCompatibility();
		// Elapsed time uses no calendar; business time takes the target step's process calendar,
		// so the target step must be set.
		if (getTimeType() == TimeType.elapsedCN)
			return null;
		else
			return getTargetStep().getParentProcess().getCalendar();
	}

	/**
	 * Method Alarm.endData
	 * Does nothing for alarms.
	 * throws CorruptBusProcDataException
	 * 
	 */
	public void endData()
		throws CorruptBusProcDataException
	{
	}

	/**
	* Gets the step instance status derived from the targetOccurrence
	* of the alarm step.
	* 
	 */
	public static StepInstStatus getStepInstStatusFromTargetOccurrence(AlarmTargetOccurrence targetOccurrence)
	{
		// Target occurrence values 0 to 3 map to available, started, finished and waiting; any
		// other value raises an assertion.
		switch (targetOccurrence.getValue())
		{
			default :
				throw new AssertionException("unhandled AlarmTargetOccurrence");
			case AlarmTargetOccurrence.stepInstAvailableEnumValCN :
				return StepInstStatus.availableCN;
			case AlarmTargetOccurrence.stepInstStartedEnumValCN :
				return StepInstStatus.startedCN;
			case AlarmTargetOccurrence.stepInstFinishedEnumValCN :
				return StepInstStatus.finishedCN;
			case AlarmTargetOccurrence.stepInstWaitingEnumValCN :
				return StepInstStatus.waitingCN;
		}
	}

	/*
	 * The following methods provide duration/due-time compatibility with BPA,
	 * which keeps a time unit (days, hours or minutes) and a due time
	 * instead of a single duration string.
	 */

	/**
	 * Returns the unit of the time string that is passed in as an argument.
	 * If the holder is given, the leading number is extracted
	 * and put in the passed in LongHolder.
	 * return
	 * A TimeUnitType
	 * 
	 */
	private static TimeUnitType explodeDurationString(
		String durationStr,
		LongHolder durationNum_H)
	{
		// The last character is the unit and everything before it the number, for example "36h"
		// gives 36 and hours. An empty string fails at charAt.
		int len = durationStr.length();
		if (durationNum_H != null)
			durationNum_H.value =
				Long.parseLong(durationStr.substring(0, len - 1));

		// Only d, h and m are accepted as units; any other last character raises an assertion.
		char lastChar = durationStr.charAt(len - 1);
		switch (lastChar)
		{

			case ('d') :
				{
					return TimeUnitType.daysRelativeCN;
				}
				

			case ('h') :
				{
					return TimeUnitType.hoursRelativeCN;
				}
				

			case ('m') :
				{
					return TimeUnitType.minutesRelativeCN;
				}
			default :
				{
					throw new AssertionException("bad time unit: in '" + durationStr);
				}
		}
		
	}

	/**
	 * Gets the number portion of the given duration string.
	 * return
	 * the number portion of the duration string
	 * 
	 */
	protected long getNumFromDurationStr(String durationStr)
	{
		ConfigCls.requireBpaCompatibility();
		LongHolder durationNum_H = new LongHolder();
		explodeDurationString(durationStr, durationNum_H);
		return durationNum_H.value;
	}

	/**
	 * Gets the unit of the given duration string; it does not depend on state.
	 * return
	 * a TimeUnitType
	 * 
	 */
	public TimeUnitType getUnitFromDurationStr(String durationStr)
	{
		ConfigCls.requireBpaCompatibility();
		int len = durationStr.length();

		// An empty string is rejected here with a clear message before explodeDurationString runs.
		if (len < 1)
			throw new AssertionException("bad duration, no digits in " + durationStr);

		return explodeDurationString(durationStr, null);
	}

	/**
	 * Gets the UNIT of time that is set as a duration.
	 * i.e. if 5h5m is set, you get HOURS. If 1d4m28h15m is set
	 * you get DAYS.
	 * return
	 * A TimeUnitType
	 * 
	 */
	public TimeUnitType getTimeUnitType()
	{
		ConfigCls.requireBpaCompatibility();
		IntegerHolder daysH = new IntegerHolder();
		IntegerHolder hoursH = new IntegerHolder();
		IntegerHolder minutesH = new IntegerHolder();

		TimeCalculatorCls.duration2ints(getDuration(), daysH, hoursH, minutesH);

		// The largest non-zero unit wins, so "1d4h" gives days; an all-zero duration gives
		// minutes.
		if (daysH.value > 0)
			return TimeUnitType.daysRelativeCN;
		if (hoursH.value > 0)
			return TimeUnitType.hoursRelativeCN;

		return TimeUnitType.minutesRelativeCN;
	}

	/**
	 * Sets the BPA-compatible time unit of the duration.
	 * param compatTimeUnitTypeForBpa
	 * The time unit of the due time
	 * 
	 */
	public void setTimeUnitType(TimeUnitType compatTimeUnitTypeForBpa)
	{
		ConfigCls.requireBpaCompatibility();
		this.compatTimeUnitTypeForBpa = compatTimeUnitTypeForBpa;
		setDurationFromBpaCompatFields();
	}

	/**
	 * Gets the duration until the alarm goes off, in its largest non-zero unit.
	 * return
	 * The duration until the alarm goes off.
	 */
	public long getDueTime()
	{
		ConfigCls.requireBpaCompatibility();
		IntegerHolder daysH = new IntegerHolder();
		IntegerHolder hoursH = new IntegerHolder();
		IntegerHolder minutesH = new IntegerHolder();

		TimeCalculatorCls.duration2ints(getDuration(), daysH, hoursH, minutesH);

		// Pairs with getTimeUnitType: "1d4h" gives 1, dropping the 4 hours.
		if (daysH.value > 0)
			return daysH.value;
		if (hoursH.value > 0)
			return hoursH.value;

		return minutesH.value;
	}

	/**
	 * Sets the duration until the alarm goes off.
	 * param dueTime
	 * The duration until the alarm goes off.
	 * 
	 */
	protected void setDueTime(long dueTime)
	{
		ConfigCls.requireBpaCompatibility();
		compatDueTimeForBpa = dueTime;
		setDurationFromBpaCompatFields();
	}

	/**
	 * Uses the BPA-compatible due time and time unit fields to set the
	 * duration field (since the bpa-compat setter methods don't do that).
	 * It sets the duration string only if both have valid values.
	 * 
	 */
	private void setDurationFromBpaCompatFields()
	{
		// -1 and null mean "not yet set"; the duration is built only after both the unit and the
		// due time are given, in either order.
		if (compatDueTimeForBpa == -1 || compatTimeUnitTypeForBpa == null)
			return;

		int days = 0;
		int hours = 0;
		int minutes = 0;

		switch (compatTimeUnitTypeForBpa.value)
		{
			// Unit values 1, 2 and 3 are days, hours and minutes; the long is cast to int, so
			// values beyond int range are truncated.
			case TimeUnitType.daysRelativeEnumValCN :
				days = (int) compatDueTimeForBpa;
				break;
			case TimeUnitType.hoursRelativeEnumValCN :
				hours = (int) compatDueTimeForBpa;
				break;
			case TimeUnitType.minutesRelativeEnumValCN :
				minutes = (int) compatDueTimeForBpa;
				break;
			// Any other unit leaves all parts zero, giving a zero-length duration.
			default :
				break;
		}
		String dur = TimeCalculatorCls.getDurationString(days, hours, minutes);
		setDuration(dur);
	}

	/**
	 * Gets the objid of the alarm.
	 * return
	 * The objid of this alarm.
	 */
	public String getObjid()
	{
		return objid;
	}

	/**
	 * Sets the objid of the alarm.
	 * param objid
	 * The objid to set for the alarm.
	 */
	void setObjid(String objid)
	{
		this.objid = objid;
	}

	/**
	* Produces a string, suitable for humans, that describes the alarm.
	* 
	 */
	@Override
	public String toString()
	{
		return this.getClass().getName()
			+ ": "
			+ "triggerStep="
			+ triggerStep
			+ ", targetStep="
			+ targetStep
			+ ", duration="
			+ duration;
	}
}
