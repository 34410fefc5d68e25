/* Stand-in for the platform library (mellano.epi.error): unchecked; thrown when a caller breaks the contract of an operation. */
package mellano.epi.error;

/**
 * unchecked; thrown when a caller breaks the contract of an operation.
 */
public class ContractException extends RuntimeException implements Chainable {

    static final long serialVersionUID = 1L;

    public ContractException(String msg) {
        super(msg);
    }

    public ContractException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ContractException(Throwable cause) {
        super(cause);
    }
}
