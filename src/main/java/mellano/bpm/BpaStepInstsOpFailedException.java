package mellano.bpm;

import java.util.List;

/**
 * The base exception class for an operation related to a business process applications having
 * one or more associated step instances.
 */
public abstract class BpaStepInstsOpFailedException extends BpmOpFailedException
{
    BpaStepInstsOpFailedException(String text, Exception e)
    {
        super(text, e);
    }
    static final long serialVersionUID = 9219866879829256238L;
    /**
     * stepInstIds is not stored here, so each subclass must keep its own list for getStepInstIds.
     */
    public BpaStepInstsOpFailedException (final String text, final Exception cause, final List stepInstIds)
    {       
        super(text, cause);
    }
    public abstract List getStepInstIds();
}
