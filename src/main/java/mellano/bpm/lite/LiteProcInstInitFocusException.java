package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;

/**
 * Thrown when a LiteProcInst has no valid initial focus.
 */
public class LiteProcInstInitFocusException extends CoreRuntimeException
{
    static final long serialVersionUID = 1L;

    public LiteProcInstInitFocusException(Throwable cause)
    {
        super(LStr.make("expInvalidInitFocus"), cause);
    }
    public LiteProcInstInitFocusException()
    {
	    super(LStr.make("expInvalidInitFocus"));
    }
}
