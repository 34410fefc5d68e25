/* Stand-in for the platform library (mellano.epi.util): a map view that converts values to their intended types. */
package mellano.epi.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A view of a map whose values are read converted to the type the type information gives for
 * their key (a Map of key to Class): text and numbers convert to String, Integer, Long, Short,
 * Byte, Double, Float, BigDecimal, BigInteger and Boolean. A value that does not convert, or a key
 * without type information, is read as it is. Writes go to the underlying map unchanged.
 */
public class MapWithAutoTypeConversion extends AbstractMap {

    private final Map m_Map;
    private final Map m_TypeInfo;

    public MapWithAutoTypeConversion(Map map, Object typeInfo) {
        m_Map = map;
        m_TypeInfo = typeInfo instanceof Map ? (Map)typeInfo : null;
    }

    public Object get(Object key) {
        return convert(key, m_Map.get(key));
    }

    public boolean containsKey(Object key) {
        return m_Map.containsKey(key);
    }

    public Object put(Object key, Object value) {
        return m_Map.put(key, value);
    }

    public Object remove(Object key) {
        return m_Map.remove(key);
    }

    public int size() {
        return m_Map.size();
    }

    public Set entrySet() {
        return new AbstractSet() {
            public Iterator iterator() {
                final Iterator it = m_Map.entrySet().iterator();
                return new Iterator() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Object next() {
                        Map.Entry e = (Map.Entry)it.next();
                        return new SimpleImmutableEntry(e.getKey(), convert(e.getKey(), e.getValue()));
                    }

                    public void remove() {
                        it.remove();
                    }
                };
            }

            public int size() {
                return m_Map.size();
            }
        };
    }

    Object convert(Object key, Object value) {
        if (value == null || m_TypeInfo == null) {
            return value;
        }
        Object t = m_TypeInfo.get(key);
        if (!(t instanceof Class)) {
            return value;
        }
        Class type = (Class)t;
        if (type.isInstance(value)) {
            return value;
        }
        String s = value.toString().trim();
        try {
            if (type == String.class) {
                return value.toString();
            }
            if (type == Integer.class || type == int.class) {
                return Integer.valueOf(new BigDecimal(s).intValueExact());
            }
            if (type == Long.class || type == long.class) {
                return Long.valueOf(new BigDecimal(s).longValueExact());
            }
            if (type == Short.class || type == short.class) {
                return Short.valueOf(new BigDecimal(s).shortValueExact());
            }
            if (type == Byte.class || type == byte.class) {
                return Byte.valueOf(new BigDecimal(s).byteValueExact());
            }
            if (type == Double.class || type == double.class) {
                return Double.valueOf(s);
            }
            if (type == Float.class || type == float.class) {
                return Float.valueOf(s);
            }
            if (type == BigDecimal.class) {
                return new BigDecimal(s);
            }
            if (type == BigInteger.class) {
                return new BigDecimal(s).toBigIntegerExact();
            }
            if (type == Boolean.class || type == boolean.class) {
                if (s.equalsIgnoreCase("true") || s.equals("1")) {
                    return Boolean.TRUE;
                }
                if (s.equalsIgnoreCase("false") || s.equals("0")) {
                    return Boolean.FALSE;
                }
            }
        }
        catch (RuntimeException e) {
            // not convertible: read as it is
        }
        return value;
    }
}
