/* Stand-in for the platform library (mellano.epi.datamanager): ties a business class to its row class, attribute by attribute. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.Persistent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A data map: a business class, a row (intermediate) class, the data store the rows live in and
 * the {@link ValueMap}s between their attributes. Maps are read from the data files named by the
 * classpath resources <code>epi-datamaps.xml</code> (see {@link DataMapReader}).
 * <p>
 * Besides its value maps a map may have: a class filter (a method that picks the business class
 * of a row from some of its columns), a key map (the business primary key and its column), list
 * entries (a business list attribute filled by a query on another map by a column of its rows),
 * default values and required attributes.
 */
public class DataMap {

    private static final List allMaps = new ArrayList();
    private static final Map mapsByName = new HashMap();
    private static boolean loaded = false;
    /** Business class to the map that stores it (or noMap). */
    private static final Map storingMaps = new java.util.concurrent.ConcurrentHashMap();
    private static final Object noMap = new Object();

    private final String name;
    private final Class bizClass;
    private final Class intermediateClass;
    private final String storeName;
    private ValueMap[] valueMaps = new ValueMap[0];
    private ValueMap keyMap;
    private Method classFilter;
    private Attribute[] classFilterAtrs = Attribute.emptyAttributeArrayCN;
    private ListEntry[] listEntries = new ListEntry[0];
    private final Map bizDefaults = new HashMap();
    private final Map intermediateDefaults = new HashMap();
    private final List requiredBiz = new ArrayList();
    private final List requiredIntermediate = new ArrayList();
    private Set bizAtrSet;
    private Set intermediateAtrSet;
    private String tableName;

    DataMap(String name, Class bizClass, Class intermediateClass, String storeName) {
        this.name = name;
        this.bizClass = bizClass;
        this.intermediateClass = intermediateClass;
        this.storeName = storeName;
    }

    // ------------------------------------------------------------------ registry

    static synchronized void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            DataMapReader.readAll();
        }
    }

    static synchronized void register(DataMap map) {
        if (mapsByName.containsKey(map.getName())) {
            throw new DataManagerException("Data map defined twice: " + map.getName());
        }
        mapsByName.put(map.getName(), map);
        allMaps.add(map);
    }

    /** All registered maps. */
    static synchronized List getAllMaps() {
        ensureLoaded();
        return new ArrayList(allMaps);
    }

    /** The map of the given name, or null. */
    public static DataMap find(String name) {
        ensureLoaded();
        synchronized (DataMap.class) {
            return (DataMap) mapsByName.get(name);
        }
    }

    /**
     * The maps whose class on the given side is cls or a superclass of it and which map the given
     * attribute(s) on that side (all maps of the class if atrs is null). The most specific maps
     * come first.
     */
    public static Collection getDataMaps(Class cls, Attribute atr, Side side) {
        return getDataMaps(cls, atr == null ? null : new Attribute[] { atr }, side);
    }

    public static Collection getDataMaps(Class cls, Attribute[] atrs, Side side) {
        List result = new ArrayList();
        List maps = getAllMaps();
        for (int i = 0; i < maps.size(); i++) {
            DataMap m = (DataMap) maps.get(i);
            Class mc = m.getClass(side);
            if (!mc.isAssignableFrom(cls)) {
                continue;
            }
            boolean all = true;
            for (int a = 0; atrs != null && a < atrs.length; a++) {
                if (!m.mapsAttribute(atrs[a], side)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                result.add(m);
            }
        }
        final Side s = side;
        Collections.sort(result, new Comparator() {
            public int compare(Object o1, Object o2) {
                return depth(((DataMap) o2).getClass(s)) - depth(((DataMap) o1).getClass(s));
            }
        });
        return result;
    }

    private static int depth(Class c) {
        int d = 0;
        for (; c != null; c = c.getSuperclass()) {
            d++;
        }
        return d;
    }

    /**
     * The map that stores objects of cls: the most specific map whose business class is cls or a
     * superclass of it and which has a key map. Null if there is none.
     */
    static DataMap findStoringMap(Class cls) {
        Class biz = PersistentSupport.getBizClass(cls);
        Object m = storingMaps.get(biz);
        if (m == null) {
            m = noMap;
            Collection maps = getDataMaps(biz, (Attribute[]) null, Side.bizCN);
            for (java.util.Iterator it = maps.iterator(); it.hasNext();) {
                DataMap dm = (DataMap) it.next();
                if (dm.keyMap != null) {
                    m = dm;
                    break;
                }
            }
            storingMaps.put(biz, m);
        }
        return m == noMap ? null : (DataMap) m;
    }

    static DataMap requireStoringMap(Class cls) {
        DataMap m = findStoringMap(cls);
        if (m == null) {
            throw new DataManagerException("No data map stores " + cls.getName());
        }
        return m;
    }

    /**
     * The object of class cls (or a subclass) with the given key: the one this session already
     * holds, else the one loaded from its row; null if there is no such row.
     */
    public static Object findOrLoad(Class cls, String id) {
        if (id == null) {
            return null;
        }
        DataMap m = requireStoringMap(cls);
        Object obj = PersistentSupport.findCached(m, id);
        if (obj == null) {
            obj = m.getDataStore().loadByKey(m, id);
        }
        if (obj != null && !cls.isInstance(obj)) {
            throw new DataManagerException("Object " + id + " is a " + PersistentSupport.getBizClass(obj.getClass())
                    .getName() + ", not a " + cls.getName());
        }
        return obj;
    }

    // ------------------------------------------------------------------ building (by DataMapReader)

    void setValueMaps(ValueMap[] vms) {
        this.valueMaps = vms;
        for (int i = 0; i < vms.length; i++) {
            if (vms[i].isKey()) {
                keyMap = vms[i];
            }
        }
    }

    void setClassFilter(Method m, Attribute[] atrs) {
        this.classFilter = m;
        this.classFilterAtrs = atrs;
    }

    void setListEntries(ListEntry[] entries) {
        this.listEntries = entries;
    }

    void addDefault(Side side, Attribute atr, Object value) {
        (side == Side.bizCN ? bizDefaults : intermediateDefaults).put(atr, value);
    }

    void addRequired(Side side, Attribute atr) {
        (side == Side.bizCN ? requiredBiz : requiredIntermediate).add(atr);
    }

    // ------------------------------------------------------------------ description

    public String getName() {
        return name;
    }

    public Class getBizClass() {
        return bizClass;
    }

    public Class getIntermediateClass() {
        return intermediateClass;
    }

    public Class getClass(Side side) {
        return side == Side.bizCN ? bizClass : intermediateClass;
    }

    public DataStore getDataStore() {
        return DataStore.require(storeName);
    }

    ValueMap[] getValueMaps() {
        return valueMaps;
    }

    ValueMap getKeyMap() {
        return keyMap;
    }

    ListEntry getListEntry(Attribute bizAtr) {
        for (int i = 0; i < listEntries.length; i++) {
            if (listEntries[i].bizAtr == bizAtr) {
                return listEntries[i];
            }
        }
        return null;
    }

    /** The key maps: business primary key to its column. */
    public ValueMap[] getConstraintMaps(Side side) {
        return keyMap == null ? new ValueMap[0] : new ValueMap[] { keyMap };
    }

    /** All attributes the map uses on the given side. */
    public Attribute[] getAttributes(Side side) {
        Set s = new LinkedHashSet();
        for (int i = 0; i < valueMaps.length; i++) {
            Attribute[] a = side == Side.bizCN ? valueMaps[i].getBizAtrs() : valueMaps[i].getIntermediateAtrs();
            for (int j = 0; j < a.length; j++) {
                s.add(a[j]);
            }
        }
        if (side == Side.intermediateCN) {
            for (int j = 0; j < classFilterAtrs.length; j++) {
                s.add(classFilterAtrs[j]);
            }
        } else {
            for (int i = 0; i < listEntries.length; i++) {
                s.add(listEntries[i].bizAtr);
            }
        }
        return (Attribute[]) s.toArray(Attribute.emptyAttributeArrayCN);
    }

    boolean mapsAttribute(Attribute atr, Side side) {
        Set s = side == Side.bizCN ? bizAtrSet : intermediateAtrSet;
        if (s == null) {
            s = new java.util.HashSet(java.util.Arrays.asList(getAttributes(side)));
            if (side == Side.bizCN) {
                bizAtrSet = s;
            } else {
                intermediateAtrSet = s;
            }
        }
        return s.contains(atr);
    }

    /** The table of the map's row class. */
    String getTableName() {
        if (tableName == null) {
            tableName = DataStore.rowPrototype(this).getTableName();
        }
        return tableName;
    }

    /**
     * Those of the given attributes (of the given side) that take part in a mapping in the given
     * direction: for intermediateToBiz on the intermediate side, the columns read into the
     * business object (and the class filter's), and so on.
     */
    public Attribute[] mapsAttributes(Attribute[] atrs, Side side, Direction direction) {
        Set used = new LinkedHashSet();
        for (int i = 0; i < valueMaps.length; i++) {
            ValueMap vm = valueMaps[i];
            boolean inDir = direction == Direction.intermediateToBizCN ? vm.mapsToBiz() : vm.mapsToIntermediate();
            if (!inDir) {
                continue;
            }
            Attribute[] a = side == Side.bizCN ? vm.getBizAtrs() : vm.getIntermediateAtrs();
            for (int j = 0; j < a.length; j++) {
                used.add(a[j]);
            }
        }
        if (side == Side.intermediateCN && direction == Direction.intermediateToBizCN) {
            for (int j = 0; j < classFilterAtrs.length; j++) {
                used.add(classFilterAtrs[j]);
            }
        }
        List result = new ArrayList();
        for (int i = 0; i < atrs.length; i++) {
            if (used.contains(atrs[i])) {
                result.add(atrs[i]);
            }
        }
        return (Attribute[]) result.toArray(Attribute.emptyAttributeArrayCN);
    }

    // ------------------------------------------------------------------ mapping

    /**
     * A new row object for the persistent object, holding its key.
     */
    public Object getOrCreate(Persistent obj) throws DataMapException {
        Object row = newIntermediate();
        if (keyMap != null) {
            mapOne(keyMap, obj, row, Direction.bizToIntermediateCN);
        }
        return row;
    }

    Object newIntermediate() throws DataMapException {
        try {
            return intermediateClass.newInstance();
        } catch (Exception e) {
            throw new DataMapException("Cannot create " + intermediateClass.getName(), e);
        }
    }

    /**
     * Copies every value map from one object to the other in the given direction.
     */
    public void mapAll(Object from, Object to, Direction direction) throws DataMapException {
        for (int i = 0; i < valueMaps.length; i++) {
            ValueMap vm = valueMaps[i];
            if (direction == Direction.bizToIntermediateCN ? vm.mapsToIntermediate() : vm.mapsToBiz()) {
                if (direction == Direction.bizToIntermediateCN) {
                    mapOne(vm, from, to, direction);
                } else {
                    mapOne(vm, to, from, direction);
                }
            }
        }
    }

    /**
     * Applies one value map between the business object and the row object.
     */
    void mapOne(ValueMap vm, Object biz, Object row, Direction direction) throws DataMapException {
        if (direction == Direction.bizToIntermediateCN) {
            Object v;
            if (vm.getToIntermediate() != null) {
                v = callFilter(vm.getToIntermediate(), bizArgs(vm, biz), biz);
            } else {
                v = bizValue(vm.getBizNames()[0], vm.getBizAtrs(), biz);
            }
            Attribute ia = vm.getIntermediateAtrs()[0];
            ia.getAccessor().set(row, ValueConverter.convert(v, ia));
        } else {
            Object[] args = new Object[vm.getIntermediateAtrs().length];
            for (int i = 0; i < args.length; i++) {
                args[i] = vm.getIntermediateAtrs()[i].getAccessor().get(row);
            }
            if (vm.getToBiz() != null) {
                Object v = callFilter(vm.getToBiz(), args, biz);
                if (!vm.isObjectFilter()) {
                    Attribute ba = vm.getBizAtrs()[0];
                    ba.getAccessor().set(biz, ValueConverter.convert(v, ba));
                }
            } else {
                Attribute ba = vm.getBizAtrs()[0];
                ba.getAccessor().set(biz, ValueConverter.convert(args[0], ba));
            }
        }
    }

    private Object[] bizArgs(ValueMap vm, Object biz) {
        String[] names = vm.getBizNames();
        Object[] args = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            args[i] = bizValue(names[i], vm.getBizAtrs(), biz);
        }
        return args;
    }

    private Object bizValue(String bizName, Attribute[] bizAtrs, Object biz) {
        if (ValueMap.classTokenCN.equals(bizName)) {
            return biz.getClass();
        }
        if (ValueMap.thisTokenCN.equals(bizName)) {
            return biz;
        }
        for (int i = 0; i < bizAtrs.length; i++) {
            if (bizAtrs[i].getName().equals(bizName)) {
                return bizAtrs[i].getAccessor().get(biz);
            }
        }
        throw new DataManagerException("No business attribute " + bizName + " in map " + name);
    }

    /**
     * Calls a conversion method: the values in order, then the object when the method has one
     * more parameter that takes it.
     */
    static Object callFilter(Method m, Object[] values, Object obj) throws DataMapException {
        Class[] pt = m.getParameterTypes();
        Object[] args = new Object[pt.length];
        for (int i = 0; i < pt.length; i++) {
            if (i < values.length) {
                args[i] = ValueConverter.convert(values[i], pt[i]);
            } else {
                args[i] = obj;
            }
        }
        try {
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t instanceof DataMapException) {
                throw (DataMapException) t;
            }
            throw new DataMapException(m.getName() + " failed: " + t.getMessage(), t);
        } catch (IllegalAccessException e) {
            throw new DataMapException(m.getName() + " not accessible", e);
        }
    }

    /**
     * The business class of the row: the class filter's result, else the map's business class.
     */
    Class bizClassOf(Object row) throws DataMapException {
        if (classFilter == null) {
            return bizClass;
        }
        Object[] args = new Object[classFilterAtrs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = classFilterAtrs[i].getAccessor().get(row);
        }
        Class c = (Class) callFilter(classFilter, args, null);
        return c == null ? bizClass : c;
    }

    public void applyDefaultValues(Object obj, Side side) throws DataMapException {
        Map defaults = side == Side.bizCN ? bizDefaults : intermediateDefaults;
        for (java.util.Iterator it = defaults.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Attribute atr = (Attribute) e.getKey();
            atr.getAccessor().set(obj, ValueConverter.convert(e.getValue(), atr));
        }
    }

    /** Throws if a required attribute of the side is null. */
    public void validateAttributes(Object obj, Side side) throws DataMapException {
        List req = side == Side.bizCN ? requiredBiz : requiredIntermediate;
        for (int i = 0; i < req.size(); i++) {
            Attribute atr = (Attribute) req.get(i);
            if (atr.getAccessor().get(obj) == null) {
                throw new DataMapException("Attribute " + atr.getName() + " is required by map " + name);
            }
        }
    }

    /** Throws if the object is not of the side's class. */
    public void validateObject(Object obj, Side side) throws DataMapException {
        if (obj == null || !getClass(side).isInstance(obj)) {
            throw new DataMapException("Map " + name + " does not map " + obj);
        }
    }

    public String toString() {
        return "DataMap[" + name + ": " + bizClass.getName() + " <-> " + intermediateClass.getName() + "]";
    }

    /**
     * A business list attribute filled by a query on another map: the objects of elementMap
     * whose rows match the where clause (its '?' is this object's key), passed through toBiz
     * (list, object) if given.
     */
    static final class ListEntry {
        final Attribute bizAtr;
        final String elementMapName;
        /** The where clause on the element rows; its one '?' is the owner's key. */
        final String where;
        final Method toBiz;

        ListEntry(Attribute bizAtr, String elementMapName, String where, Method toBiz) {
            this.bizAtr = bizAtr;
            this.elementMapName = elementMapName;
            this.where = where;
            this.toBiz = toBiz;
        }

        DataMap getElementMap() {
            DataMap m = find(elementMapName);
            if (m == null) {
                throw new DataManagerException("No data map " + elementMapName);
            }
            return m;
        }
    }
}
