package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;

/**
 * Thrown when an exception occurs when setting or getting a variable
 */
public class LiteProcInstVariableException extends CoreRuntimeException
{
    static final long serialVersionUID = 1L;

    /**
     * Create a new <code>LiteProcInstVariableException</code> with the specified
     * variable name and the specified cause.
     *
     * @param varName the name of the variable in question.
     * @param msgKey the key of the message.
     * @param cause the cause of the problem.
     */
    public LiteProcInstVariableException(String varName,
            String msgKey, Throwable cause)
    {
        // msgKey must take the variable name and the cause message as its two arguments; cause
        // must not be null.
        super(LStr.make(msgKey, varName, 
            cause.getLocalizedMessage()), cause);
    }

    /**
     * Create a new <code>LiteProcInstVariableException</code> with the specified
     * variable name.
     *
     * @param varName the name of the variable in question.
     * @param msgKey the key of the message.
     */
    public LiteProcInstVariableException(String varName, String msgKey)
    {
        super(LStr.make(msgKey,varName));
    }
}
