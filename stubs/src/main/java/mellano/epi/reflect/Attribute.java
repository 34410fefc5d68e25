/* Stand-in for the platform library (mellano.epi.reflect): the attributes of a class, read off its accessor pairs. */
package mellano.epi.reflect;

import mellano.epi.error.EpiIllegalArgumentException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An attribute of a class: a getter (<code>getX()</code> or <code>isX()</code>, any access, abstract
 * or not, declared in the class, a superclass or an interface) together with a <code>void setX(T)</code>
 * of the getter's type. The name is the accessor's suffix as written (getAIF_OPERATION_ID gives
 * AIF_OPERATION_ID, getId gives Id). A getter without a setter is no attribute.
 * <p>
 * There is one instance per attribute: a class shares the instances of its superclass, so the
 * instance that a subclass (a generated implementation, say) reports is the one its superclass
 * reports. Ranks are dense from 0 within a class: the superclass's attributes keep their ranks and
 * the attributes a class adds follow them, ordered by name.
 */
public final class Attribute implements Comparable, java.io.Serializable {

    static final long serialVersionUID = 1L;

    public static final Attribute[] emptyAttributeArrayCN = new Attribute[0];

    /** Class to its attributes by name, in rank order. */
    private static final Map classAtrs = new HashMap();

    private final transient Class ownerClass;
    private final transient Class declaringClass;
    private final String name;
    private final int rank;
    private final transient Class type;
    private final transient Method getter;
    private final transient Method setter;
    private final transient AttributeAccessor accessor;

    private Attribute(Class ownerClass, Class declaringClass, String name, int rank, Method getter, Method setter) {
        this.ownerClass = ownerClass;
        this.declaringClass = declaringClass;
        this.name = name;
        this.rank = rank;
        this.getter = getter;
        this.setter = setter;
        this.type = getter.getReturnType();
        this.accessor = new AttributeAccessor(this);
    }

    /**
     * All attributes of the class, in rank order.
     */
    public static Attribute[] getAttributes(Class cls) {
        Map atrs = atrMap(cls);
        return (Attribute[]) atrs.values().toArray(emptyAttributeArrayCN);
    }

    /**
     * The named attribute of the class, or null if it has none of that name.
     */
    public static Attribute getAttribute(Class cls, String name) {
        if (cls == null || name == null) {
            return null;
        }
        return (Attribute) atrMap(cls).get(name);
    }

    /**
     * The named attribute of the class; throws EpiIllegalArgumentException if it has none.
     */
    public static Attribute requireAttribute(Class cls, String name) {
        Attribute atr = getAttribute(cls, name);
        if (atr == null) {
            throw new EpiIllegalArgumentException("No attribute '" + name + "' in class "
                    + (cls == null ? "null" : cls.getName()));
        }
        return atr;
    }

    private static synchronized Map atrMap(Class cls) {
        Map atrs = (Map) classAtrs.get(cls);
        if (atrs == null) {
            atrs = computeAtrs(cls);
            classAtrs.put(cls, atrs);
        }
        return atrs;
    }

    private static Map computeAtrs(Class cls) {
        LinkedHashMap result = new LinkedHashMap();
        if (cls.isPrimitive() || cls.isArray()) {
            return result;
        }
        Class sup = cls.getSuperclass();
        if (sup != null && sup != Object.class) {
            result.putAll(atrMap(sup));
        }
        // Getters and setters visible in cls, by suffix.
        Map getters = new HashMap();
        Map setters = new HashMap();
        collectAccessors(cls, getters, setters, new ArrayList());

        TreeMap added = new TreeMap();
        for (Iterator it = getters.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String n = (String) e.getKey();
            if (result.containsKey(n)) {
                continue;
            }
            Method g = (Method) e.getValue();
            Method s = findSetter((List) setters.get(n), g.getReturnType());
            if (s != null) {
                added.put(n, new Method[] { g, s });
            }
        }
        int rank = result.size();
        for (Iterator it = added.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Method[] gs = (Method[]) e.getValue();
            String n = (String) e.getKey();
            result.put(n, new Attribute(cls, gs[0].getDeclaringClass(), n, rank++, gs[0], gs[1]));
        }
        return result;
    }

    private static Method findSetter(List candidates, Class type) {
        if (candidates == null) {
            return null;
        }
        for (int i = 0; i < candidates.size(); i++) {
            Method s = (Method) candidates.get(i);
            if (s.getParameterTypes()[0] == type) {
                return s;
            }
        }
        return null;
    }

    /**
     * Walks the class, its superclasses and all interfaces; the first getter found for a name (the
     * one nearest to cls) wins, except that the topmost declaration names the declaring class.
     */
    private static void collectAccessors(Class c, Map getters, Map setters, List seen) {
        if (c == null || c == Object.class || seen.contains(c)) {
            return;
        }
        seen.add(c);
        Method[] ms = c.getDeclaredMethods();
        for (int i = 0; i < ms.length; i++) {
            Method m = ms[i];
            int mod = m.getModifiers();
            if (Modifier.isStatic(mod) || m.isSynthetic() || m.isBridge()) {
                continue;
            }
            String mn = m.getName();
            Class[] params = m.getParameterTypes();
            if (params.length == 0 && m.getReturnType() != void.class) {
                String n = null;
                if (mn.startsWith("get") && mn.length() > 3) {
                    n = mn.substring(3);
                } else if (mn.startsWith("is") && mn.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    n = mn.substring(2);
                }
                if (n != null) {
                    // A later (higher) declaration of the same getter becomes the declaring one.
                    Method prev = (Method) getters.get(n);
                    if (prev == null || prev.getReturnType() == m.getReturnType()) {
                        getters.put(n, m);
                    }
                }
            } else if (params.length == 1 && m.getReturnType() == void.class && mn.startsWith("set")
                    && mn.length() > 3) {
                String n = mn.substring(3);
                List l = (List) setters.get(n);
                if (l == null) {
                    l = new ArrayList(2);
                    setters.put(n, l);
                }
                l.add(m);
            }
        }
        collectAccessors(c.getSuperclass(), getters, setters, seen);
        Class[] ifs = c.getInterfaces();
        for (int i = 0; i < ifs.length; i++) {
            collectAccessors(ifs[i], getters, setters, seen);
        }
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    /**
     * The type that declares the attribute's getter.
     */
    public Class getDeclaringClass() {
        return declaringClass;
    }

    /**
     * The getter's return type; may be primitive.
     */
    public Class getType() {
        return type;
    }

    public AttributeAccessor getAccessor() {
        return accessor;
    }

    public Method getGetter() {
        return getter;
    }

    public Method getSetter() {
        return setter;
    }

    /**
     * Reads the static field <code>atch$X$Char</code> or <code>atch__X__Char</code> of cls or of its
     * supertypes; null when absent.
     */
    public static Object getClassCharacteristic(Class cls, String x, String characteristic) {
        String[] names = { "atch$" + x + "$" + characteristic, "atch__" + x + "__" + characteristic };
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            for (int i = 0; i < names.length; i++) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(names[i]);
                    if (Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        return f.get(null);
                    }
                } catch (NoSuchFieldException e) {
                    // try the next form
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public int compareTo(Object o) {
        Attribute other = (Attribute) o;
        int c = name.compareTo(other.name);
        if (c != 0) {
            return c;
        }
        return ownerClass.getName().compareTo(other.ownerClass.getName());
    }

    public String toString() {
        return declaringClass.getName() + "." + name;
    }
}
