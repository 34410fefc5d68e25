/* Stand-in for the platform library (mellano.epi.datamanager): checked; a connector could not run a statement. */
package mellano.epi.datamanager;

/**
 * checked; a connector could not run a statement.
 */
public class ConnectorException extends DataStoreException {

    static final long serialVersionUID = 1L;

    public ConnectorException(String msg) {
        super(msg);
    }

    public ConnectorException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ConnectorException(Throwable cause) {
        super(cause);
    }
}
