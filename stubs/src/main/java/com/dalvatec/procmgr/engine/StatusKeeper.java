/* Stand-in for the older process engine (com.dalvatec.procmgr.engine): keeps the last status of each instance. */
package com.dalvatec.procmgr.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last outcome of the commands run for each process instance, until released.
 */
public class StatusKeeper {

    private static StatusKeeper s_Instance;

    private final Map m_Statuses = new HashMap();

    private StatusKeeper() {
    }

    public static synchronized StatusKeeper getInstance() {
        if (s_Instance == null) {
            s_Instance = new StatusKeeper();
        }
        return s_Instance;
    }

    synchronized void keep(String procInstObjid, String outcome) {
        m_Statuses.put(procInstObjid, outcome);
    }

    /** The last outcome kept for an instance, or null. */
    public synchronized String getLastOutcome(String procInstObjid) {
        return (String) m_Statuses.get(procInstObjid);
    }

    /** Forgets everything; the next getInstance() makes a new keeper. */
    public void release() {
        synchronized (StatusKeeper.class) {
            if (s_Instance == this) {
                s_Instance = null;
            }
        }
        synchronized (this) {
            m_Statuses.clear();
        }
    }
}
