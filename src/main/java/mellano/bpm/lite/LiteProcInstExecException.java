/*
 * Unchecked exception built with the localizable message key expNullExecOutputBeforeEnd, either
 * alone or together with a wrapped cause.
 */
package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;

public class LiteProcInstExecException extends CoreRuntimeException
{
    static final long serialVersionUID = 1L;

    public LiteProcInstExecException(Throwable cause)
    {
        super(LStr.make("expNullExecOutputBeforeEnd"), cause);
    }

    public LiteProcInstExecException()
    {
	    super(LStr.make("expNullExecOutputBeforeEnd"));
    }
}
