/* Stand-in for the platform library (mellano.epi.xml): the registry of XML grammars. */
package mellano.epi.xml;

/**
 * Holds the grammars known to this process; reached through {@link XmlGrammarManagerFactory}.
 */
public interface XmlGrammarManager
{
    /**
     * Registers a grammar under its name, replacing an earlier grammar of the same name.
     */
    void add(Grammar grammar);

    /**
     * @return the grammar registered under the name, or null
     */
    Grammar find(String grammarName);

    /**
     * @return the first registered grammar that has an element of that name, or null
     */
    Grammar findByElement(String elementName);
}
