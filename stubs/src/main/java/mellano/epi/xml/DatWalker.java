/* Stand-in for the platform library (mellano.epi.xml): the walk over a DAT document shared by its readers. */
package mellano.epi.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;


import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Walks a DAT document (the format is described at {@link DatXmlReader}): every object element in
 * document order, and each of its attr, refer and list children as a start, a value and an end.
 * An object is created once, when it is first met (its own element or the first reference to it),
 * and entered in the lookup table under its id. A reference to an id that no object of the
 * document has is looked up in the lookup table as given by the caller.
 */
abstract class DatWalker
{
    static final String OBJECT = "object";
    static final String ATTR = "attr";
    static final String REFER = "refer";
    static final String LIST = "list";

    protected final boolean ignoreUnknown;
    private final Map lookupTable;
    private final List objElems = new ArrayList();
    private final Map id2Elem = new HashMap();
    private final Map elem2Obj = new IdentityHashMap();

    DatWalker(InputSource src, boolean validating, Map lookupTable, boolean ignoreUnknown) throws DatFormatException
    {
        this.ignoreUnknown = ignoreUnknown;
        this.lookupTable = lookupTable != null ? lookupTable : new HashMap();
        Document doc = parse(src, validating);
        NodeList nl = doc.getElementsByTagName(OBJECT);
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element objEl = (Element)nl.item(i);
            objElems.add(objEl);
            String id = objEl.getAttribute("id");
            if (id.length() > 0 && id2Elem.put(id, objEl) != null)
            {
                throw new DatFormatException("Two objects have the id " + id);
            }
        }
    }

    /** Creates the object for an object element. */
    abstract Object create(Element objEl) throws DatFormatException;

    abstract void startAttribute(Object obj, String atrName) throws DatFormatException;

    /** @param value the text of an attr ("" if empty), the object of a refer, a List for a list */
    abstract void endAttribute(Object obj, String atrName, Object value) throws DatFormatException;

    void walk() throws DatFormatException
    {
        for (int i = 0; i < objElems.size(); i++)
        {
            Element objEl = (Element)objElems.get(i);
            Object obj = objectFor(objEl);
            for (Node n = objEl.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }
                Element atrEl = (Element)n;
                String tag = atrEl.getTagName();
                if (!tag.equals(ATTR) && !tag.equals(REFER) && !tag.equals(LIST))
                {
                    if (ignoreUnknown)
                    {
                        continue;
                    }
                    throw new DatFormatException("Unknown element " + tag + " in object " + objEl.getAttribute("id"));
                }
                String atrName = atrEl.getAttribute("name");
                if (atrName.length() == 0)
                {
                    throw new DatFormatException("An " + tag + " of object " + objEl.getAttribute("id") + " has no name");
                }
                startAttribute(obj, atrName);
                endAttribute(obj, atrName, valueOf(atrEl));
            }
        }
    }

    /**
     * @return the objects of the document's object elements, in document order
     */
    List objects()
    {
        List result = new ArrayList(objElems.size());
        for (int i = 0; i < objElems.size(); i++)
        {
            result.add(elem2Obj.get(objElems.get(i)));
        }
        return result;
    }

    private Object objectFor(Element objEl) throws DatFormatException
    {
        if (elem2Obj.containsKey(objEl))
        {
            return elem2Obj.get(objEl);
        }
        Object obj = create(objEl);
        elem2Obj.put(objEl, obj);
        String id = objEl.getAttribute("id");
        if (id.length() > 0)
        {
            lookupTable.put(id, obj);
        }
        return obj;
    }

    private Object resolve(String id) throws DatFormatException
    {
        Element objEl = (Element)id2Elem.get(id);
        if (objEl != null)
        {
            return objectFor(objEl);
        }
        if (lookupTable.containsKey(id) || ignoreUnknown)
        {
            return lookupTable.get(id);
        }
        throw new DatFormatException("Reference to unknown object id " + id);
    }

    private Object valueOf(Element el) throws DatFormatException
    {
        String tag = el.getTagName();
        if (tag.equals(REFER))
        {
            return resolve(el.getAttribute("id"));
        }
        if (tag.equals(OBJECT))
        {
            return objectFor(el);
        }
        if (tag.equals(LIST))
        {
            List items = new ArrayList();
            for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n.getNodeType() == Node.ELEMENT_NODE)
                {
                    items.add(valueOf((Element)n));
                }
            }
            return items;
        }
        if (tag.equals(ATTR))
        {
            Element nested = firstChild(el, OBJECT);
            return nested != null ? objectFor(nested) : el.getTextContent();
        }
        throw new DatFormatException("Unknown element " + tag + " in a list");
    }

    /**
     * @return the text of the object's own "Name" attr, or null
     */
    static String objectName(Element objEl)
    {
        for (Node n = objEl.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && ((Element)n).getTagName().equals(ATTR)
                && ((Element)n).getAttribute("name").equals("Name"))
            {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static Element firstChild(Element el, String tag)
    {
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && ((Element)n).getTagName().equals(tag))
            {
                return (Element)n;
            }
        }
        return null;
    }

    private static Document parse(InputSource src, boolean validating) throws DatFormatException
    {
        try
        {
            return Processor.parse(src, validating, null);
        }
        catch (SAXException e)
        {
            throw new DatFormatException("Malformed DAT document: " + e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new DatFormatException("Cannot read DAT document: " + e.getMessage(), e);
        }
    }
}
