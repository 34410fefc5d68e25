/* Stand-in for the platform library (mellano.epi.xml): an XML grammar binding element names to classes. */
package mellano.epi.xml;

import mellano.epi.xml.internal.GrammarElement;
import mellano.epi.xml.internal.GrammarType;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named grammar: its elements, each bound to the {@link mellano.epi.xml.internal.XmlElementCls}
 * subclass that stands for it, with their attributes and content. Grammars are registered with the
 * {@link XmlGrammarManager}, where the {@link Processor} finds them by the document's root element.
 */
public abstract class Grammar implements Serializable
{
    static final long serialVersionUID = 1L;
    private final String name;
    private final GrammarType type;
    private String location;
    private final Map elements = new LinkedHashMap();

    protected Grammar(String name, GrammarType type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public GrammarType getType()
    {
        return type;
    }

    /**
     * The location of the grammar's definition (for a DTD grammar, the system id written into the
     * DOCTYPE of generated documents).
     */
    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getLocation()
    {
        return location;
    }

    public void add(GrammarElement elem) throws IllegalValueException
    {
        if (elements.containsKey(elem.getName()))
        {
            throw new IllegalValueException("Element " + elem.getName() + " is already in grammar " + name);
        }
        elements.put(elem.getName(), elem);
    }

    public GrammarElement findElement(String elemName)
    {
        return (GrammarElement)elements.get(elemName);
    }

    /**
     * @return the element bound to exactly this class, or null
     */
    public GrammarElement findElement(Class cls)
    {
        Iterator it = elements.values().iterator();
        while (it.hasNext())
        {
            GrammarElement elem = (GrammarElement)it.next();
            if (elem.getElementClass() == cls)
            {
                return elem;
            }
        }
        return null;
    }

    public String toString()
    {
        return "Grammar " + name + " (" + type + ", " + location + ")";
    }
}
