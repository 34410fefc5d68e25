/* Stand-in for the platform library (mellano.epi.util): maps a bean's properties. */
package mellano.epi.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;

/**
 * Makes a Map view of a bean: the keys are the bean's readable properties (JavaBeans names,
 * "class" left out), get reads the property, put writes it through its setter. Keys cannot be
 * added or removed.
 */
public class BeanMapFactory {

    public BeanMapFactory() {
    }

    public Map createBeanMap(Object bean) {
        return new BeanMap(bean);
    }

    static class BeanMap extends AbstractMap {

        private final Object m_Bean;
        private final Map m_Props = new LinkedHashMap();

        BeanMap(Object bean) {
            m_Bean = bean;
            try {
                BeanInfo info = Introspector.getBeanInfo(bean.getClass());
                PropertyDescriptor[] pds = info.getPropertyDescriptors();
                for (int i = 0; i < pds.length; i++) {
                    if (pds[i].getReadMethod() != null && !"class".equals(pds[i].getName())) {
                        m_Props.put(pds[i].getName(), pds[i]);
                    }
                }
            }
            catch (IntrospectionException e) {
                throw new EpiIllegalArgumentException("Cannot introspect " + bean.getClass().getName(), e);
            }
        }

        public boolean containsKey(Object key) {
            return m_Props.containsKey(key);
        }

        public Object get(Object key) {
            PropertyDescriptor pd = (PropertyDescriptor)m_Props.get(key);
            return pd == null ? null : invoke(pd.getReadMethod(), new Object[0]);
        }

        public Object put(Object key, Object value) {
            PropertyDescriptor pd = (PropertyDescriptor)m_Props.get(key);
            if (pd == null) {
                throw new EpiIllegalArgumentException("No property " + key + " in " + m_Bean.getClass().getName());
            }
            if (pd.getWriteMethod() == null) {
                throw new UnsupportedOperationException("The property " + key + " is read-only");
            }
            Object old = get(key);
            invoke(pd.getWriteMethod(), new Object[] {value});
            return old;
        }

        public int size() {
            return m_Props.size();
        }

        public Set entrySet() {
            return new AbstractSet() {
                public Iterator iterator() {
                    final Iterator keys = m_Props.keySet().iterator();
                    return new Iterator() {
                        public boolean hasNext() {
                            return keys.hasNext();
                        }

                        public Object next() {
                            final Object k = keys.next();
                            return new SimpleEntry(k, null) {
                                public Object getValue() {
                                    return get(k);
                                }

                                public Object setValue(Object v) {
                                    return put(k, v);
                                }
                            };
                        }

                        public void remove() {
                            throw new UnsupportedOperationException();
                        }
                    };
                }

                public int size() {
                    return m_Props.size();
                }
            };
        }

        private Object invoke(Method m, Object[] args) {
            try {
                return m.invoke(m_Bean, args);
            }
            catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                }
                throw new EpiIllegalStateException(m.getName() + " failed", t);
            }
            catch (IllegalAccessException e) {
                throw new EpiIllegalStateException("Cannot call " + m.getName(), e);
            }
        }
    }
}
