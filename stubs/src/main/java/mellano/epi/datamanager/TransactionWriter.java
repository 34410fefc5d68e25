/* Stand-in for the platform library (mellano.epi.datamanager): writes a committing transaction's objects. */
package mellano.epi.datamanager;

import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.reflect.Attribute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes a transaction, all on the transaction's connection: checks the cardinality constraints
 * of stored objects (locking their rows), inserts the new objects, checks the constraints of the
 * new ones, runs the conditional updates, updates the changed columns of the changed objects,
 * deletes the removed ones, runs the post-write callbacks on the written rows and reads the
 * read-at-update attributes back.
 */
final class TransactionWriter {

    private TransactionWriter() {
    }

    static void write(Transaction txn) throws SQLException {
        List created = stored(txn.getCreated(), true);
        List updated = stored(txn.getUpdated(), false);
        List removed = stored(txn.getRemoved(), false);

        Map excluded = new IdentityHashMap();
        List readBacks = new ArrayList();
        for (int i = 0; i < txn.getReadAtUpdates().size(); i++) {
            Object[] r = (Object[]) txn.getReadAtUpdates().get(i);
            exclude(excluded, r[0], (Attribute) r[1]);
            readBacks.add(r);
        }
        for (int i = 0; i < txn.getCondSets().size(); i++) {
            Object[] c = (Object[]) txn.getCondSets().get(i);
            exclude(excluded, c[0], (Attribute) c[1]);
            readBacks.add(new Object[] { c[0], c[1] });
        }

        List constraints = txn.getConstraints();
        for (int i = 0; i < constraints.size(); i++) {
            Object[] c = (Object[]) constraints.get(i);
            if (!PersistentSupport.state(c[0]).isNew) {
                checkConstraint(c, true);
            }
        }
        for (int i = 0; i < created.size(); i++) {
            insert(created.get(i));
        }
        for (int i = 0; i < constraints.size(); i++) {
            Object[] c = (Object[]) constraints.get(i);
            if (PersistentSupport.state(c[0]).isNew) {
                checkConstraint(c, false);
            }
        }
        for (int i = 0; i < txn.getCondSets().size(); i++) {
            condSet((Object[]) txn.getCondSets().get(i));
        }
        for (int i = 0; i < updated.size(); i++) {
            Object o = updated.get(i);
            update(txn, o, (Set) excluded.get(o));
        }
        for (int i = 0; i < removed.size(); i++) {
            delete(txn, removed.get(i));
        }
        for (int i = 0; i < txn.getPostWriteCallbacks().size(); i++) {
            postWrite((Object[]) txn.getPostWriteCallbacks().get(i));
        }
        for (int i = 0; i < readBacks.size(); i++) {
            Object[] r = (Object[]) readBacks.get(i);
            if (!PersistentSupport.state(r[0]).isRemoved) {
                PersistentSupport.readBack(r[0], (Attribute) r[1]);
            }
        }
    }

    /** After the connection committed: new objects are stored ones, changes are written. */
    static void afterCommit(Transaction txn) {
        List created = stored(txn.getCreated(), true);
        for (int i = 0; i < created.size(); i++) {
            PersistentState st = PersistentSupport.state(created.get(i));
            st.isNew = false;
            st.modified.clear();
            st.determined.addAll(Arrays.asList(Attribute.getAttributes(st.info.bizClass)));
        }
        List updated = stored(txn.getUpdated(), false);
        for (int i = 0; i < updated.size(); i++) {
            PersistentSupport.state(updated.get(i)).modified.clear();
        }
        List removed = stored(txn.getRemoved(), false);
        for (int i = 0; i < removed.size(); i++) {
            Object o = removed.get(i);
            PersistentSupport.removeCached(PersistentSupport.state(o).map, PersistentSupport.keyOf(o));
        }
    }

    /** The objects of the list that are written: generated, stored by a map, not transient. */
    private static List stored(List objs, boolean isNew) {
        List r = new ArrayList();
        for (int i = 0; i < objs.size(); i++) {
            Object o = objs.get(i);
            PersistentState st = PersistentSupport.state(o);
            if (st != null && st.map != null && !st.isTransient && !st.isTemporary && st.isNew == isNew) {
                r.add(o);
            }
        }
        return r;
    }

    private static void exclude(Map excluded, Object obj, Attribute atr) {
        Set s = (Set) excluded.get(obj);
        if (s == null) {
            s = new HashSet();
            excluded.put(obj, s);
        }
        s.add(atr);
    }

    private static JdbcConnector connector(DataMap map) {
        return map.getDataStore().getJdbcConnector();
    }

    private static void insert(Object obj) {
        PersistentState st = PersistentSupport.state(obj);
        DataMap map = st.map;
        try {
            Object row = map.newIntermediate();
            Set atrs = new LinkedHashSet();
            ValueMap[] vms = map.getValueMaps();
            for (int i = 0; i < vms.length; i++) {
                if (vms[i].mapsToIntermediate()) {
                    map.mapOne(vms[i], obj, row, Direction.bizToIntermediateCN);
                    atrs.add(vms[i].getIntermediateAtrs()[0]);
                }
            }
            connector(map).insertObject((Intermediate) row, (Attribute[]) atrs.toArray(Attribute.emptyAttributeArrayCN));
        } catch (DataStoreException e) {
            throw new DataManagerException("Insert of " + describe(obj) + " failed: " + e.getMessage(), e);
        }
    }

    private static void update(Transaction txn, Object obj, Set excludedAtrs) {
        PersistentState st = PersistentSupport.state(obj);
        if (st.isRemoved) {
            return;
        }
        Set changed = new HashSet(st.modified);
        if (excludedAtrs != null) {
            changed.removeAll(excludedAtrs);
        }
        if (changed.isEmpty()) {
            return;
        }
        DataMap map = st.map;
        ValueMap key = map.getKeyMap();
        try {
            Object row = map.getOrCreate((mellano.epi.reflect.Persistent) obj);
            Set atrs = new LinkedHashSet();
            ValueMap[] vms = map.getValueMaps();
            for (int i = 0; i < vms.length; i++) {
                ValueMap vm = vms[i];
                if (vm == key || !vm.mapsToIntermediate() || !touches(vm, changed)) {
                    continue;
                }
                map.mapOne(vm, obj, row, Direction.bizToIntermediateCN);
                atrs.add(vm.getIntermediateAtrs()[0]);
            }
            if (atrs.isEmpty()) {
                return;
            }
            int n = connector(map).updateAttributes((Intermediate) row,
                    (Attribute[]) atrs.toArray(Attribute.emptyAttributeArrayCN), key.getIntermediateAtrs());
            if (n != 1 && !txn.isIgnoringSanityChecks(obj)) {
                throw new DataManagerException("Update of " + describe(obj) + " found " + n + " rows");
            }
        } catch (DataStoreException e) {
            throw new DataManagerException("Update of " + describe(obj) + " failed: " + e.getMessage(), e);
        }
    }

    /** Whether the entry writes one of the changed attributes (an entry of "@" names only: always). */
    private static boolean touches(ValueMap vm, Set changed) {
        Attribute[] b = vm.getBizAtrs();
        if (b.length == 0) {
            return true;
        }
        for (int i = 0; i < b.length; i++) {
            if (changed.contains(b[i])) {
                return true;
            }
        }
        return false;
    }

    private static void delete(Transaction txn, Object obj) {
        PersistentState st = PersistentSupport.state(obj);
        DataMap map = st.map;
        try {
            Object row = map.getOrCreate((mellano.epi.reflect.Persistent) obj);
            int n = connector(map).deleteObject((Intermediate) row, map.getKeyMap().getIntermediateAtrs());
            if (n != 1 && !txn.isIgnoringSanityChecks(obj)) {
                throw new DataManagerException("Delete of " + describe(obj) + " found " + n + " rows");
            }
        } catch (DataStoreException e) {
            throw new DataManagerException("Delete of " + describe(obj) + " failed: " + e.getMessage(), e);
        }
    }

    private static void checkConstraint(Object[] c, boolean lock) throws SQLException {
        Object obj = c[0];
        ConstraintType type = (ConstraintType) c[1];
        String where = (String) c[2];
        DataMap map = c[3] != null ? (DataMap) c[3] : PersistentSupport.state(obj).map;
        Object[] binds = (Object[]) c[5];
        String keyCol = DataStore.keyColumn(map);
        String sql = "SELECT " + keyCol + " FROM " + DataStore.tableName(map) + " WHERE (" + where + ") AND "
                + keyCol + " = ?" + (lock ? " FOR UPDATE" : "");
        int count = 0;
        Connection con = connector(map).getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement(sql);
            int n = binds == null ? 0 : binds.length;
            JdbcConnector.bind(ps, binds, 1);
            ps.setObject(n + 1, PersistentSupport.keyOf(obj));
            rs = ps.executeQuery();
            while (rs.next()) {
                count++;
            }
        } finally {
            JdbcConnector.closeQuietly(con, ps, rs);
        }
        boolean ok = type == ConstraintType.assertOneRowCN ? count == 1 : count == 0;
        if (!ok) {
            throw new CardinalityConstraintException("Cardinality constraint " + type + " (" + where + ") failed on "
                    + describe(obj) + ": " + c[4], obj, c[4]);
        }
    }

    private static void condSet(Object[] c) throws SQLException {
        Object obj = c[0];
        DataMap map = PersistentSupport.state(obj).map;
        String keyCol = DataStore.keyColumn(map);
        Object[] binds = (Object[]) c[4];
        String sql = "UPDATE " + DataStore.tableName(map) + " SET " + c[2] + " WHERE (" + c[3] + ") AND " + keyCol
                + " = ?";
        Connection con = connector(map).getConnection();
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement(sql);
            int n = binds == null ? 0 : binds.length;
            JdbcConnector.bind(ps, binds, 1);
            ps.setObject(n + 1, PersistentSupport.keyOf(obj));
            ps.executeUpdate();
        } finally {
            JdbcConnector.closeQuietly(con, ps, null);
        }
    }

    private static void postWrite(Object[] p) throws SQLException {
        String table = (String) p[0];
        String keyCol = (String) p[1];
        PostWriteCallback cb = (PostWriteCallback) p[2];
        Object obj = cb.getPersistent();
        DataMap map = PersistentSupport.state(obj).map;
        Connection con = connector(map).getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement("SELECT * FROM " + table + " WHERE " + keyCol + " = ? FOR UPDATE",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            ps.setObject(1, PersistentSupport.keyOf(obj));
            rs = ps.executeQuery();
            if (rs.next() && cb.postWrite(rs)) {
                rs.updateRow();
            }
        } finally {
            JdbcConnector.closeQuietly(con, ps, rs);
        }
    }

    private static String describe(Object obj) {
        return PersistentSupport.getBizClass(obj.getClass()).getName() + " " + PersistentSupport.keyOf(obj);
    }
}
