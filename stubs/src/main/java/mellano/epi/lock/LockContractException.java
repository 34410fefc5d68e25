/* Stand-in for the platform library (mellano.epi.lock): a lock was released by a session that does not hold it. */
package mellano.epi.lock;

import mellano.epi.error.EpiRuntimeException;

public class LockContractException extends EpiRuntimeException {

    static final long serialVersionUID = 1L;

    public LockContractException(String msg) {
        super(msg);
    }
}
