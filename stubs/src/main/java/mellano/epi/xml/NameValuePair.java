/* Stand-in for the platform library (mellano.epi.xml): one attribute or child of an XML element object. */
package mellano.epi.xml;

import java.io.Serializable;

/**
 * A name and its value, as an {@link mellano.epi.xml.internal.XmlElementCls} hands its attributes
 * and child elements to the {@link Generator}. An attribute value is a String (or an object whose
 * toString() is written); a child value is an element object or a collection of element objects.
 */
public class NameValuePair implements Serializable
{
    static final long serialVersionUID = 1L;
    private final String name;
    private final Object value;

    public NameValuePair(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    public String toString()
    {
        return name + "=" + value;
    }
}
