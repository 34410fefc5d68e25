/* Stand-in for the platform library (mellano.epi.datamanager): the business objects of a join query, one array per row. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Persistent;

/**
 * The rows of a join query: per row, one business object per fetch info (null where the fetch
 * info's columns are all null). After the last row next() returns an array of nulls. The caller
 * closes it.
 */
public class JoinQueryCursor {

    private final DataStore.QueryRun run;
    private final QueryFetchInfo[] infos;
    private boolean closed = false;

    JoinQueryCursor(DataStore.QueryRun run, QueryFetchInfo[] infos) {
        this.run = run;
        this.infos = infos;
    }

    public Persistent[] next() throws DataMapException {
        try {
            return nextObjects();
        } catch (DataManagerException e) {
            if (e.getCause() instanceof DataMapException) {
                throw (DataMapException) e.getCause();
            }
            throw e;
        }
    }

    Persistent[] nextObjects() {
        Persistent[] result = new Persistent[infos.length];
        if (closed || !run.next()) {
            return result;
        }
        int index = 1;
        for (int i = 0; i < infos.length; i++) {
            DataMap map = infos[i].getDataMap();
            int num = infos[i].getIntermediateAtrs().length;
            if (!run.allNull(index, num)) {
                Object row = run.fill(map, infos[i].getIntermediateAtrs(), index);
                result[i] = PersistentSupport.materialize(map, row, infos[i].getIntermediateAtrs());
            }
            index += num;
        }
        return result;
    }

    public void close() {
        if (!closed) {
            closed = true;
            run.close();
        }
    }
}
