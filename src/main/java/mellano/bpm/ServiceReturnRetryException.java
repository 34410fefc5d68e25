package mellano.bpm;

import mellano.core.CoreRetriable;
import mellano.epi.error.LoggedRuntimeException;

/**
 * Thrown in case of a partially completed\rollbacked error situation for 
 * before commit, there is a need to retry in the future.
 */
public class ServiceReturnRetryException
        extends LoggedRuntimeException implements CoreRetriable {

    /**
     * Stores action and code without checks for callers to read back.
     */
    static final long serialVersionUID = 1L;
    private String code;
    private int action;

    /**
     * Same shape as the no-retry variant but marked CoreRetriable.
     */
    ServiceReturnRetryException(String msg, int action, String code) {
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
