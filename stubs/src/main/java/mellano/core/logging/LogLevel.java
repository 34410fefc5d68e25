/* Stand-in for the platform library (mellano.core.logging): the levels of the core layer's logging. */
package mellano.core.logging;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Levels of the core layer's logging, from SEVERE down to DEBUG.
 */
public final class LogLevel implements Serializable {

    static final long serialVersionUID = 1L;

    public static final LogLevel SEVERE = new LogLevel(3, "SEVERE", mellano.epi.log.LogLevel.errorCN,
        java.util.logging.Level.SEVERE);
    public static final LogLevel WARNING = new LogLevel(2, "WARNING", mellano.epi.log.LogLevel.warningCN,
        java.util.logging.Level.WARNING);
    public static final LogLevel INFO = new LogLevel(1, "INFO", mellano.epi.log.LogLevel.infoCN,
        java.util.logging.Level.INFO);
    public static final LogLevel DEBUG = new LogLevel(0, "DEBUG", mellano.epi.log.LogLevel.debugCN,
        java.util.logging.Level.FINE);

    private static final LogLevel[] s_Levels = {DEBUG, INFO, WARNING, SEVERE};

    private final int m_Value;
    private final String m_Name;
    private final transient mellano.epi.log.LogLevel m_EpiLevel;
    private final transient java.util.logging.Level m_JdkLevel;

    private LogLevel(int value, String name, mellano.epi.log.LogLevel epiLevel,
        java.util.logging.Level jdkLevel) {
        m_Value = value;
        m_Name = name;
        m_EpiLevel = epiLevel;
        m_JdkLevel = jdkLevel;
    }

    public int getValue() {
        return m_Value;
    }

    /** The platform log level this level writes at. */
    public mellano.epi.log.LogLevel getEpiLevel() {
        return m_EpiLevel;
    }

    /** The java.util.logging level this level writes at. */
    public java.util.logging.Level getJdkLevel() {
        return m_JdkLevel;
    }

    public String toString() {
        return m_Name;
    }

    private Object readResolve() throws ObjectStreamException {
        return s_Levels[m_Value];
    }
}
