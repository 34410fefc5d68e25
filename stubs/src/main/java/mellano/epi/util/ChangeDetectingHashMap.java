/* Stand-in for the platform library (mellano.epi.util): a HashMap that reports changes to its owner. */
package mellano.epi.util;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap that calls its owner's mapUpdated() after every change made through it or its views
 * (put, remove, clear, an entry's setValue, an iterator's remove ...). The owner is not
 * serialized; after deserialization it is set again with setOwner().
 */
public class ChangeDetectingHashMap extends HashMap {

    static final long serialVersionUID = 1L;

    /** Told of every change of the map. */
    public interface MapOwner {
        void mapUpdated();
    }

    private transient MapOwner m_Owner;

    public ChangeDetectingHashMap(MapOwner owner) {
        super();
        m_Owner = owner;
    }

    /** A map holding the entries of <code>initial</code>; filling it is not reported. */
    public ChangeDetectingHashMap(MapOwner owner, Map initial) {
        super();
        if (initial != null) {
            super.putAll(initial);
        }
        m_Owner = owner;
    }

    public void setOwner(MapOwner owner) {
        m_Owner = owner;
    }

    void changed() {
        if (m_Owner != null) {
            m_Owner.mapUpdated();
        }
    }

    public Object put(Object key, Object value) {
        Object old = super.put(key, value);
        changed();
        return old;
    }

    public void putAll(Map m) {
        super.putAll(m);
        if (!m.isEmpty()) {
            changed();
        }
    }

    public Object remove(Object key) {
        boolean had = super.containsKey(key);
        Object old = super.remove(key);
        if (had) {
            changed();
        }
        return old;
    }

    public void clear() {
        boolean had = !isEmpty();
        super.clear();
        if (had) {
            changed();
        }
    }

    public Object putIfAbsent(Object key, Object value) {
        Object old = get(key);
        if (old == null) {
            put(key, value);
        }
        return old;
    }

    public boolean remove(Object key, Object value) {
        if (containsKey(key) && (value == null ? get(key) == null : value.equals(get(key)))) {
            remove(key);
            return true;
        }
        return false;
    }

    public Object replace(Object key, Object value) {
        return containsKey(key) ? put(key, value) : null;
    }

    public boolean replace(Object key, Object oldValue, Object newValue) {
        if (containsKey(key) && (oldValue == null ? get(key) == null : oldValue.equals(get(key)))) {
            put(key, newValue);
            return true;
        }
        return false;
    }

    public Object compute(Object key, java.util.function.BiFunction f) {
        Object v = super.compute(key, f);
        changed();
        return v;
    }

    public Object computeIfAbsent(Object key, java.util.function.Function f) {
        boolean had = get(key) != null;
        Object v = super.computeIfAbsent(key, f);
        if (!had && v != null) {
            changed();
        }
        return v;
    }

    public Object computeIfPresent(Object key, java.util.function.BiFunction f) {
        boolean had = get(key) != null;
        Object v = super.computeIfPresent(key, f);
        if (had) {
            changed();
        }
        return v;
    }

    public Object merge(Object key, Object value, java.util.function.BiFunction f) {
        Object v = super.merge(key, value, f);
        changed();
        return v;
    }

    public void replaceAll(java.util.function.BiFunction f) {
        super.replaceAll(f);
        if (!isEmpty()) {
            changed();
        }
    }

    public Set entrySet() {
        final Set entries = super.entrySet();
        return new AbstractSet() {
            public Iterator iterator() {
                final Iterator it = entries.iterator();
                return new Iterator() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Object next() {
                        final Map.Entry e = (Map.Entry)it.next();
                        return new Map.Entry() {
                            public Object getKey() {
                                return e.getKey();
                            }

                            public Object getValue() {
                                return e.getValue();
                            }

                            public Object setValue(Object v) {
                                Object old = e.setValue(v);
                                changed();
                                return old;
                            }

                            public boolean equals(Object o) {
                                return e.equals(o);
                            }

                            public int hashCode() {
                                return e.hashCode();
                            }

                            public String toString() {
                                return e.toString();
                            }
                        };
                    }

                    public void remove() {
                        it.remove();
                        changed();
                    }
                };
            }

            public int size() {
                return ChangeDetectingHashMap.this.size();
            }

            public void clear() {
                ChangeDetectingHashMap.this.clear();
            }
        };
    }

    public Set keySet() {
        return new AbstractSet() {
            public Iterator iterator() {
                final Iterator it = entrySet().iterator();
                return new Iterator() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Object next() {
                        return ((Map.Entry)it.next()).getKey();
                    }

                    public void remove() {
                        it.remove();
                    }
                };
            }

            public int size() {
                return ChangeDetectingHashMap.this.size();
            }

            public boolean contains(Object o) {
                return containsKey(o);
            }

            public boolean remove(Object o) {
                if (!containsKey(o)) {
                    return false;
                }
                ChangeDetectingHashMap.this.remove(o);
                return true;
            }

            public void clear() {
                ChangeDetectingHashMap.this.clear();
            }
        };
    }

    public Collection values() {
        return new AbstractCollection() {
            public Iterator iterator() {
                final Iterator it = entrySet().iterator();
                return new Iterator() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Object next() {
                        return ((Map.Entry)it.next()).getValue();
                    }

                    public void remove() {
                        it.remove();
                    }
                };
            }

            public int size() {
                return ChangeDetectingHashMap.this.size();
            }

            public void clear() {
                ChangeDetectingHashMap.this.clear();
            }
        };
    }
}
