/* Stand-in for the platform library (mellano.epi.datamanager): what the data manager knows of one persistent object. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Attribute;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The state the data manager keeps with a persistent object: its attribute values, which of them
 * are known (determined) and which were changed since it was loaded or written, and whether it is
 * new, transient, temporary or removed.
 */
final class PersistentState {

    final ClassInfo info;
    /** The map that stores the object (null for a temporary object of a class without one). */
    DataMap map;
    final Map values = new HashMap();
    final Set determined = new HashSet();
    final Set modified = new LinkedHashSet();
    boolean isNew;
    boolean isTransient;
    boolean isTemporary;
    boolean isRemoved;
    boolean onLoadDone;
    /** While above 0, values set are loaded values. */
    int loading;
    /** Row keys of references not loaded yet (a reference column read with the row). */
    final Map pendingKeys = new HashMap();
    /** Attributes whose loaded value replaces even a changed one (read at update). */
    final Set forced = new HashSet();

    PersistentState(ClassInfo info, DataMap map) {
        this.info = info;
        this.map = map;
    }

    /** Whether the object's values all count as known (new, transient or temporary objects). */
    boolean allDetermined() {
        return isNew || isTransient || isTemporary;
    }

    boolean isDetermined(Attribute atr) {
        return allDetermined() || determined.contains(atr);
    }

    Object getValue(Attribute atr) {
        Object v = values.get(atr);
        if (v == null) {
            v = ValueConverter.defaultValue(atr.getType());
        }
        return v;
    }

    void setLoaded(Attribute atr, Object v) {
        if (modified.contains(atr) && !forced.contains(atr)) {
            return;
        }
        pendingKeys.remove(atr);
        values.put(atr, v);
        determined.add(atr);
        modified.remove(atr);
    }

    void forget(Attribute atr) {
        pendingKeys.remove(atr);
        values.remove(atr);
        determined.remove(atr);
        modified.remove(atr);
    }

    /**
     * Per business class: its key attribute and its references (an attribute X of a persistent
     * type whose key is held by the String attribute XKey).
     */
    static final class ClassInfo {
        final Class bizClass;
        final Attribute keyAtr;
        final Map refToKey = new HashMap();
        final Map keyToRef = new HashMap();

        ClassInfo(Class bizClass, Attribute keyAtr) {
            this.bizClass = bizClass;
            this.keyAtr = keyAtr;
        }
    }
}
