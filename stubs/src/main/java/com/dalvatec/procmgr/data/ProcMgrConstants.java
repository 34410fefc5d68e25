/* Stand-in for the older process engine (com.dalvatec.procmgr.data): its constants. */
package com.dalvatec.procmgr.data;

/**
 * Constants of the older engine: the activity log events (by activity type, the index into
 * EVENT_NAMES) and the process instance statuses with their message keys.
 */
public class ProcMgrConstants {

    /** Message keys of the activity log events, indexed by activity type. */
    public static final String[] EVENT_NAMES = {
        "PM_EVT_NONE",
        "PM_EVT_CREATE",
        "PM_EVT_SUSPEND",
        "PM_EVT_RESUME",
        "PM_EVT_CANCEL",
        "PM_EVT_COMPLETE",
        "PM_EVT_SUSPEND_STEP",
        "PM_EVT_RAISE_ERROR",
        "PM_EVT_FORECAST",
        "PM_EVT_FORECAST_MISSED",
        "PM_EVT_RESERVED_10",
        "PM_EVT_RESERVED_11",
        "PM_EVT_RESERVED_12",
        "PM_EVT_TERMINATE"
    };

    public static final int PROC_INST_ACTIVE = 0;
    public static final int PROC_INST_SUSPENDED = 5;
    public static final int PROC_INST_COMPLETE = 10;
    public static final int PROC_INST_CANCELLED = 15;
    public static final int PROC_INST_TERMINATED = 20;

    /** Message keys of the process instance statuses, parallel to PROC_INST_STATUSES. */
    public static final String[] PROC_INST_STATUS_KEYS = {
        "PM_PROC_INST_ACTIVE", "PM_PROC_INST_SUSPENDED", "PM_PROC_INST_COMPLETE",
        "PM_PROC_INST_CANCELLED", "PM_PROC_INST_TERMINATED"
    };

    public static final int[] PROC_INST_STATUSES = {
        PROC_INST_ACTIVE, PROC_INST_SUSPENDED, PROC_INST_COMPLETE, PROC_INST_CANCELLED, PROC_INST_TERMINATED
    };

    private ProcMgrConstants() {
    }

    /** The message key of a process instance status. */
    public static String statusKey(int status) {
        for (int i = 0; i < PROC_INST_STATUSES.length; i++) {
            if (PROC_INST_STATUSES[i] == status) {
                return PROC_INST_STATUS_KEYS[i];
            }
        }
        return PROC_INST_STATUS_KEYS[0];
    }

    /** The status of a message key, or -1 when it names none. */
    public static int statusOfKey(String key) {
        for (int i = 0; i < PROC_INST_STATUS_KEYS.length; i++) {
            if (PROC_INST_STATUS_KEYS[i].equals(key)) {
                return PROC_INST_STATUSES[i];
            }
        }
        return -1;
    }
}
