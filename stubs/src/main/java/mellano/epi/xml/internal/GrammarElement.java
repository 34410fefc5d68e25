/* Stand-in for the platform library (mellano.epi.xml.internal): an element of a grammar, bound to a class. */
package mellano.epi.xml.internal;

import mellano.epi.xml.IllegalValueException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element of a grammar: its name, the {@link XmlElementCls} subclass created when it is read,
 * its attributes and its content particles.
 */
public class GrammarElement implements Serializable
{
    static final long serialVersionUID = 1L;
    private final String name;
    private final Class elementClass;
    private final Map attributes = new LinkedHashMap();
    private final List content = new ArrayList();

    public GrammarElement(String name, Class elementClass)
    {
        this.name = name;
        this.elementClass = elementClass;
    }

    public String getName()
    {
        return name;
    }

    public Class getElementClass()
    {
        return elementClass;
    }

    public void add(GrammarAttributeCls atr)
    {
        attributes.put(atr.getName(), atr);
    }

    public void add(ContentSimple particle)
    {
        content.add(particle);
    }

    public GrammarAttributeCls findAttribute(String atrName)
    {
        return (GrammarAttributeCls)attributes.get(atrName);
    }

    /**
     * @return the content particle for a child element of that name, or null if the content model
     *         has none
     */
    public ContentSimple findContent(String childName)
    {
        Iterator it = content.iterator();
        while (it.hasNext())
        {
            ContentSimple cs = (ContentSimple)it.next();
            if (cs.getElement().getName().equals(childName))
            {
                return cs;
            }
        }
        return null;
    }

    /**
     * @return a new, empty object of the element's class
     */
    public XmlElementCls newInstance() throws IllegalValueException
    {
        try
        {
            return (XmlElementCls)elementClass.getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalValueException("Cannot create " + elementClass.getName() + " for element " + name, e);
        }
    }
}
