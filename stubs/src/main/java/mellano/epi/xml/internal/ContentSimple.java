/* Stand-in for the platform library (mellano.epi.xml.internal): one child particle of an element's content. */
package mellano.epi.xml.internal;

import java.io.Serializable;

/**
 * One particle of an element's content model: a child element (its occurrence bounds are not
 * checked). Particles are kept in the order they are added, which is the order of
 * the children in the document.
 */
public class ContentSimple implements Serializable
{
    static final long serialVersionUID = 1L;
    private final GrammarElement element;

    public ContentSimple(GrammarElement element, int minOccurs, int maxOccurs, GrammarElement parent)
    {
        this.element = element;
    }

    public GrammarElement getElement()
    {
        return element;
    }
}
