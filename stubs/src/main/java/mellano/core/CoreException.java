/* Stand-in for the platform library (mellano.core): checked exception of the core layer. */
package mellano.core;

import mellano.core.strings.LocalizableString;

/**
 * Checked exception of the core layer. Its message is a plain string or a LocalizableString,
 * rendered in the default locale.
 */
public class CoreException extends Exception {

    static final long serialVersionUID = 1L;

    private final LocalizableString m_LocalizableMessage;

    public CoreException(String msg, Throwable cause) {
        super(msg, cause);
        m_LocalizableMessage = null;
    }

    public CoreException(LocalizableString msg, Throwable cause) {
        super(msg == null ? null : msg.toString(), cause);
        m_LocalizableMessage = msg;
    }

    public LocalizableString getLocalizableMessage() {
        return m_LocalizableMessage;
    }
}
