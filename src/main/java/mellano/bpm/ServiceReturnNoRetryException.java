package mellano.bpm;

import mellano.core.CoreNonRetriable;
import mellano.epi.error.LoggedRuntimeException;

/**
 * Thrown in case of a partially completed fatal error situation for before
 * commit, there is no need to retry in the future.
 */
public class ServiceReturnNoRetryException
        extends LoggedRuntimeException implements CoreNonRetriable {

    /**
     * Marked CoreNonRetriable, so the operation is not to be retried.
     */
    static final long serialVersionUID = 1L;
    private String code;
    private int action;

    /**
     * action and code are kept unchecked; code may be null.
     */
    ServiceReturnNoRetryException(String msg, int action, String code) {
        super(msg);
        this.action = action;
        this.code = code;
    }

    /**
    * Returns the action
    */
    int getAction() {
        return action;
    }

    /**
    * Returns the code
    */
    String getCode() {
        return code;
    }

}
