/* Stand-in for the platform library (mellano.epi.datamanager): the plain value conversions of a data map. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Attribute;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Converts a value to the type of the attribute it is copied to: numbers between their kinds,
 * booleans to and from 1/0, enum-like constants (a <code>getValue()</code> and a static
 * <code>valueOf(int)</code>) to and from their value, dates to and from timestamps, and a
 * persistent object to and from its key.
 */
final class ValueConverter {

    private ValueConverter() {
    }

    static Object convert(Object value, Class target) throws DataMapException {
        if (target.isPrimitive()) {
            if (value == null) {
                return defaultValue(target);
            }
            target = box(target);
        }
        if (value == null || target.isInstance(value)) {
            return value;
        }
        if (Number.class.isAssignableFrom(target) && value instanceof Number) {
            return toNumber((Number) value, target);
        }
        if (Number.class.isAssignableFrom(target) && value instanceof Boolean) {
            return toNumber(Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0), target);
        }
        if (target == Boolean.class && value instanceof Number) {
            return Boolean.valueOf(((Number) value).intValue() != 0);
        }
        if (target == Boolean.class && value instanceof String) {
            String s = (String) value;
            return Boolean.valueOf("1".equals(s) || "true".equalsIgnoreCase(s));
        }
        if (Number.class.isAssignableFrom(target) && hasIntValue(value.getClass())) {
            return toNumber(Integer.valueOf(intValueOf(value)), target);
        }
        if (value instanceof Number && hasValueOf(target)) {
            return valueOf(target, ((Number) value).intValue());
        }
        if (target == Timestamp.class && value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        if (target == Date.class && value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (target == String.class) {
            if (value instanceof mellano.epi.reflect.Persistent) {
                Object pk = ((mellano.epi.reflect.Persistent) value).getPrimaryKey();
                return pk == null ? null : pk.toString();
            }
            return value.toString();
        }
        if (value instanceof String && Number.class.isAssignableFrom(target)) {
            return toNumber(new BigDecimal((String) value), target);
        }
        if (value instanceof String && PersistentSupport.isPersistentClass(target)) {
            return DataMap.findOrLoad(target, (String) value);
        }
        throw new DataMapException("Cannot convert " + value.getClass().getName() + " to " + target.getName());
    }

    static Object defaultValue(Class type) {
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == char.class) {
            return Character.valueOf((char) 0);
        }
        return toNumber(Integer.valueOf(0), box(type));
    }

    static Class box(Class type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        return Void.class;
    }

    private static Number toNumber(Number n, Class target) {
        if (target == Integer.class) {
            return Integer.valueOf(n.intValue());
        }
        if (target == Long.class) {
            return Long.valueOf(n.longValue());
        }
        if (target == Short.class) {
            return Short.valueOf(n.shortValue());
        }
        if (target == Byte.class) {
            return Byte.valueOf(n.byteValue());
        }
        if (target == Double.class) {
            return Double.valueOf(n.doubleValue());
        }
        if (target == Float.class) {
            return Float.valueOf(n.floatValue());
        }
        if (target == BigDecimal.class) {
            return (n instanceof BigDecimal) ? n : new BigDecimal(n.toString());
        }
        return n;
    }

    private static boolean hasIntValue(Class cls) {
        try {
            Method m = cls.getMethod("getValue");
            return m.getReturnType() == int.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static int intValueOf(Object o) {
        try {
            return ((Integer) o.getClass().getMethod("getValue").invoke(o)).intValue();
        } catch (Exception e) {
            throw new DataManagerException("getValue() failed on " + o, e);
        }
    }

    private static boolean hasValueOf(Class cls) {
        return findValueOf(cls) != null;
    }

    private static Method findValueOf(Class cls) {
        Class[] kinds = { int.class, byte.class, short.class };
        for (int i = 0; i < kinds.length; i++) {
            try {
                Method m = cls.getMethod("valueOf", new Class[] { kinds[i] });
                if (Modifier.isStatic(m.getModifiers()) && cls.isAssignableFrom(m.getReturnType())) {
                    return m;
                }
            } catch (NoSuchMethodException e) {
                // try the next kind
            }
        }
        return null;
    }

    private static Object valueOf(Class cls, int v) throws DataMapException {
        Method m = findValueOf(cls);
        try {
            Class p = m.getParameterTypes()[0];
            Object arg = p == int.class ? (Object) Integer.valueOf(v)
                    : p == byte.class ? (Object) Byte.valueOf((byte) v) : (Object) Short.valueOf((short) v);
            return m.invoke(null, new Object[] { arg });
        } catch (Exception e) {
            throw new DataMapException("valueOf(" + v + ") failed on " + cls.getName(), e);
        }
    }

    /** Converts for the attribute's type. */
    static Object convert(Object value, Attribute atr) throws DataMapException {
        return convert(value, atr.getType());
    }
}
