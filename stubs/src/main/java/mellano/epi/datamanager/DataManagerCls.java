/* Stand-in for the platform library (mellano.epi.datamanager): the data manager over the data maps and their stores. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Attribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data manager: objects are implemented by {@link PersistentSupport}, stored through the data
 * map of their class and cached per session.
 */
public class DataManagerCls implements DataManager {

    public DataManagerCls() {
    }

    public Object create(Class cls, String id) throws DataManagerException {
        return PersistentSupport.create(cls, id);
    }

    public Object createTemporary(Class cls) throws DataManagerException {
        return PersistentSupport.createTemporary(cls);
    }

    public Object findByPrimaryKey(Class cls, String id) throws DataManagerException {
        if (id == null) {
            return null;
        }
        Object o = PersistentSupport.findCached(DataMap.requireStoringMap(cls), id);
        return cls.isInstance(o) && !PersistentSupport.state(o).isRemoved ? o : null;
    }

    public Object queryByPrimaryKey(Class cls, String id) throws DataManagerException {
        Object o = DataMap.findOrLoad(cls, id);
        return o != null && PersistentSupport.state(o).isRemoved ? null : o;
    }

    public int queryByExample(Object example, List result) throws DataManagerException {
        PersistentState st = PersistentSupport.state(example);
        DataMap map = st == null ? null : st.map;
        if (map == null) {
            throw new DataManagerException("No data map stores " + example.getClass().getName());
        }
        try {
            Object row = map.newIntermediate();
            List where = new ArrayList();
            List binds = new ArrayList();
            ValueMap[] vms = map.getValueMaps();
            for (int i = 0; i < vms.length; i++) {
                ValueMap vm = vms[i];
                Attribute[] b = vm.getBizAtrs();
                if (!vm.mapsToIntermediate() || b.length == 0 || !allSet(st, b)) {
                    continue;
                }
                map.mapOne(vm, example, row, Direction.bizToIntermediateCN);
                Attribute ia = vm.getIntermediateAtrs()[0];
                Object v = ia.getAccessor().get(row);
                where.add(DataStore.rowPrototype(map).getColumnName(ia) + (v == null ? " is null" : " = ?"));
                if (v != null) {
                    binds.add(v);
                }
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < where.size(); i++) {
                sb.append(i == 0 ? "where " : " and ").append(where.get(i));
            }
            Attribute[] atrs = DataStore.readAtrs(map);
            int before = result.size();
            map.getDataStore().nativeQueryIntAtrs(map, atrs, DataStore.selectSql(map, atrs, sb.toString()),
                    binds.toArray(), result);
            return result.size() - before;
        } catch (DataMapException e) {
            throw new DataManagerException(e.getMessage(), e);
        }
    }

    private static boolean allSet(PersistentState st, Attribute[] atrs) {
        for (int i = 0; i < atrs.length; i++) {
            if (!st.modified.contains(atrs[i])) {
                return false;
            }
        }
        return true;
    }

    public boolean getAutoUpdateCrmTransactions() {
        return false;
    }

    /**
     * The transaction-log analysis of the settings' key: a type name, or a boolean (true:
     * enabled); disabled when absent.
     */
    public static TransactionLogAnalysisType getTxnLogAnlyTypeValFromConfig(Map settings, String key) {
        Object v = settings == null ? null : settings.get(key);
        if (v instanceof TransactionLogAnalysisType) {
            return (TransactionLogAnalysisType) v;
        }
        if (v != null) {
            String s = v.toString().trim();
            TransactionLogAnalysisType t = TransactionLogAnalysisType.valueOf(s);
            if (t != null) {
                return t;
            }
            if (Boolean.valueOf(s).booleanValue()) {
                return TransactionLogAnalysisType.enableTransactionLogAnalysisCN;
            }
        }
        return TransactionLogAnalysisType.disableTransactionLogAnalysisCN;
    }

    /** The table that stores objects of the class. */
    public static String getTableNameForClass(Class cls) {
        return DataStore.tableName(DataMap.requireStoringMap(cls));
    }
}
