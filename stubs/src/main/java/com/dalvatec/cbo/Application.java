/* Stand-in for the CRM client API (com.dalvatec.cbo): the client application, maker of sessions. */
package com.dalvatec.cbo;

import mellano.core.CoreSession;
import mellano.epi.util.Sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The client application: makes sessions after initialize(), finds logged in sessions by their
 * id, and reads the CRM environment, which for the stand-in is the platform's properties (the JVM
 * system properties over <code>/epi.properties</code>).
 */
public class Application {

    /** The logged in sessions of every application, by id. */
    private static final Map s_Sessions = new HashMap();

    private boolean m_Initialized;
    private final List m_Sessions = new ArrayList();

    public Application() {
    }

    public void initialize() {
        m_Initialized = true;
    }

    /** Logs out and releases the sessions made by this application. */
    public void release() {
        List sessions;
        synchronized (m_Sessions) {
            sessions = new ArrayList(m_Sessions);
            m_Sessions.clear();
        }
        for (Iterator i = sessions.iterator(); i.hasNext();) {
            ((Session) i.next()).release();
        }
        m_Initialized = false;
    }

    /** A new session, not yet logged in. */
    public Session createSession() {
        if (!m_Initialized) {
            throw new CboError(null, "Application", "CBO_APP_NOT_INITIALIZED", new String[0]);
        }
        Session session = new Session(this, UUID.randomUUID().toString());
        synchronized (m_Sessions) {
            m_Sessions.add(session);
        }
        return session;
    }

    /** The logged in session with the given id. */
    public CoreSession createSessionFromId(String sessionId) {
        synchronized (s_Sessions) {
            Session s = (Session) s_Sessions.get(sessionId);
            if (s != null) {
                return s;
            }
        }
        throw new CboError(null, "Application", "CBO_SESSION_NOT_FOUND", new String[] { String.valueOf(sessionId) });
    }

    /** The stand-in keeps no encrypted database passwords, so it cannot encrypt one. */
    public String encryptDbPassword_(String password) {
        throw new CboError(null, "Application", "CBO_NO_PASSWORD_ENCRYPTION", new String[0]);
    }

    /** An item of the CRM environment, or <code>defaultValue</code> when it is not set. */
    public String getEnvConfigItem(String name, String defaultValue) {
        String value = Sys.getProperty(name);
        return value == null ? defaultValue : value;
    }

    void forget(Session session) {
        synchronized (m_Sessions) {
            m_Sessions.remove(session);
        }
    }

    static void register(Session session) {
        synchronized (s_Sessions) {
            s_Sessions.put(session.getSessionId(), session);
        }
    }

    static void unregister(Session session) {
        synchronized (s_Sessions) {
            s_Sessions.remove(session.getSessionId());
        }
    }
}
