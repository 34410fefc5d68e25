/* Stand-in for the platform library (mellano.epi.xml.internal): how an attribute is declared. */
package mellano.epi.xml.internal;

import java.io.Serializable;

/**
 * Declaration kind of a grammar attribute (#REQUIRED in a DTD).
 */
public final class AttributeType implements Serializable
{
    static final long serialVersionUID = 1L;
    public static final AttributeType requiredCN = new AttributeType("required");
    private final String name;

    private AttributeType(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }

    private Object readResolve()
    {
        return requiredCN;
    }
}
