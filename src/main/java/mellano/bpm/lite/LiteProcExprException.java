/*
 * Unchecked exception that carries a caller-supplied localizable message together with the
 * throwable that caused it.
 */
package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;
import mellano.core.strings.LocalizableString;

public class LiteProcExprException extends CoreRuntimeException
{
    static final long serialVersionUID = 1L;

    public LiteProcExprException(LocalizableString errMsg, Throwable e)
    {
        super(errMsg, e);
    }
}
