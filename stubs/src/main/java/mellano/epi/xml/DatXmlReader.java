/* Stand-in for the platform library (mellano.epi.xml): reads DAT (object data) XML into Java objects. */
package mellano.epi.xml;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reads a DAT document into objects. The document is a list of objects under any root element:
 * <pre>
 * &lt;dat&gt;
 *   &lt;object class="mellano.bpm.BusinessProcess" id="P1"&gt;
 *     &lt;attr name="Name"&gt;Order 1.0&lt;/attr&gt;         setName("Order 1.0")
 *     &lt;refer name="EndStep" id="S2"/&gt;             setEndStep(the object with id S2)
 *     &lt;list name="Steps"&gt;                          setSteps(new Step[] {S1, S2})
 *       &lt;refer id="S1"/&gt;&lt;refer id="S2"/&gt;
 *     &lt;/list&gt;
 *   &lt;/object&gt;
 *   &lt;object class="mellano.bpm.Step" id="S1"&gt; ... &lt;/object&gt;
 * &lt;/dat&gt;
 * </pre>
 * Each object is created with its class's no-argument constructor. Each attr, refer and list child
 * calls the object's one-argument setter of that name: an attr's text is converted to the setter's
 * type (String, a primitive or its wrapper, or a class with a static valueOf(String) such as the
 * enumeration classes); an empty attr sets nothing. A list's items (refer, nested object, or attr
 * text) become an array of the setter's component type, or a List. An attr may hold a nested object
 * instead of text. References may point forward or backward. After the whole document is read, each
 * object that is an {@link XmlWrapup} gets endData(), in document order.
 */
public class DatXmlReader
{
    public DatXmlReader()
    {
    }

    /**
     * @param lookupTable id to object: filled with the objects read; ids referred to but not
     *        defined in the document are looked up in it. May be null.
     * @param ignoreUnknown when true, an attribute without a setter, an unknown element or a
     *        reference to an unknown id is skipped instead of failing
     * @return the objects of the document, in document order
     */
    public Collection process(Reader in, Map lookupTable, boolean ignoreUnknown) throws DatFormatException
    {
        return read(new InputSource(in), lookupTable, ignoreUnknown);
    }

    public Collection process(InputStream in, Map lookupTable, boolean ignoreUnknown) throws DatFormatException
    {
        return read(new InputSource(in), lookupTable, ignoreUnknown);
    }

    private Collection read(InputSource src, Map lookupTable, boolean ignoreUnknown) throws DatFormatException
    {
        ObjectBuilder builder = new ObjectBuilder(src, lookupTable, ignoreUnknown);
        builder.walk();
        List objects = builder.objects();
        for (int i = 0; i < objects.size(); i++)
        {
            Object obj = objects.get(i);
            if (obj instanceof XmlWrapup)
            {
                ((XmlWrapup)obj).endData();
            }
        }
        return objects;
    }

    private static class ObjectBuilder extends DatWalker
    {
        ObjectBuilder(InputSource src, Map lookupTable, boolean ignoreUnknown) throws DatFormatException
        {
            super(src, false, lookupTable, ignoreUnknown);
        }

        Object create(Element objEl) throws DatFormatException
        {
            String className = objEl.getAttribute("class");
            try
            {
                ClassLoader ldr = Thread.currentThread().getContextClassLoader();
                if (ldr == null)
                {
                    ldr = DatXmlReader.class.getClassLoader();
                }
                Constructor ctor = Class.forName(className, true, ldr).getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            }
            catch (InvocationTargetException e)
            {
                throw new DatFormatException("Cannot create object " + objEl.getAttribute("id") + " of class " + className, e.getTargetException());
            }
            catch (Exception e)
            {
                throw new DatFormatException("Cannot create object " + objEl.getAttribute("id") + " of class " + className, e);
            }
        }

        void startAttribute(Object obj, String atrName)
        {
        }

        void endAttribute(Object obj, String atrName, Object value) throws DatFormatException
        {
            if ("".equals(value))
            {
                return;
            }
            List setters = findSetters(obj.getClass(), "set" + Character.toUpperCase(atrName.charAt(0)) + atrName.substring(1));
            if (setters.isEmpty())
            {
                if (ignoreUnknown)
                {
                    return;
                }
                throw new DatFormatException(obj.getClass().getName() + " has no attribute " + atrName);
            }
            DatFormatException failure = null;
            for (int i = 0; i < setters.size(); i++)
            {
                Method setter = (Method)setters.get(i);
                Object arg;
                try
                {
                    arg = convert(value, setter.getParameterTypes()[0]);
                }
                catch (DatFormatException e)
                {
                    failure = e;
                    continue;
                }
                try
                {
                    setter.invoke(obj, new Object[] { arg });
                    return;
                }
                catch (InvocationTargetException e)
                {
                    throw new DatFormatException("Setting " + atrName + " of " + obj.getClass().getName() + " failed", e.getTargetException());
                }
                catch (IllegalAccessException e)
                {
                    throw new DatFormatException("Cannot set " + atrName + " of " + obj.getClass().getName(), e);
                }
            }
            throw new DatFormatException("Attribute " + atrName + " of " + obj.getClass().getName() + ": " + failure.getMessage(), failure);
        }

        /**
         * @return the one-argument instance methods of that name, the most derived first
         */
        private static List findSetters(Class cls, String methodName)
        {
            List result = new ArrayList();
            List seenTypes = new ArrayList();
            for (Class c = cls; c != null; c = c.getSuperclass())
            {
                Method[] methods = c.getDeclaredMethods();
                for (int i = 0; i < methods.length; i++)
                {
                    Method m = methods[i];
                    if (m.getName().equals(methodName) && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers()) && !m.isBridge()
                        && !seenTypes.contains(m.getParameterTypes()[0]))
                    {
                        m.setAccessible(true);
                        seenTypes.add(m.getParameterTypes()[0]);
                        result.add(m);
                    }
                }
            }
            return result;
        }

        private static Object convert(Object value, Class type) throws DatFormatException
        {
            if (value == null)
            {
                if (type.isPrimitive())
                {
                    throw new DatFormatException("no value for a " + type.getName());
                }
                return null;
            }
            if (value instanceof String)
            {
                return convertText((String)value, type);
            }
            if (value instanceof List)
            {
                List items = (List)value;
                if (type.isArray())
                {
                    Class comp = type.getComponentType();
                    Object arr = Array.newInstance(comp, items.size());
                    for (int i = 0; i < items.size(); i++)
                    {
                        Array.set(arr, i, convert(items.get(i), comp));
                    }
                    return arr;
                }
                if (type.isAssignableFrom(ArrayList.class))
                {
                    return items;
                }
                throw new DatFormatException("a list does not fit a " + type.getName());
            }
            if (wrapper(type).isInstance(value))
            {
                return value;
            }
            throw new DatFormatException("a " + value.getClass().getName() + " does not fit a " + type.getName());
        }

        private static Object convertText(String text, Class type) throws DatFormatException
        {
            if (type == String.class || type == Object.class)
            {
                return text;
            }
            String t = text.trim();
            try
            {
                if (type == int.class || type == Integer.class)
                    return Integer.valueOf(t);
                if (type == long.class || type == Long.class)
                    return Long.valueOf(t);
                if (type == boolean.class || type == Boolean.class)
                    return Boolean.valueOf(t);
                if (type == short.class || type == Short.class)
                    return Short.valueOf(t);
                if (type == byte.class || type == Byte.class)
                    return Byte.valueOf(t);
                if (type == float.class || type == Float.class)
                    return Float.valueOf(t);
                if (type == double.class || type == Double.class)
                    return Double.valueOf(t);
            }
            catch (NumberFormatException e)
            {
                throw new DatFormatException("\"" + t + "\" is not a " + type.getName(), e);
            }
            if (type == char.class || type == Character.class)
            {
                if (text.length() != 1)
                {
                    throw new DatFormatException("\"" + text + "\" is not a char");
                }
                return Character.valueOf(text.charAt(0));
            }
            Method valueOf;
            try
            {
                valueOf = type.getMethod("valueOf", new Class[] { String.class });
            }
            catch (NoSuchMethodException e)
            {
                throw new DatFormatException("text does not convert to a " + type.getName());
            }
            if (!Modifier.isStatic(valueOf.getModifiers()) || !type.isAssignableFrom(valueOf.getReturnType()))
            {
                throw new DatFormatException("text does not convert to a " + type.getName());
            }
            try
            {
                return valueOf.invoke(null, new Object[] { t });
            }
            catch (InvocationTargetException e)
            {
                throw new DatFormatException("\"" + t + "\" is not a " + type.getName(), e.getTargetException());
            }
            catch (IllegalAccessException e)
            {
                throw new DatFormatException("text does not convert to a " + type.getName(), e);
            }
        }

        private static Class wrapper(Class type)
        {
            if (!type.isPrimitive())
                return type;
            if (type == int.class)
                return Integer.class;
            if (type == long.class)
                return Long.class;
            if (type == boolean.class)
                return Boolean.class;
            if (type == short.class)
                return Short.class;
            if (type == byte.class)
                return Byte.class;
            if (type == float.class)
                return Float.class;
            if (type == double.class)
                return Double.class;
            return Character.class;
        }
    }
}
