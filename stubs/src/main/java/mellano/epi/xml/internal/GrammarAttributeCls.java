/* Stand-in for the platform library (mellano.epi.xml.internal): an attribute declared by a grammar element. */
package mellano.epi.xml.internal;

import java.io.Serializable;

/**
 * An attribute of a {@link GrammarElement}: its name and value type.
 */
public class GrammarAttributeCls implements Serializable
{
    static final long serialVersionUID = 1L;
    private final String name;
    private final SimpleType type;

    public GrammarAttributeCls(String name, SimpleType type, AttributeType atrType, GrammarElement owner)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public SimpleType getType()
    {
        return type;
    }
}
