/*
 * Unchecked exception whose message is always the localizable key expLiteProcInstCreation; one
 * constructor also records the underlying cause.
 */
package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;

public class LiteProcInstCreationException extends CoreRuntimeException
{
    static final long serialVersionUID = 1L;

    public LiteProcInstCreationException(Throwable cause)
    {
        super(LStr.make("expLiteProcInstCreation"), cause);
    }
    public LiteProcInstCreationException()
    {
	    super(LStr.make("expLiteProcInstCreation"));
    }
}
