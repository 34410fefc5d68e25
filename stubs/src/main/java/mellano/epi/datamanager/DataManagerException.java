/* Stand-in for the platform library (mellano.epi.datamanager): unchecked; a data manager operation (create, load, query, write) failed. */
package mellano.epi.datamanager;

/**
 * unchecked; a data manager operation (create, load, query, write) failed.
 */
public class DataManagerException extends mellano.epi.error.EpiRuntimeException {

    static final long serialVersionUID = 1L;

    public DataManagerException(String msg) {
        super(msg);
    }

    public DataManagerException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DataManagerException(Throwable cause) {
        super(cause);
    }
}
