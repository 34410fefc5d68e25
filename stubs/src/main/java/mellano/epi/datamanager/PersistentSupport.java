/* Stand-in for the platform library (mellano.epi.datamanager): implements the abstract persistent classes at run time. */
package mellano.epi.datamanager;

import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.reflect.AbstractBusinessObject;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.OnLoad;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.FieldPersistence;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy;
import net.bytebuddy.implementation.FieldAccessor;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.This;
import net.bytebuddy.matcher.ElementMatchers;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Generates, for each abstract persistent class, a subclass (with byte-buddy) whose abstract
 * methods all go to {@link Interceptor}: accessor pairs keep their values in the object's
 * {@link PersistentState}, note what changed and load what is not known yet; addX(e) and
 * removeX(e) change the list attribute X, incrX(n) adds n to the number X; the calls of
 * {@link Persistent} work on the state. An attribute X of a
 * persistent type with a String attribute XKey is a reference: reading X finds or loads the object
 * of key XKey, setting X sets XKey.
 * <p>
 * Loaded objects are kept per session (in the session's local storage, or per thread without a
 * session) by table and key, so a key gives the same object within a session.
 */
public final class PersistentSupport {

    /** Implemented by the generated classes. */
    public interface Managed {
        Object epi$state();
    }

    private static final String stateFieldCN = "epi$state";
    private static final Map generated = new ConcurrentHashMap();
    private static final Map infos = new ConcurrentHashMap();
    private static final Map ops = new ConcurrentHashMap();
    private static final ThreadLocal threadCache = new ThreadLocal();

    private PersistentSupport() {
    }

    // ------------------------------------------------------------------ classes

    static Class getBizClass(Class c) {
        return Managed.class.isAssignableFrom(c) ? c.getSuperclass() : c;
    }

    static boolean isPersistentClass(Class c) {
        return AbstractBusinessObject.class.isAssignableFrom(c);
    }

    /** The generated implementation of the business class. */
    static Class implementationOf(Class biz) {
        Class impl = (Class) generated.get(biz);
        if (impl == null) {
            synchronized (generated) {
                impl = (Class) generated.get(biz);
                if (impl == null) {
                    impl = generate(biz);
                    generated.put(biz, impl);
                }
            }
        }
        return impl;
    }

    private static Class generate(Class biz) {
        if (!Modifier.isAbstract(biz.getModifiers()) && Managed.class.isAssignableFrom(biz)) {
            return biz;
        }
        try {
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(biz, MethodHandles.lookup());
            return new ByteBuddy()
                    .subclass(biz, ConstructorStrategy.Default.IMITATE_SUPER_CLASS_OPENING)
                    .name(biz.getName() + "$EpiImpl")
                    .implement(Managed.class)
                    .defineField(stateFieldCN, Object.class, Visibility.PUBLIC, FieldPersistence.TRANSIENT)
                    .method(ElementMatchers.isAbstract())
                    .intercept(MethodDelegation.to(Interceptor.class))
                    .method(ElementMatchers.named(stateFieldCN))
                    .intercept(FieldAccessor.ofField(stateFieldCN))
                    .make()
                    .load(biz.getClassLoader(), ClassLoadingStrategy.UsingLookup.of(lookup))
                    .getLoaded();
        } catch (IllegalAccessException e) {
            throw new DataManagerException("Cannot implement " + biz.getName() + ": " + e.getMessage(), e);
        }
    }

    static PersistentState.ClassInfo infoOf(Class biz) {
        PersistentState.ClassInfo info = (PersistentState.ClassInfo) infos.get(biz);
        if (info == null) {
            DataMap m = DataMap.findStoringMap(biz);
            Attribute key = null;
            if (m != null && m.getKeyMap().getBizAtrs().length == 1) {
                key = m.getKeyMap().getBizAtrs()[0];
            }
            if (key == null) {
                key = Attribute.getAttribute(biz, primaryKeyName(biz));
            }
            info = new PersistentState.ClassInfo(biz, key);
            Attribute[] atrs = Attribute.getAttributes(biz);
            for (int i = 0; i < atrs.length; i++) {
                Attribute x = atrs[i];
                if (isPersistentClass(x.getType())) {
                    Attribute xKey = Attribute.getAttribute(biz, x.getName() + "Key");
                    if (xKey != null && xKey.getType() == String.class) {
                        info.refToKey.put(x, xKey);
                        info.keyToRef.put(xKey, x);
                    }
                }
            }
            infos.put(biz, info);
        }
        return info;
    }

    /** The PrimaryKey characteristic of the class or a superclass; "Id" if none. */
    private static String primaryKeyName(Class biz) {
        for (Class c = biz; c != null; c = c.getSuperclass()) {
            Object v = Attribute.getClassCharacteristic(c, c.getSimpleName(), "PrimaryKey");
            if (v instanceof String) {
                return (String) v;
            }
        }
        return "Id";
    }

    /** A new object of the business class with a fresh state. */
    static Object newInstance(Class biz, DataMap map) {
        Class impl = implementationOf(getBizClass(biz));
        PersistentState st = new PersistentState(infoOf(getBizClass(biz)), map);
        try {
            Object o = impl.getDeclaredConstructor().newInstance();
            impl.getField(stateFieldCN).set(o, st);
            return o;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new DataManagerException("Cannot create " + biz.getName() + ": " + t, t);
        } catch (Exception e) {
            throw new DataManagerException("Cannot create " + biz.getName() + ": " + e, e);
        }
    }

    static PersistentState state(Object o) {
        if (!(o instanceof Managed)) {
            return null;
        }
        return (PersistentState) ((Managed) o).epi$state();
    }

    static Object keyOf(Object o) {
        PersistentState st = state(o);
        if (st == null || st.info.keyAtr == null) {
            return null;
        }
        return st.values.get(st.info.keyAtr);
    }

    // ------------------------------------------------------------------ session cache

    private static Map cache() {
        if (EpiSessionContext.isSessionSet()) {
            Map storage = EpiSessionContext.getCurrentSession().getSessionLocalStorage();
            synchronized (storage) {
                Map c = (Map) storage.get(PersistentSupport.class);
                if (c == null) {
                    c = new HashMap();
                    storage.put(PersistentSupport.class, c);
                }
                return c;
            }
        }
        Map c = (Map) threadCache.get();
        if (c == null) {
            c = new HashMap();
            threadCache.set(c);
        }
        return c;
    }

    private static String cacheKey(DataMap map, Object key) {
        return DataStore.tableName(map).toUpperCase() + "\u0000" + key;
    }

    static Object findCached(DataMap map, Object key) {
        return cache().get(cacheKey(map, key));
    }

    static void putCached(DataMap map, Object key, Object obj) {
        cache().put(cacheKey(map, key), obj);
    }

    static void removeCached(DataMap map, Object key) {
        cache().remove(cacheKey(map, key));
    }

    // ------------------------------------------------------------------ creation (DataManager)

    static Object create(Class cls, String id) {
        DataMap map = DataMap.requireStoringMap(cls);
        if (id != null && findCached(map, id) != null) {
            throw new DataManagerException("An object with key " + id + " exists already: " + cls.getName());
        }
        Object o = newInstance(cls, map);
        PersistentState st = state(o);
        st.isNew = true;
        initLists(st);
        if (st.info.keyAtr != null) {
            st.values.put(st.info.keyAtr, id);
            st.determined.add(st.info.keyAtr);
        }
        if (id != null) {
            putCached(map, id, o);
        }
        Transaction.current().enlistCreated(o);
        return o;
    }

    static Object createTemporary(Class cls) {
        Object o = newInstance(cls, DataMap.findStoringMap(cls));
        PersistentState st = state(o);
        st.isTemporary = true;
        return o;
    }

    private static void initLists(PersistentState st) {
        Attribute[] atrs = Attribute.getAttributes(st.info.bizClass);
        for (int i = 0; i < atrs.length; i++) {
            Class t = atrs[i].getType();
            if (t == List.class || t == Collection.class || t == ArrayList.class) {
                st.values.put(atrs[i], new ArrayList());
            } else if (t == Set.class || t == HashSet.class) {
                st.values.put(atrs[i], new HashSet());
            }
        }
    }

    // ------------------------------------------------------------------ loading

    /**
     * The object of the row (read with the given row attributes): the one this session holds,
     * with its unknown values filled from the row, or a new one.
     */
    static Persistent materialize(DataMap map, Object row, Attribute[] rowAtrs) {
        try {
            Class cls = map.bizClassOf(row);
            ValueMap km = map.getKeyMap();
            Object key = km == null ? null : km.getIntermediateAtrs()[0].getAccessor().get(row);
            DataMap storing = DataMap.findStoringMap(cls);
            if (storing == null) {
                storing = map;
            }
            Object obj = key == null ? null : findCached(storing, key.toString());
            if (obj == null) {
                obj = newInstance(cls, storing);
                if (key != null) {
                    putCached(storing, key.toString(), obj);
                }
            }
            PersistentState st = state(obj);
            if (st.isRemoved || st.isNew) {
                return (Persistent) obj;
            }
            DataMap applied = storing.getIntermediateClass().isInstance(row) ? storing : map;
            apply(applied, obj, row, rowAtrs, false);
            return (Persistent) obj;
        } catch (DataMapException e) {
            throw new DataManagerException(e.getMessage(), e);
        }
    }

    /**
     * Sets the object's values from the row through the map's row-to-business entries that the
     * fetched attributes cover (plain copies first, then the methods that set the object).
     * Changed values are kept unless forced.
     */
    static void apply(DataMap map, Object obj, Object row, Attribute[] rowAtrs, boolean onlyUndetermined)
            throws DataMapException {
        PersistentState st = state(obj);
        Set fetched = new HashSet();
        for (int i = 0; i < rowAtrs.length; i++) {
            fetched.add(rowAtrs[i]);
        }
        ValueMap[] vms = map.getValueMaps();
        st.loading++;
        try {
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < vms.length; i++) {
                    ValueMap vm = vms[i];
                    if (!vm.mapsToBiz() || vm.isObjectFilter() != (pass == 1) || !covers(fetched, vm)) {
                        continue;
                    }
                    if (onlyUndetermined && allDetermined(st, vm)) {
                        continue;
                    }
                    if (vm.getToBiz() == null && isPersistentClass(vm.getBizAtrs()[0].getType())) {
                        setPendingKey(st, vm.getBizAtrs()[0], vm.getIntermediateAtrs()[0].getAccessor().get(row));
                        continue;
                    }
                    map.mapOne(vm, obj, row, Direction.intermediateToBizCN);
                    Attribute[] b = vm.getBizAtrs();
                    for (int j = 0; j < b.length; j++) {
                        st.determined.add(b[j]);
                    }
                }
            }
        } finally {
            st.loading--;
        }
        if (!st.onLoadDone && obj instanceof OnLoad) {
            st.onLoadDone = true;
            ((OnLoad) obj).onLoad();
        }
    }

    /** A reference read with the row is loaded only when it is used. */
    private static void setPendingKey(PersistentState st, Attribute atr, Object key) {
        if (st.modified.contains(atr) && !st.forced.contains(atr)) {
            return;
        }
        if (key == null) {
            st.setLoaded(atr, null);
        } else {
            st.values.remove(atr);
            st.determined.remove(atr);
            st.pendingKeys.put(atr, key.toString());
        }
    }

    private static boolean covers(Set fetched, ValueMap vm) {
        Attribute[] ia = vm.getIntermediateAtrs();
        for (int i = 0; i < ia.length; i++) {
            if (!fetched.contains(ia[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean allDetermined(PersistentState st, ValueMap vm) {
        Attribute[] b = vm.getBizAtrs();
        for (int i = 0; i < b.length; i++) {
            if (!st.determined.contains(b[i])) {
                return false;
            }
        }
        return b.length > 0;
    }

    /** Reads the object's row again and sets the values not known. */
    static void reload(Object obj, PersistentState st) {
        Object key = keyOf(obj);
        if (st.map == null || key == null) {
            return;
        }
        Object row = st.map.getDataStore().readRow(st.map, key.toString());
        if (row == null) {
            throw new DataManagerException("The row of " + st.info.bizClass.getName() + " " + key
                    + " no longer exists");
        }
        try {
            apply(st.map, obj, row, DataStore.readAtrs(st.map), true);
        } catch (DataMapException e) {
            throw new DataManagerException(e.getMessage(), e);
        }
    }

    /** Reads the given attribute from the object's row, replacing the object's value. */
    static void readBack(Object obj, Attribute atr) {
        PersistentState st = state(obj);
        st.forced.add(atr);
        st.determined.remove(atr);
        try {
            reload(obj, st);
        } finally {
            st.forced.remove(atr);
        }
    }

    /** Fills a list attribute by the query of its list entry; a single-valued one gets the one object found, or null. */
    private static void loadList(Object obj, PersistentState st, DataMap.ListEntry le) {
        DataMap em = le.getElementMap();
        Attribute[] atrs = DataStore.readAtrs(em);
        String sql = DataStore.selectSql(em, atrs, "where " + le.where);
        List list = new ArrayList();
        em.getDataStore().nativeQueryIntAtrs(em, atrs, sql, new Object[] { keyOf(obj) }, list);
        st.loading++;
        try {
            if (le.toBiz != null) {
                DataMap.callFilter(le.toBiz, new Object[] { list }, obj);
            } else if (isCollection(le.bizAtr)) {
                st.setLoaded(le.bizAtr, list);
            } else {
                st.setLoaded(le.bizAtr, list.isEmpty() ? null : list.get(0));
            }
            st.determined.add(le.bizAtr);
        } catch (DataMapException e) {
            throw new DataManagerException(e.getMessage(), e);
        } finally {
            st.loading--;
        }
    }

    // ------------------------------------------------------------------ attribute access

    static Object get(Object obj, Attribute atr) {
        PersistentState st = state(obj);
        if (!st.isDetermined(atr) && st.loading == 0) {
            determine(obj, st, atr);
        }
        return st.getValue(atr);
    }

    private static void determine(Object obj, PersistentState st, Attribute atr) {
        String pending = (String) st.pendingKeys.get(atr);
        if (pending != null) {
            st.setLoaded(atr, DataMap.findOrLoad(atr.getType(), pending));
            return;
        }
        Attribute keyAtr = (Attribute) st.info.refToKey.get(atr);
        if (keyAtr != null) {
            Object key = get(obj, keyAtr);
            Object ref = key == null ? null : DataMap.findOrLoad(atr.getType(), key.toString());
            st.setLoaded(atr, ref);
            return;
        }
        DataMap.ListEntry le = st.map == null ? null : st.map.getListEntry(atr);
        if (le != null) {
            loadList(obj, st, le);
            return;
        }
        if (st.map != null && st.map.mapsAttribute(atr, Side.bizCN)) {
            reload(obj, st);
            if (st.pendingKeys.containsKey(atr)) {
                determine(obj, st, atr);
            }
        }
        // An attribute that is not stored stays undetermined (its owner computes it); meanwhile
        // it reads as empty.
        if (!st.determined.contains(atr) && !st.values.containsKey(atr)
                && (atr.getType() == List.class || atr.getType() == Collection.class)) {
            st.values.put(atr, new ArrayList());
        }
    }

    static void set(Object obj, Attribute atr, Object v) throws ReadOnlyAttributeException {
        PersistentState st = state(obj);
        if (st.loading > 0 || Transaction.isSuspended()) {
            st.setLoaded(atr, v);
            setReferenceKey(obj, st, atr, v, true);
            return;
        }
        if (atr == st.info.keyAtr && !st.isNew && !st.isTemporary && st.determined.contains(atr)
                && !equal(st.values.get(atr), v)) {
            throw new ReadOnlyAttributeException("The key " + atr.getName() + " of " + st.info.bizClass.getName()
                    + " " + st.values.get(atr) + " cannot change");
        }
        if (st.determined.contains(atr) && !isCollection(atr) && equal(st.values.get(atr), v)) {
            return;
        }
        st.pendingKeys.remove(atr);
        st.values.put(atr, v);
        st.determined.add(atr);
        st.modified.add(atr);
        setReferenceKey(obj, st, atr, v, false);
        if (!st.isNew && !st.isTransient && !st.isTemporary) {
            Transaction.current().enlistUpdated(obj);
        }
    }

    /** Keeps a reference and its key attribute in step. */
    private static void setReferenceKey(Object obj, PersistentState st, Attribute atr, Object v, boolean loaded) {
        Attribute keyAtr = (Attribute) st.info.refToKey.get(atr);
        if (keyAtr != null) {
            Object key = v == null ? null : keyOf(v);
            if (loaded) {
                st.setLoaded(keyAtr, key);
            } else if (!equal(st.values.get(keyAtr), key) || !st.determined.contains(keyAtr)) {
                st.values.put(keyAtr, key);
                st.determined.add(keyAtr);
                st.modified.add(keyAtr);
            }
            return;
        }
        Attribute refAtr = (Attribute) st.info.keyToRef.get(atr);
        if (refAtr != null) {
            Object ref = st.values.get(refAtr);
            if (ref != null && !equal(keyOf(ref), v)) {
                st.values.remove(refAtr);
                st.determined.remove(refAtr);
            }
        }
    }

    private static boolean isCollection(Attribute atr) {
        return Collection.class.isAssignableFrom(atr.getType()) || Map.class.isAssignableFrom(atr.getType());
    }

    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a == b || a.equals(b);
    }

    // ------------------------------------------------------------------ transaction end

    /** After a rollback: new objects are forgotten, changed ones are read again when used. */
    static void discard(Transaction txn, List created, List updated, List removed) {
        for (int i = 0; i < created.size(); i++) {
            Object o = created.get(i);
            PersistentState st = state(o);
            if (st != null && st.map != null && keyOf(o) != null) {
                removeCached(st.map, keyOf(o));
            }
        }
        List stored = new ArrayList(updated);
        stored.addAll(removed);
        for (int i = 0; i < stored.size(); i++) {
            PersistentState st = state(stored.get(i));
            if (st == null) {
                continue;
            }
            for (Iterator it = new ArrayList(st.modified).iterator(); it.hasNext();) {
                st.forget((Attribute) it.next());
            }
            st.isRemoved = false;
        }
    }

    // ------------------------------------------------------------------ the interceptor

    /**
     * Receives every abstract method of the generated classes.
     */
    public static final class Interceptor {

        private Interceptor() {
        }

        @RuntimeType
        public static Object intercept(@This Object self, @Origin Method method, @AllArguments Object[] args)
                throws Throwable {
            // Per class: an inherited method (HasId.getId, say) names another class's attribute.
            Map classOps = (Map) ops.get(self.getClass());
            if (classOps == null) {
                classOps = new ConcurrentHashMap();
                ops.put(self.getClass(), classOps);
            }
            Op op = (Op) classOps.get(method);
            if (op == null) {
                op = Op.forMethod(getBizClass(self.getClass()), method);
                classOps.put(method, op);
            }
            return op.run(self, args);
        }
    }

    /**
     * What an abstract method does.
     */
    private static final class Op {
        static final int getCN = 0;
        static final int setCN = 1;
        static final int addCN = 2;
        static final int apiCN = 3;
        static final int noneCN = 4;
        static final int removeCN = 5;
        static final int incrCN = 6;

        final int kind;
        final Attribute atr;
        final String name;

        Op(int kind, Attribute atr, String name) {
            this.kind = kind;
            this.atr = atr;
            this.name = name;
        }

        static Op forMethod(Class biz, Method m) {
            String n = m.getName();
            int np = m.getParameterTypes().length;
            if (isApi(n, np)) {
                return new Op(apiCN, null, n);
            }
            if (np == 0 && n.startsWith("get") && n.length() > 3) {
                Attribute a = Attribute.getAttribute(biz, n.substring(3));
                if (a != null) {
                    return new Op(getCN, a, n);
                }
            }
            if (np == 0 && n.startsWith("is") && n.length() > 2) {
                Attribute a = Attribute.getAttribute(biz, n.substring(2));
                if (a != null) {
                    return new Op(getCN, a, n);
                }
            }
            if (np == 1 && n.startsWith("set") && n.length() > 3) {
                Attribute a = Attribute.getAttribute(biz, n.substring(3));
                if (a != null) {
                    return new Op(setCN, a, n);
                }
            }
            if (np == 1 && n.startsWith("add") && n.length() > 3) {
                Attribute a = Attribute.getAttribute(biz, n.substring(3));
                if (a != null && Collection.class.isAssignableFrom(a.getType())) {
                    return new Op(addCN, a, n);
                }
            }
            if (np == 1 && n.startsWith("incr") && n.length() > 4) {
                Attribute a = Attribute.getAttribute(biz, n.substring(4));
                if (a != null && (a.getType() == int.class || a.getType() == long.class || a.getType() == short.class)) {
                    return new Op(incrCN, a, n);
                }
            }
            if (np == 1 && n.startsWith("remove") && n.length() > 6) {
                Attribute a = Attribute.getAttribute(biz, n.substring(6));
                if (a != null && Collection.class.isAssignableFrom(a.getType())) {
                    return new Op(removeCN, a, n);
                }
            }
            return new Op(noneCN, null, biz.getName() + "." + n);
        }

        private static boolean isApi(String n, int np) {
            return (np == 0 && (n.equals("isNew") || n.equals("isTransient") || n.equals("isUpdated")
                    || n.equals("getModifiedAttributes") || n.equals("remove") || n.equals("getPrimaryKey")))
                    || (np == 1 && (n.equals("isDetermined") || n.equals("setUndetermined")
                            || n.equals("makeTransient") || n.equals("refresh")))
                    || (n.equals("addCardinalityConstraint") && (np == 3 || np == 5));
        }

        Object run(Object self, Object[] args) throws Throwable {
            switch (kind) {
            case getCN:
                return get(self, atr);
            case setCN:
                set(self, atr, args[0]);
                return null;
            case addCN:
            case removeCN: {
                // A copy, since the list held may be unmodifiable (Collections.EMPTY_LIST, say).
                Collection old = (Collection) get(self, atr);
                Collection c = old instanceof Set ? (Collection) new HashSet() : new ArrayList();
                if (old != null) {
                    c.addAll(old);
                }
                boolean r = kind == addCN ? c.add(args[0]) : c.remove(args[0]);
                set(self, atr, c);
                return Boolean.valueOf(r);
            }
            case incrCN: {
                long v = ((Number) get(self, atr)).longValue() + ((Number) args[0]).longValue();
                set(self, atr, ValueConverter.convert(Long.valueOf(v), atr));
                return null;
            }
            case apiCN:
                return PersistentApi.call(self, name, args);
            default:
                throw new AbstractMethodError(name + " is not implemented by the data manager");
            }
        }
    }
}
