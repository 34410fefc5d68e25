/* Stand-in for the older process engine (com.dalvatec.procmgr.util): message texts of the engine. */
package com.dalvatec.procmgr.util;

import com.dalvatec.cbo.Session;

/**
 * The text of a message key, as the session finds it.
 */
public class DbString {

    private DbString() {
    }

    public static String findString(Session session, String key) {
        return session.findString(key);
    }
}
