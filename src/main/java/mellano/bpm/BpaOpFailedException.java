/*
 * Abstract base exception for business process operations, holding a message and cause and reading
 * the element id back from its BpmOpFailedException subclass.
 */
package mellano.bpm;

import mellano.epi.error.ApplicationException;

/**
 * The base exception class for an operation related to a business process applications.
 */
public abstract class BpaOpFailedException extends ApplicationException{

    public BpaOpFailedException(String text, Throwable cause) {
        super(text,cause);
    }


    static final long serialVersionUID = -8501857760746354094L;

    public BpaOpFailedException(final String text, final Exception cause, final String procInstElemId)
    {
        super(text, cause);
    }    

    /**
     * Checks BPA compatibility first, then casts this object to BpmOpFailedException, so it only
     * returns a value for that subclass.
     */
    public String getCaseElemId(){
        ConfigCls.requireBpaCompatibility();
        BpmOpFailedException me = (BpmOpFailedException)this;
        return me.getProcInstElemId();
    }


}
