/* Stand-in for the platform library (mellano.epi.management): management interface of a scheduled service. */
package mellano.epi.management;

/**
 * Management view of a service whose task runs on a schedule.
 */
public interface Schedulable extends Configurable {

    /** The "Schedule" setting as given: the period in milliseconds, then the flags. */
    String getSchedule();

    /** False while the scheduled task is switched off: ticks then do nothing. */
    boolean isOperational();

    void setOperational(boolean operational);
}
