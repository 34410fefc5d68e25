/* Stand-in for the platform library (mellano.epi.xml.internal.datatypes): a string attribute type. */
package mellano.epi.xml.internal.datatypes;

import mellano.epi.xml.internal.SimpleType;

/**
 * Any text; the value is the text itself.
 */
public class XmlString extends SimpleType
{
    static final long serialVersionUID = 1L;

    public XmlString()
    {
    }

    public Object parse(String text)
    {
        return text;
    }
}
