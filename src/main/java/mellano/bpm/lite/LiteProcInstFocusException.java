package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;

/**
 * Thrown when an object's focus is not of the expected focus type.
 */
public class LiteProcInstFocusException extends CoreRuntimeException
{
    static final long serialVersionUID = 1L;

    public LiteProcInstFocusException(String expectedFocus, String receivedFocus)
    {
        super(LStr.make("expInvalidFocus",expectedFocus,receivedFocus));
    }
}
