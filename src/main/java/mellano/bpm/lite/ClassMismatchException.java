/*
 * Runtime exception carrying a localizable message, with or without a cause, for class mismatches
 * in lite processes.
 */
package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;
import mellano.core.strings.LocalizableString;

public class ClassMismatchException extends CoreRuntimeException {

    private static final long serialVersionUID = 1L;

    public ClassMismatchException(LocalizableString messageString,
        Throwable cause) {
        super(messageString, cause);
    }

    public ClassMismatchException(LocalizableString messageString) {
        super(messageString);
    }

}
