/* Stand-in for the platform library (mellano.epi.datamanager): rows of a connector query, one row object at a time. */
package mellano.epi.datamanager;

/**
 * The rows of a connector query as row objects. The caller closes it.
 */
public interface Cursor {

    /** The next row, or null after the last. */
    Intermediate next() throws ConnectorException;

    /** All remaining rows. */
    Intermediate[] nextAll() throws ConnectorException;

    void close() throws ConnectorException;
}
