/* Stand-in for the platform library (mellano.epi.datamanager): checked; a value could not be mapped between a business object and its row object. */
package mellano.epi.datamanager;

/**
 * checked; a value could not be mapped between a business object and its row object.
 */
public class DataMapException extends DataStoreException {

    static final long serialVersionUID = 1L;

    public DataMapException(String msg) {
        super(msg);
    }

    public DataMapException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DataMapException(Throwable cause) {
        super(cause);
    }
}
