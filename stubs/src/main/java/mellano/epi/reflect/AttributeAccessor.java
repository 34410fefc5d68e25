/* Stand-in for the platform library (mellano.epi.reflect): reads and writes one attribute of an object through its accessor pair. */
package mellano.epi.reflect;

import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the getter or the setter of an attribute on an object of its class (or a subclass).
 * Failures of the accessor come back unchecked; an unchecked exception thrown by the accessor
 * itself passes through unchanged.
 */
public class AttributeAccessor {

    private final Attribute atr;

    AttributeAccessor(Attribute atr) {
        this.atr = atr;
    }

    public Attribute getAttribute() {
        return atr;
    }

    public Object get(Object obj) {
        return invoke(atr.getGetter(), obj, new Object[0]);
    }

    public void set(Object obj, Object value) {
        if (value == null && atr.getType().isPrimitive()) {
            throw new EpiIllegalArgumentException("null for primitive attribute " + atr);
        }
        invoke(atr.getSetter(), obj, new Object[] { value });
    }

    private Object invoke(Method m, Object obj, Object[] args) {
        try {
            if (!m.isAccessible()) {
                m.setAccessible(true);
            }
            return m.invoke(obj, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new EpiIllegalStateException(m.getName() + " failed on " + atr, t);
        } catch (IllegalAccessException e) {
            throw new EpiIllegalStateException(m.getName() + " not accessible for " + atr, e);
        } catch (IllegalArgumentException e) {
            throw new EpiIllegalArgumentException(m.getName() + " of " + atr + ": " + e.getMessage(), e);
        }
    }
}
