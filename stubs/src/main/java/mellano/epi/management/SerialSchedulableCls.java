/* Stand-in for the platform library (mellano.epi.management): base of the services whose task runs on a schedule. */
package mellano.epi.management;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.session.EpiSessionPool;

import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of a scheduled service: {@link #doSerialScheduledTask()} runs every period of its
 * <code>Schedule</code>, one run at a time (a run never overlaps the previous one), each in a
 * pooled session of its own.
 * <p>
 * Settings: <code>Schedule</code> = "period[,runAtStart[,...]]": the period in milliseconds (0 or
 * absent: not scheduled), then whether the first run comes at once (default true) rather than
 * after one period; further flags are accepted and not used here. <code>Operational</code>
 * (default true): false keeps the ticks from running the task. <code>Condition</code>: either
 * absent or <code>#fact('Name')</code>, which lets a tick run the task only while the fact Name is
 * true; the facts are the service's boolean settings, with Operational as currently set.
 */
public abstract class SerialSchedulableCls extends ConfigurableCls implements Schedulable {

    public static final String scheduleCN = "Schedule";
    public static final String operationalCN = "Operational";
    public static final String conditionCN = "Condition";

    private static final Pattern s_FactCondition = Pattern.compile("\\s*#fact\\(\\s*'([^']+)'\\s*\\)\\s*");

    private static ScheduledExecutorService s_Scheduler;

    private static final Log s_Log = LogManagerFactory.get().find(SerialSchedulableCls.class);

    private final HashMap m_Settings;
    private final String m_Schedule;
    private final long m_PeriodMillis;
    private final boolean m_RunAtStart;
    private final String m_ConditionFact;
    private volatile boolean m_Operational;
    private ScheduledFuture m_Future;
    private final Object m_RunLock = new Object();

    protected SerialSchedulableCls(HashMap initialSettings) throws ManagementException {
        super(initialSettings);
        m_Settings = new HashMap(initialSettings);
        Object schedule = initialSettings.get(scheduleCN);
        m_Schedule = (schedule != null) ? schedule.toString().trim() : null;
        long period = 0;
        boolean runAtStart = true;
        if (m_Schedule != null && m_Schedule.length() > 0) {
            String[] parts = m_Schedule.split(",");
            try {
                period = Long.parseLong(parts[0].trim());
            }
            catch (NumberFormatException e) {
                throw new ManagementException(Msg.def.get(Msg.expBadScheduleCN, m_Schedule, getName()), e);
            }
            if (parts.length > 1) {
                runAtStart = isTrue(parts[1]);
            }
        }
        m_PeriodMillis = period;
        m_RunAtStart = runAtStart;
        Object operational = initialSettings.get(operationalCN);
        m_Operational = (operational == null) || isTrue(operational);
        Object condition = initialSettings.get(conditionCN);
        if (condition != null && condition.toString().trim().length() > 0) {
            Matcher m = s_FactCondition.matcher(condition.toString());
            if (!m.matches()) {
                throw new ManagementException(Msg.def.get(Msg.expBadConditionCN, condition, getName()));
            }
            m_ConditionFact = m.group(1);
        }
        else {
            m_ConditionFact = null;
        }
    }

    /** The service's task, run on each tick of its schedule. */
    protected abstract void doSerialScheduledTask();

    public String getSchedule() {
        return m_Schedule;
    }

    public boolean isOperational() {
        return m_Operational;
    }

    public void setOperational(boolean operational) {
        m_Operational = operational;
    }

    /** Starts the ticks (when the schedule has a period); a second call does nothing. */
    public synchronized void startSchedule() {
        if (m_Future != null || m_PeriodMillis <= 0) {
            return;
        }
        Runnable tick = new Runnable() {
            public void run() {
                runScheduledTask();
            }
        };
        m_Future = scheduler().scheduleWithFixedDelay(
            tick, m_RunAtStart ? 0L : m_PeriodMillis, m_PeriodMillis, TimeUnit.MILLISECONDS);
    }

    /** Stops the ticks; a run in progress finishes. */
    public synchronized void stopSchedule() {
        if (m_Future != null) {
            m_Future.cancel(false);
            m_Future = null;
        }
    }

    public synchronized boolean isScheduled() {
        return m_Future != null;
    }

    /**
     * One tick: runs the task in a pooled session when the service is operational and its
     * condition holds. A failure is logged, so later ticks still run.
     */
    public void runScheduledTask() {
        if (!conditionHolds()) {
            return;
        }
        synchronized (m_RunLock) {
            try {
                EpiSessionPool.runInPooledSession(new Runnable() {
                    public void run() {
                        doSerialScheduledTask();
                    }
                });
            }
            catch (Throwable t) {
                if (s_Log.canLogError()) {
                    s_Log.error(Msg.def.get(Msg.errScheduledTaskFailedCN, getName()), t);
                }
            }
        }
    }

    private boolean conditionHolds() {
        if (!m_Operational) {
            return false;
        }
        if (m_ConditionFact == null || m_ConditionFact.equals(operationalCN)) {
            return true;
        }
        return isTrue(m_Settings.get(m_ConditionFact));
    }

    private static synchronized ScheduledExecutorService scheduler() {
        if (s_Scheduler == null) {
            final AtomicInteger count = new AtomicInteger();
            ScheduledThreadPoolExecutor ex = new ScheduledThreadPoolExecutor(4, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "epi-scheduler-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
            ex.setRemoveOnCancelPolicy(true);
            s_Scheduler = ex;
        }
        return s_Scheduler;
    }
}
