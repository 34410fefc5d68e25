/* Stand-in for the platform library (mellano.epi.xml.internal): base of the classes bound to grammar elements. */
package mellano.epi.xml.internal;

import mellano.epi.xml.Grammar;
import mellano.epi.xml.IllegalValueException;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the classes bound to grammar elements. A subclass hands its attributes and child
 * elements over as maps of name to {@link mellano.epi.xml.NameValuePair}, built by updateAttributes()
 * and updateElements() (each override adds its entries to the map of its superclass); and takes
 * them back, while being read, through putAttribute() and putElement().
 * <p>
 * The maps are kept until a setter sets modifyAttributes or modifyElements; getAttributes() and
 * getElements() then rebuild them.
 */
public abstract class XmlElementCls implements Serializable
{
    static final long serialVersionUID = 1L;
    protected boolean modifyAttributes = true;
    protected boolean modifyElements = true;
    private final int atrsNum;
    private final int elmsNum;
    private transient Map attributes;
    private transient Map elements;

    protected XmlElementCls(int atrsNum, int elmsNum)
    {
        this.atrsNum = atrsNum;
        this.elmsNum = elmsNum;
    }

    public abstract Grammar getGrammar() throws IllegalValueException;

    /**
     * @return false if the element has no attribute of that name
     */
    public abstract boolean putAttribute(String name, Object value) throws IllegalValueException;

    /**
     * @return false if the element has no child element of that name
     */
    public abstract boolean putElement(String name, Object value) throws IllegalValueException;

    /**
     * @return a new, empty map for the subclasses to fill, in document order
     */
    protected Map updateAttributes() throws IllegalValueException
    {
        return new LinkedHashMap(atrsNum * 2 + 1);
    }

    /**
     * @return a new, empty map for the subclasses to fill, in document order
     */
    protected Map updateElements() throws IllegalValueException
    {
        return new LinkedHashMap(elmsNum * 2 + 1);
    }

    /**
     * @return the attributes, name to NameValuePair
     */
    public Map getAttributes() throws IllegalValueException
    {
        if (modifyAttributes || attributes == null)
        {
            attributes = updateAttributes();
            modifyAttributes = false;
        }
        return attributes;
    }

    /**
     * @return the child elements, name to NameValuePair whose value is an element object or a
     *         collection of them
     */
    public Map getElements() throws IllegalValueException
    {
        if (modifyElements || elements == null)
        {
            elements = updateElements();
            modifyElements = false;
        }
        return elements;
    }
}
