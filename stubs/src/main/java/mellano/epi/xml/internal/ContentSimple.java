/* Stand-in for the platform library (mellano.epi.xml.internal): one child particle of an element's content. */
package mellano.epi.xml.internal;

import java.io.Serializable;

/**
 * One particle of an element's content model: a child element with its occurrence bounds
 * (maximum -1 for unbounded). Particles are kept in the order they are added, which is the order of
 * the children in the document.
 */
public class ContentSimple implements Serializable
{
    static final long serialVersionUID = 1L;
    private final GrammarElement element;
    private final int minOccurs;
    private final int maxOccurs;
    private final GrammarElement parent;

    public ContentSimple(GrammarElement element, int minOccurs, int maxOccurs, GrammarElement parent)
    {
        this.element = element;
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
        this.parent = parent;
    }

    public GrammarElement getElement()
    {
        return element;
    }

    public int getMinOccurs()
    {
        return minOccurs;
    }

    public int getMaxOccurs()
    {
        return maxOccurs;
    }

    public GrammarElement getParent()
    {
        return parent;
    }
}
