/* Stand-in for the platform library (mellano.epi.xml.internal): the type of an attribute value. */
package mellano.epi.xml.internal;

import mellano.epi.xml.IllegalValueException;

import java.io.Serializable;

/**
 * Type of an attribute value: converts between the text in the document and the value handed to
 * {@link XmlElementCls#putAttribute}.
 */
public abstract class SimpleType implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * @return the value for the attribute text
     * @throws IllegalValueException when the text is not a value of this type
     */
    public abstract Object parse(String text) throws IllegalValueException;

    /**
     * @return the attribute text for the value
     */
    public String format(Object value)
    {
        return value.toString();
    }
}
