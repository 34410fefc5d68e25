/*
 * Concrete operation-failure exception that may carry the id of the process instance element
 * involved.
 */
package mellano.bpm;

public class BpmOpFailedException extends BpaOpFailedException
{

    public BpmOpFailedException(final String text, final Throwable cause) {
        super(text, cause);
    }


    /**
     * Only this constructor sets procInstElemId; after the two-argument one, getProcInstElemId
     * returns null.
     */
    public BpmOpFailedException(String text, Throwable cause, final String procInstElemId)
    {
        super (text,cause);

        this.procInstElemId = procInstElemId;
    }    

    public String getProcInstElemId()
    {
        return this.procInstElemId;
    }

    static final long serialVersionUID = 1824079735863607505L;
    private String procInstElemId;
}
