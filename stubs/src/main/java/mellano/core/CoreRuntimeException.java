/* Stand-in for the platform library (mellano.core): unchecked exception of the core layer. */
package mellano.core;

import java.util.Locale;

import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.core.strings.LocalizableString;
import mellano.epi.log.LogManagerFactory;

/**
 * Unchecked exception of the core layer. Its message is a plain string or a LocalizableString;
 * getMessage() renders the latter in the default locale, getLocalizedMessage() too.
 */
public class CoreRuntimeException extends RuntimeException {

    static final long serialVersionUID = 1L;

    private final LocalizableString m_LocalizableMessage;

    public CoreRuntimeException(LocalizableString msg) {
        super();
        m_LocalizableMessage = msg;
    }

    public CoreRuntimeException(LocalizableString msg, Throwable cause) {
        super(cause);
        m_LocalizableMessage = msg;
    }

    public CoreRuntimeException(String msg) {
        super(msg);
        m_LocalizableMessage = null;
    }

    public CoreRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
        m_LocalizableMessage = null;
    }

    public CoreRuntimeException(Throwable cause) {
        super(cause);
        m_LocalizableMessage = null;
    }

    public LocalizableString getLocalizableMessage() {
        return m_LocalizableMessage;
    }

    public String getMessage() {
        if (m_LocalizableMessage != null) {
            return m_LocalizableMessage.toString(Locale.getDefault());
        }
        return super.getMessage();
    }

    /**
     * Writes this exception to the log of its class (at severe level), unless exception logging
     * is off for the thread.
     */
    protected void logThis() {
        if (!LogManagerFactory.get().isExceptionLoggingEnabled()) {
            return;
        }
        Logger.getLogger(getClass().getName()).log(LogLevel.SEVERE, getClass().getName() + ": " + getMessage(), this);
    }
}
