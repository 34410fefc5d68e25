/* Stand-in for the platform library (mellano.epi.datamanager): checked; a transaction could not be begun or bound. */
package mellano.epi.datamanager;

/**
 * checked; a transaction could not be begun or bound.
 */
public class TransactionException extends mellano.epi.error.ApplicationException {

    static final long serialVersionUID = 1L;

    public TransactionException(String msg) {
        super(msg);
    }

    public TransactionException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public TransactionException(Throwable cause) {
        super(cause);
    }
}
