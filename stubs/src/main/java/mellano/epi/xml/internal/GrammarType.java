/* Stand-in for the platform library (mellano.epi.xml.internal): the kind of definition a grammar has. */
package mellano.epi.xml.internal;

import java.io.Serializable;

/**
 * Kind of a grammar's definition. A DTD grammar's documents carry a DOCTYPE naming the grammar's
 * location as system id.
 */
public final class GrammarType implements Serializable
{
    static final long serialVersionUID = 1L;
    public static final GrammarType DtdCN = new GrammarType("dtd");
    private final String name;

    private GrammarType(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }

    private Object readResolve()
    {
        return DtdCN;
    }
}
