/* Stand-in for the older process engine (com.dalvatec.procmgr.util): helpers of the engine's callers. */
package com.dalvatec.procmgr.util;

import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.DdRelation;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.engine.TablePoller;
import com.dalvatec.procmgr.engine.cmd.Command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Helpers: sending commands to the engine (the table poller runs them), the client id of a
 * session, serializing variables into text, and checking a relation path against the data
 * dictionary.
 */
public class Utilities {

    private Utilities() {
    }

    /** Hands <code>command</code> to the engine's table poller; <code>target</code> is the instance it is for. */
    public static void sendCommand(Session session, Command command, Object target) {
        TablePoller.singleton().post(command);
    }

    /** The client id of a session: its session id. */
    public static String getClientId(Session session) {
        return session.getSessionId();
    }

    /** The object serialized and Base64 encoded; null for null. */
    public static String serializeObject(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        }
        catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Whether <code>path</code> is a relation (or, unless <code>relationOnly</code>, a field) of the
     * data dictionary's type <code>table</code>.
     */
    public static ValidatedDBPath validateDBPath(Session session, String table, String path, boolean relationOnly) {
        DdDataDict dict = (DdDataDict) session.createObj(DdDataDict.class.getName());
        try {
            DdTable t = dict.getTableByName(table);
            boolean valid = false;
            if (t != null) {
                for (int i = 0; i < t.getRelationCount() && !valid; i++) {
                    DdRelation r = t.getRelationById(i);
                    valid = r.getName().equalsIgnoreCase(path);
                }
                for (int i = 0; i < t.getFieldCount() && !valid && !relationOnly; i++) {
                    valid = t.getFieldByIndex(i).getName().equalsIgnoreCase(path);
                }
            }
            return new ValidatedDBPath(table, path, valid);
        }
        finally {
            dict.release();
        }
    }
}
