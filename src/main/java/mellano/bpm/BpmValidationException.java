/*
 * Exception type that passes a message, and optionally an underlying cause, straight to
 * ContractException.
 */
package mellano.bpm;

import mellano.epi.error.ContractException;

/**
Thrown when BPM validation fails.
*/
public class BpmValidationException extends ContractException
{
    static final long serialVersionUID = 1L;

    public BpmValidationException(String msg)
    {
        super(msg);
    }

    public BpmValidationException(String msg, Throwable t)
    {
        super(msg, t);
    }
}
