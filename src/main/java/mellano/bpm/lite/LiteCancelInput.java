package mellano.bpm.lite;

/**
 * Input for cancelling a lite process instance: a code and a message telling why it is
 * cancelled, which are kept in the process history.
 */
public class LiteCancelInput extends LiteExecInput
{
    /**
     * Both start null and the setters take any value, so a cancel may carry no code or message.
     */
    private String code = null;
    private String message = null;

    /** The cancel code.
     * @return The code, or null if it was not set.
     */
    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    /** The cancel message.
     * @return The message, or null if it was not set.
     */
    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
