/* Stand-in for the platform library (mellano.epi.datamanager): checked; a query through a data store failed. */
package mellano.epi.datamanager;

/**
 * checked; a query through a data store failed.
 */
public class DataStoreException extends mellano.epi.error.ApplicationException {

    static final long serialVersionUID = 1L;

    public DataStoreException(String msg) {
        super(msg);
    }

    public DataStoreException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DataStoreException(Throwable cause) {
        super(cause);
    }
}
