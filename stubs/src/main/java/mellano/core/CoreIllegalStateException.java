/* Stand-in for the platform library (mellano.core): unchecked; an object of the core layer is not in a state that allows the call. */
package mellano.core;

import mellano.core.strings.LocalizableString;

/**
 * Thrown when an object is not in a state that allows the call.
 */
public class CoreIllegalStateException extends CoreRuntimeException {

    static final long serialVersionUID = 1L;

    public CoreIllegalStateException(LocalizableString msg) {
        super(msg);
    }

    public CoreIllegalStateException(LocalizableString msg, Throwable cause) {
        super(msg, cause);
    }
}
