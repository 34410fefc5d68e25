/* Stand-in for the platform library (mellano.epi.xml): reads an XML document into grammar-bound objects. */
package mellano.epi.xml;

import mellano.epi.xml.internal.ContentSimple;
import mellano.epi.xml.internal.GrammarAttributeCls;
import mellano.epi.xml.internal.GrammarElement;
import mellano.epi.xml.internal.XmlElementCls;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads a document of a registered {@link Grammar} (found by its root element) into objects of the
 * element classes: each element's object is created empty, its attributes are converted by their
 * types and handed to putAttribute(), and each child's object to putElement() in document order.
 * A validating processor has the parser validate the document against its DTD (resolved through
 * the entity resolver); a non-validating one does not load the DTD at all.
 */
public class Processor
{
    private final boolean validating;
    private EntityResolver entityResolver = null;

    public Processor(boolean validating)
    {
        this.validating = validating;
    }

    public void setEntityResolver(EntityResolver entityResolver)
    {
        this.entityResolver = entityResolver;
    }

    /**
     * @return the object of the root element
     */
    public Object process(StringBuffer xml) throws IllegalValueException, IOException, SAXException
    {
        return process(new StringReader(xml.toString()));
    }

    public Object process(Reader in) throws IllegalValueException, IOException, SAXException
    {
        Document doc = parse(new InputSource(in), validating, entityResolver);
        Element root = doc.getDocumentElement();
        Grammar grammar = XmlGrammarManagerFactory.get().findByElement(root.getTagName());
        if (grammar == null)
        {
            throw new IllegalValueException("No grammar registered for element " + root.getTagName());
        }
        return build(grammar, root);
    }

    /** Parses with the JDK parser; without validation the DTD is not loaded. */
    static Document parse(InputSource src, boolean validating, EntityResolver entityResolver)
        throws IOException, SAXException
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            dbf.setValidating(validating);
            if (!validating)
            {
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            if (entityResolver != null)
            {
                db.setEntityResolver(entityResolver);
            }
            db.setErrorHandler(new ErrorHandler()
            {
                public void warning(SAXParseException e)
                {
                }

                public void error(SAXParseException e) throws SAXException
                {
                    throw e;
                }

                public void fatalError(SAXParseException e) throws SAXException
                {
                    throw e;
                }
            });
            return db.parse(src);
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(e);
        }
    }

    private XmlElementCls build(Grammar grammar, Element el) throws IllegalValueException
    {
        GrammarElement ge = grammar.findElement(el.getTagName());
        if (ge == null)
        {
            throw new IllegalValueException("Element " + el.getTagName() + " is not in grammar " + grammar.getName());
        }
        XmlElementCls obj = ge.newInstance();

        NamedNodeMap atrs = el.getAttributes();
        for (int i = 0; i < atrs.getLength(); i++)
        {
            Attr atr = (Attr)atrs.item(i);
            GrammarAttributeCls ga = ge.findAttribute(atr.getName());
            if (ga == null || !obj.putAttribute(atr.getName(), ga.getType().parse(atr.getValue())))
            {
                throw new IllegalValueException("Element " + ge.getName() + " has no attribute " + atr.getName());
            }
        }

        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            Element childEl = (Element)n;
            ContentSimple cs = ge.findContent(childEl.getTagName());
            if (cs == null || !obj.putElement(childEl.getTagName(), build(grammar, childEl)))
            {
                throw new IllegalValueException("Element " + ge.getName() + " cannot contain " + childEl.getTagName());
            }
        }
        return obj;
    }
}
