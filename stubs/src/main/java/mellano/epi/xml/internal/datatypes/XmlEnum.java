/* Stand-in for the platform library (mellano.epi.xml.internal.datatypes): an enumerated attribute type. */
package mellano.epi.xml.internal.datatypes;

import mellano.epi.xml.IllegalValueException;
import mellano.epi.xml.internal.SimpleType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The names of the constants of an enumeration class (a class with a static valueOf(String) that
 * throws for unknown names); the value is the constant, written back by its toString().
 */
public class XmlEnum extends SimpleType
{
    static final long serialVersionUID = 1L;
    private final Class enumClass;

    public XmlEnum(Class enumClass)
    {
        this.enumClass = enumClass;
    }

    public Object parse(String text) throws IllegalValueException
    {
        try
        {
            Method valueOf = enumClass.getMethod("valueOf", new Class[] { String.class });
            Object value = valueOf.invoke(null, new Object[] { text });
            if (value == null)
            {
                throw new IllegalValueException("\"" + text + "\" is not a " + enumClass.getName());
            }
            return value;
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalValueException("\"" + text + "\" is not a " + enumClass.getName(), e.getTargetException());
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalValueException(enumClass.getName() + " has no valueOf(String)", e);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalValueException(enumClass.getName() + ".valueOf(String) is not accessible", e);
        }
    }
}
