/* Stand-in for the platform library (mellano.epi.datamanager): the business objects of a one-map native query. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Persistent;

/**
 * The business objects of a native query over one map, one per row. The caller closes it.
 */
public class QueryCursor {

    private final JoinQueryCursor join;

    QueryCursor(DataStore.QueryRun run, QueryFetchInfo[] infos) {
        this.join = new JoinQueryCursor(run, infos);
    }

    /** The next object, or null after the last row. */
    public Persistent next() throws DataMapException {
        return join.next()[0];
    }

    Persistent nextObject() {
        return join.nextObjects()[0];
    }

    public void close() {
        join.close();
    }
}
