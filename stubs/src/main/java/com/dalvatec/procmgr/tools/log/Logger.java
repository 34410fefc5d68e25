/* Stand-in for the older process engine (com.dalvatec.procmgr.tools.log): its log. */
package com.dalvatec.procmgr.tools.log;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

/**
 * The older engine's log, written through the platform log "com.dalvatec.procmgr": TIMING at
 * verbose level, DEBUG at debug level, ERROR at error level. A message with arguments is its key
 * followed by the arguments.
 */
public class Logger {

    /** A level of the log. */
    public static class Level {
        private final int m_Kind;

        private Level(int kind) {
            m_Kind = kind;
        }

        public boolean isEnabled() {
            Log log = log();
            switch (m_Kind) {
                case 0:
                    return log.canLogVerbose();
                case 1:
                    return log.canLogDebug();
                default:
                    return log.canLogError();
            }
        }

        void write(String msg) {
            Log log = log();
            switch (m_Kind) {
                case 0:
                    log.verbose(msg);
                    break;
                case 1:
                    log.debug(msg);
                    break;
                default:
                    log.error(msg);
                    break;
            }
        }
    }

    public static final Level TIMING = new Level(0);
    public static final Level DEBUG = new Level(1);
    public static final Level ERROR = new Level(2);

    private Logger() {
    }

    public static void log(Object level, String className, String method, String msg) {
        log(level, className, method, msg, null);
    }

    public static void log(Object level, String className, String method, String msg, String[] args) {
        Level l = (Level) level;
        if (!l.isEnabled()) {
            return;
        }
        StringBuffer b = new StringBuffer("class: ").append(className).append(", method: ").append(method)
            .append(", ").append(msg);
        if (args != null && args.length > 0) {
            b.append(": ");
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    b.append(", ");
                }
                b.append(args[i]);
            }
        }
        l.write(b.toString());
    }

    private static Log log() {
        return LogManagerFactory.get().find("com.dalvatec.procmgr");
    }
}
