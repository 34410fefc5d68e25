/* Stand-in for the platform library (mellano.epi.log): the levels a log writes at. */
package mellano.epi.log;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Log levels, from the most detailed (verbose) to off. A log writes a message when the message's
 * level is at least the log's level. toString() gives the name settings use ("warning").
 */
public final class LogLevel implements Serializable {

    static final long serialVersionUID = 1L;

    public static final LogLevel verboseCN = new LogLevel(0, "verbose");
    public static final LogLevel debugCN = new LogLevel(1, "debug");
    public static final LogLevel infoCN = new LogLevel(2, "info");
    public static final LogLevel warningCN = new LogLevel(3, "warning");
    public static final LogLevel errorCN = new LogLevel(4, "error");
    public static final LogLevel offCN = new LogLevel(5, "off");

    private static final LogLevel[] s_Levels =
        {verboseCN, debugCN, infoCN, warningCN, errorCN, offCN};

    private final int m_Value;
    private final String m_Name;

    private LogLevel(int value, String name) {
        m_Value = value;
        m_Name = name;
    }

    public int getValue() {
        return m_Value;
    }

    /** True when a message at this level is written by a log set to <code>threshold</code>. */
    public boolean isAtLeast(LogLevel threshold) {
        return m_Value >= threshold.m_Value;
    }

    public String toString() {
        return m_Name;
    }

    /**
     * Returns the level of the given name (case ignored; "warn" and "fatal"/"severe" are accepted
     * as warning and error), or null if there is none.
     */
    public static LogLevel valueOf(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim().toLowerCase();
        for (int i = 0; i < s_Levels.length; i++) {
            if (s_Levels[i].m_Name.equals(n)) {
                return s_Levels[i];
            }
        }
        if (n.equals("warn")) {
            return warningCN;
        }
        if (n.equals("severe") || n.equals("fatal")) {
            return errorCN;
        }
        if (n.equals("trace") || n.equals("all")) {
            return verboseCN;
        }
        return null;
    }

    public static LogLevel valueOf(int value) {
        for (int i = 0; i < s_Levels.length; i++) {
            if (s_Levels[i].m_Value == value) {
                return s_Levels[i];
            }
        }
        return null;
    }

    private Object readResolve() throws ObjectStreamException {
        return valueOf(m_Value);
    }
}
