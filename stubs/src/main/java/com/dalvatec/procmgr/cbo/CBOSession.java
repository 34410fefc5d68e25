/* Stand-in for the older process engine (com.dalvatec.procmgr.cbo): where the engine gets CRM sessions. */
package com.dalvatec.procmgr.cbo;

import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.Session;

/**
 * Gives the older engine CRM sessions: each acquired session is a new one logged in as the
 * predefined user; releasing logs it out.
 */
public class CBOSession {

    private static final CBOSession s_Instance = new CBOSession();

    private Application m_App;

    private CBOSession() {
    }

    public static CBOSession getInstance() {
        return s_Instance;
    }

    public synchronized Session acquireSession() {
        if (m_App == null) {
            Application app = new Application();
            app.initialize();
            m_App = app;
        }
        Session session = m_App.createSession();
        session.predefinedLogin();
        return session;
    }

    /** Logs out and releases the session; null is ignored. */
    public void releaseSession(Session session) {
        if (session != null) {
            session.logout();
            session.release();
        }
    }
}
