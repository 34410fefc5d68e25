/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): runs a registered query for many keys, in batches of IN-lists. */
package mellano.epi.datamanager.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a registered query for many keys: the query's prefix followed by
 * <code>where KEY in (?, ..)</code> (or, for key pairs, <code>where ((K1 = ? and K2 = ?) or ..)</code>),
 * at most {@link #batchSizeCN} keys per statement. A union query (UnionInfo) instead has each of
 * its parts completed with <code>and KEY in (?, ..)</code> and run on its own. The matching kinds
 * return the objects in the order of the keys (null where none was found).
 */
public class QueryByKeys {

    public static final int batchSizeCN = 100;

    /** A query on one key column. */
    public interface SingleKeyInfo {
        /** The key column, e.g. "s.objid". */
        String getQueryKey();

        /** The query up to where the key condition goes. */
        void appendQueryPrefix(StringBuffer buf);

        SqlDialect getDialect();

        /** Runs one batch's query and adds its objects to result. */
        void query(String query, Object[] bindAtrs, Object context, Collection result) throws Exception;
    }

    /** A query on one key column whose objects are matched back to the keys. */
    public interface MatchingSingleKeyInfo extends SingleKeyInfo {
        Object getKey(Object obj);

        Object[] makeArray(int len);
    }

    /** A query on two key columns whose objects are matched back to the key pairs. */
    public interface MatchingKeyPairInfo {
        String getFirstQueryKey();

        String getSecondQueryKey();

        Object getFirstKey(Object obj);

        Object getSecondKey(Object obj);

        void appendQueryPrefix(StringBuffer buf);

        SqlDialect getDialect();

        Object[] makeArray(int len);

        void query(String query, Object[] bindAtrs, Object context, Collection result) throws Exception;
    }

    /** A single-key query made of complete parts (each ending in its where clause). */
    public interface UnionInfo {
        String[] getQueryParts();
    }

    private static final List infos = new ArrayList();

    private QueryByKeys() {
    }

    /** Registers the query info; the handle to pass to the query methods. */
    public static synchronized int registerQuery(Object info) {
        infos.add(info);
        return infos.size() - 1;
    }

    private static synchronized Object getInfo(int handle) {
        return infos.get(handle);
    }

    /**
     * Runs the single-key query for the keys; adds the objects to result (which may be null when
     * the query keeps its results itself).
     */
    public static void queryByKeys(int handle, Object[] keys, Object context, Collection result) throws Exception {
        SingleKeyInfo info = (SingleKeyInfo) getInfo(handle);
        Collection out = result != null ? result : new ArrayList();
        for (int start = 0; start < keys.length; start += batchSizeCN) {
            int n = Math.min(batchSizeCN, keys.length - start);
            Object[] binds = new Object[n];
            System.arraycopy(keys, start, binds, 0, n);
            String in = inList(info.getQueryKey(), n);
            if (info instanceof UnionInfo) {
                String[] parts = ((UnionInfo) info).getQueryParts();
                for (int p = 0; p < parts.length; p++) {
                    info.query(parts[p] + " and " + in + " ", binds, context, out);
                }
            } else {
                StringBuffer sb = new StringBuffer();
                info.appendQueryPrefix(sb);
                sb.append(" where ").append(in).append(' ');
                info.query(sb.toString(), binds, context, out);
            }
        }
    }

    /**
     * Runs the matching single-key query; the objects in the order of the keys.
     */
    public static Object[] queryByKeys(int handle, Object[] keys, Object context) throws Exception {
        MatchingSingleKeyInfo info = (MatchingSingleKeyInfo) getInfo(handle);
        List found = new ArrayList();
        queryByKeys(handle, keys, context, found);
        Map byKey = new HashMap();
        for (int i = 0; i < found.size(); i++) {
            byKey.put(info.getKey(found.get(i)), found.get(i));
        }
        Object[] result = info.makeArray(keys.length);
        for (int i = 0; i < keys.length; i++) {
            result[i] = byKey.get(keys[i]);
        }
        return result;
    }

    /**
     * Runs the key-pair query; the objects in the order of the pairs.
     */
    public static Object[] queryByKeyPairs(int handle, Object[] firstKeys, Object[] secondKeys, Object context)
            throws Exception {
        MatchingKeyPairInfo info = (MatchingKeyPairInfo) getInfo(handle);
        List found = new ArrayList();
        for (int start = 0; start < firstKeys.length; start += batchSizeCN) {
            int n = Math.min(batchSizeCN, firstKeys.length - start);
            Object[] binds = new Object[2 * n];
            StringBuffer sb = new StringBuffer();
            info.appendQueryPrefix(sb);
            sb.append(" where (");
            for (int i = 0; i < n; i++) {
                sb.append(i == 0 ? "(" : " or (").append(info.getFirstQueryKey()).append(" = ? and ")
                        .append(info.getSecondQueryKey()).append(" = ?)");
                binds[2 * i] = firstKeys[start + i];
                binds[2 * i + 1] = secondKeys[start + i];
            }
            sb.append(") ");
            info.query(sb.toString(), binds, context, found);
        }
        Map byPair = new HashMap();
        for (int i = 0; i < found.size(); i++) {
            Object o = found.get(i);
            byPair.put(pair(info.getFirstKey(o), info.getSecondKey(o)), o);
        }
        Object[] result = info.makeArray(firstKeys.length);
        for (int i = 0; i < firstKeys.length; i++) {
            result[i] = byPair.get(pair(firstKeys[i], secondKeys[i]));
        }
        return result;
    }

    private static List pair(Object a, Object b) {
        List l = new ArrayList(2);
        l.add(a);
        l.add(b);
        return l;
    }

    private static String inList(String key, int n) {
        StringBuffer sb = new StringBuffer(key).append(" in (");
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(")").toString();
    }

    /**
     * Deletes the rows of the table with the given objids; the number deleted.
     */
    public static int deleteByObjids(JdbcConnector conn, String table, String[] objids) throws SQLException {
        int total = 0;
        Connection con = conn.getConnection();
        try {
            for (int start = 0; start < objids.length; start += batchSizeCN) {
                int n = Math.min(batchSizeCN, objids.length - start);
                Object[] binds = new Object[n];
                System.arraycopy(objids, start, binds, 0, n);
                PreparedStatement ps = con.prepareStatement("delete from " + table + " where " + inList("objid", n));
                try {
                    JdbcConnector.bind(ps, binds, 1);
                    total += ps.executeUpdate();
                } finally {
                    ps.close();
                }
            }
        } finally {
            con.close();
        }
        return total;
    }
}
