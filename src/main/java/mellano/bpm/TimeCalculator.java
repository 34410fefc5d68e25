package mellano.bpm;

import mellano.epi.calendar.BizCalendar;

import java.util.Date;

/** Provides methods to calculate the Dates for AlarmInst */
public interface TimeCalculator {

    /**
     * Calculates the due date of an AlarmInst.
     *
     * @param alarmInst alarm instance which the deadline must be calculated.
     * @param startDate start date for the due date.
     * @param cal BizCalendar to use to calculate the alarm.
     * @return the due date of the AlarmInst.
     */
    public Date getAlarmInstDueDate(final AlarmInst alarmInst, final Date startDate,
                                    final BizCalendar cal);


    /**
     * Calculates the wait date of a StepInst.
     *
     * @param stepInst StepInst for which the deadline must be calculated.
     * @param startDate start date for the due date.
     * @param cal BizCalendar to use to calculate the alarm.
     * @return the wait date of the StepInst.
     */
    public Date getStepInstWaitDate(final StepInst stepInst, final Date startDate,
                                    final BizCalendar cal);
    
    
    /** Calculates the retry date of a StepInst. */
    public Date getStepInstRetryDate (final StepInst stepInst, final Date startDate, final BizCalendar cal);

}
