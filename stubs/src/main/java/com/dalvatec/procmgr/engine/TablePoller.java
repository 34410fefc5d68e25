/* Stand-in for the older process engine (com.dalvatec.procmgr.engine): runs the commands sent to the engine. */
package com.dalvatec.procmgr.engine;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.cbo.CBOSession;
import com.dalvatec.procmgr.engine.cmd.Command;
import com.dalvatec.procmgr.tools.log.Logger;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the commands sent to the engine, in the order they were sent, on its own thread, each
 * with a session of its own. Commands sent before startPolling() wait for it.
 */
public class TablePoller implements Runnable {

    private static TablePoller s_Poller;

    private final LinkedBlockingQueue m_Queue = new LinkedBlockingQueue();
    private Thread m_Thread;
    private volatile boolean m_Released;

    private TablePoller() {
    }

    /** The poller, made on first use. */
    public static synchronized TablePoller singleton() {
        if (s_Poller == null) {
            s_Poller = new TablePoller();
        }
        return s_Poller;
    }

    public synchronized void startPolling() {
        if (m_Thread == null && !m_Released) {
            m_Thread = new Thread(this, "CpmTablePoller");
            m_Thread.setDaemon(true);
            m_Thread.start();
        }
    }

    public void post(Command command) {
        m_Queue.add(command);
    }

    /** Stops the thread; commands not yet run are dropped, and the next singleton() makes a new poller. */
    public void release() {
        synchronized (TablePoller.class) {
            if (s_Poller == this) {
                s_Poller = null;
            }
        }
        Thread t;
        synchronized (this) {
            m_Released = true;
            t = m_Thread;
            m_Thread = null;
        }
        m_Queue.clear();
        if (t != null) {
            t.interrupt();
        }
    }

    public void run() {
        while (!m_Released) {
            Command command;
            try {
                command = (Command) m_Queue.take();
            }
            catch (InterruptedException e) {
                return;
            }
            Session session = null;
            try {
                session = CBOSession.getInstance().acquireSession();
                String outcome = command.execute(session);
                StatusKeeper.getInstance().keep(command.getProcInstObjid(), outcome);
            }
            catch (RuntimeException e) {
                if (Logger.ERROR.isEnabled()) {
                    Logger.log(Logger.ERROR, "TablePoller", "run", String.valueOf(e), new String[] { command.toString() });
                }
            }
            finally {
                CBOSession.getInstance().releaseSession(session);
            }
        }
    }
}
