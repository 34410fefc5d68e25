/* Stand-in for the platform library (mellano.epi.xml): reads DAT (object data) XML as events for a handler. */
package mellano.epi.xml;

import java.io.Reader;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reads a DAT document (the format is described at {@link DatXmlReader}) and hands it to a
 * {@link DatXmlCustomHandler}: the handler creates the object for each id and receives each
 * attribute's start and end, in document order. Values are passed as they are: the text of an attr,
 * the handler's object for a refer, a List of these for a list.
 */
public class DatXmlCustomReader
{
    private final DatXmlCustomHandler handler;
    private boolean validation = false;

    public DatXmlCustomReader(DatXmlCustomHandler handler)
    {
        this.handler = handler;
    }

    /**
     * Whether the parser validates the document against its DTD; off by default.
     */
    public void setValidation(boolean validation)
    {
        this.validation = validation;
    }

    /**
     * @param lookupTable id to handler object: filled as objects are created; ids referred to but
     *        not defined in the document are looked up in it. May be null.
     * @param ignoreUnknown when true, an unknown element or a reference to an unknown id is skipped
     *        (the reference's value is null) instead of failing
     */
    public void process(Reader in, Map lookupTable, boolean ignoreUnknown) throws DatFormatException
    {
        new EventWalker(new InputSource(in), validation, lookupTable, ignoreUnknown).walk();
    }

    private class EventWalker extends DatWalker
    {
        EventWalker(InputSource src, boolean validating, Map lookupTable, boolean ignoreUnknown) throws DatFormatException
        {
            super(src, validating, lookupTable, ignoreUnknown);
        }

        Object create(Element objEl)
        {
            return handler.onObject(objEl.getAttribute("class"), objectName(objEl));
        }

        void startAttribute(Object obj, String atrName)
        {
            handler.onStartAttribute(obj, atrName);
        }

        void endAttribute(Object obj, String atrName, Object value)
        {
            handler.onEndAttribute(obj, atrName, value);
        }
    }
}
