/* Stand-in for the platform library (mellano.epi.xml.internal): an attribute declared by a grammar element. */
package mellano.epi.xml.internal;

import java.io.Serializable;

/**
 * An attribute of a {@link GrammarElement}: its name, value type and declaration kind.
 */
public class GrammarAttributeCls implements Serializable
{
    static final long serialVersionUID = 1L;
    private final String name;
    private final SimpleType type;
    private final AttributeType atrType;
    private final GrammarElement owner;

    public GrammarAttributeCls(String name, SimpleType type, AttributeType atrType, GrammarElement owner)
    {
        this.name = name;
        this.type = type;
        this.atrType = atrType;
        this.owner = owner;
    }

    public String getName()
    {
        return name;
    }

    public SimpleType getType()
    {
        return type;
    }

    public AttributeType getAttributeType()
    {
        return atrType;
    }

    public GrammarElement getOwner()
    {
        return owner;
    }
}
