/* Stand-in for the platform library (mellano.epi.datamanager): a named store of rows and the queries that load business objects from it. */
package mellano.epi.datamanager;

import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.datamanager.jdbc.JdbcIntermediate;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.Persistent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named store with its connector. Its native queries take SQL whose select list is the given
 * row attributes' columns, in order; each row becomes (or finds, if this session already holds
 * it) a business object of the map.
 * <p>
 * The store named {@link #defaultStoreNameCN} is the database of the settings file
 * <code>apm-db.properties</code> (see {@link JdbcConnector#getDefault()}); other stores can be
 * registered with {@link #register(DataStore)}.
 */
public class DataStore {

    public static final String defaultStoreNameCN = "apm";

    private static final Map stores = new HashMap();

    private final String name;
    private final Connector connector;

    public DataStore(String name, Connector connector) {
        this.name = name;
        this.connector = connector;
    }

    public static synchronized void register(DataStore store) {
        stores.put(store.getName(), store);
    }

    /** The named store; the default store is created on first use. */
    public static synchronized DataStore find(String name) {
        DataStore ds = (DataStore) stores.get(name);
        if (ds == null && defaultStoreNameCN.equals(name)) {
            ds = new DataStore(name, JdbcConnector.getDefault());
            stores.put(name, ds);
        }
        return ds;
    }

    static DataStore require(String name) {
        DataStore ds = find(name);
        if (ds == null) {
            throw new DataManagerException("No data store " + name);
        }
        return ds;
    }

    public String getName() {
        return name;
    }

    public Connector getConnector() {
        return connector;
    }

    JdbcConnector getJdbcConnector() {
        if (!(connector instanceof JdbcConnector)) {
            throw new DataManagerException("Data store " + name + " has no JDBC connector");
        }
        return (JdbcConnector) connector;
    }

    /**
     * Runs sql and adds the business object of each row to result (not those removed in the
     * current transaction).
     */
    public void nativeQueryIntAtrs(DataMap map, Attribute[] intAtrs, String sql, Object[] binds,
            Collection result) throws DataManagerException {
        QueryCursor c = nativeQueryIntAtrs(map, intAtrs, sql, binds);
        try {
            Persistent p;
            while ((p = c.nextObject()) != null) {
                if (!PersistentSupport.state(p).isRemoved) {
                    result.add(p);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Runs sql; the cursor yields the business object of each row.
     */
    public QueryCursor nativeQueryIntAtrs(DataMap map, Attribute[] intAtrs, String sql, Object[] binds)
            throws DataManagerException {
        return new QueryCursor(new QueryRun(this, sql, binds, 0),
                new QueryFetchInfo[] { new QueryFetchInfo(map, intAtrs) });
    }

    /**
     * Runs a join query: each fetch info takes the next columns of the select list, and the
     * cursor yields one business object per fetch info and row.
     */
    public JoinQueryCursor nativeQueryIntAtrs(QueryFetchInfo[] fetchInfos, String sql, Object[] binds,
            int fetchSize) throws DataStoreException {
        try {
            return new JoinQueryCursor(new QueryRun(this, sql, binds, fetchSize), fetchInfos);
        } catch (DataManagerException e) {
            throw new DataStoreException(e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ loading for the data manager

    /**
     * Loads the object of the map with the given key; null if there is no row.
     */
    Persistent loadByKey(DataMap map, String key) {
        Attribute[] atrs = readAtrs(map);
        List result = new ArrayList(1);
        nativeQueryIntAtrs(map, atrs, selectSql(map, atrs, "where " + keyColumn(map) + " = ?"),
                new Object[] { key }, result);
        return result.isEmpty() ? null : (Persistent) result.get(0);
    }

    /**
     * Reads the row of the given key into a new row object (the columns the map reads); null if
     * there is no row.
     */
    Object readRow(DataMap map, String key) {
        Attribute[] atrs = readAtrs(map);
        QueryRun run = new QueryRun(this, selectSql(map, atrs, "where " + keyColumn(map) + " = ?"),
                new Object[] { key }, 0);
        try {
            if (!run.next()) {
                return null;
            }
            return run.fill(map, atrs, 1);
        } finally {
            run.close();
        }
    }

    /** The columns the map reads: those of its row-to-business maps and its class filter. */
    static Attribute[] readAtrs(DataMap map) {
        Attribute[] all = Attribute.getAttributes(map.getIntermediateClass());
        return map.mapsAttributes(all, Side.intermediateCN, Direction.intermediateToBizCN);
    }

    static String selectSql(DataMap map, Attribute[] atrs, String rest) {
        JdbcIntermediate row = rowPrototype(map);
        StringBuffer sb = new StringBuffer("select ");
        for (int i = 0; i < atrs.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(row.getColumnName(atrs[i]));
        }
        sb.append(" from ").append(row.getTableName()).append(' ').append(rest);
        return sb.toString();
    }

    static JdbcIntermediate rowPrototype(DataMap map) {
        try {
            return (JdbcIntermediate) map.newIntermediate();
        } catch (DataMapException e) {
            throw new DataManagerException(e.getMessage(), e);
        } catch (ClassCastException e) {
            throw new DataManagerException(map.getIntermediateClass().getName() + " is no JdbcIntermediate", e);
        }
    }

    static String tableName(DataMap map) {
        return map.getTableName();
    }

    static String keyColumn(DataMap map) {
        ValueMap km = map.getKeyMap();
        if (km == null) {
            throw new DataManagerException("Data map " + map.getName() + " has no key");
        }
        return rowPrototype(map).getColumnName(km.getIntermediateAtrs()[0]);
    }

    /**
     * One running query: its connection, statement and result set.
     */
    static final class QueryRun {
        private final JdbcConnector conn;
        private Connection con;
        private PreparedStatement ps;
        private ResultSet rs;

        QueryRun(DataStore store, String sql, Object[] binds, int fetchSize) {
            this.conn = store.getJdbcConnector();
            try {
                con = conn.getConnection();
                ps = con.prepareStatement(sql);
                if (fetchSize > 0) {
                    ps.setFetchSize(fetchSize);
                }
                JdbcConnector.bind(ps, binds, 1);
                rs = ps.executeQuery();
            } catch (SQLException e) {
                close();
                throw new DataManagerException("Query failed: " + e.getMessage() + "\n" + sql, e);
            }
        }

        boolean next() {
            try {
                return rs != null && rs.next();
            } catch (SQLException e) {
                throw new DataManagerException("Fetch failed: " + e.getMessage(), e);
            }
        }

        /** A new row object of the map filled from the columns starting at index. */
        Object fill(DataMap map, Attribute[] atrs, int index) {
            try {
                JdbcIntermediate row = (JdbcIntermediate) map.newIntermediate();
                for (int i = 0; i < atrs.length; i++) {
                    row.setAttribute(rs, index + i, atrs[i]);
                }
                row.setLoadTime(System.currentTimeMillis());
                return row;
            } catch (SQLException e) {
                throw new DataManagerException("Row read failed: " + e.getMessage(), e);
            } catch (DataMapException e) {
                throw new DataManagerException(e.getMessage(), e);
            }
        }

        /** Whether all the columns of one fetch info are null (an outer join found nothing). */
        boolean allNull(int index, int num) {
            try {
                for (int i = 0; i < num; i++) {
                    if (rs.getObject(index + i) != null) {
                        return false;
                    }
                }
                return true;
            } catch (SQLException e) {
                throw new DataManagerException("Row read failed: " + e.getMessage(), e);
            }
        }

        void close() {
            JdbcConnector.closeQuietly(con, ps, rs);
            con = null;
            ps = null;
            rs = null;
        }
    }
}
