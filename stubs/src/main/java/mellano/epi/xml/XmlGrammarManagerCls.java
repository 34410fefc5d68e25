/* Stand-in for the platform library (mellano.epi.xml): the registry of XML grammars. */
package mellano.epi.xml;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The grammar registry, built from its settings: "verbose" (Boolean: log each grammar added) and
 * "domainName" (String: the name of the domain it serves, shown in the log).
 */
public class XmlGrammarManagerCls implements XmlGrammarManager
{
    private static final Log log = LogManagerFactory.get().find(XmlGrammarManagerCls.class);
    private final boolean verbose;
    private final String domainName;
    private final List grammars = new ArrayList();

    public XmlGrammarManagerCls(HashMap settings)
    {
        Object v = settings.get("verbose");
        verbose = v != null && Boolean.valueOf(v.toString()).booleanValue();
        Object d = settings.get("domainName");
        domainName = d == null ? null : d.toString();
    }

    public synchronized void add(Grammar grammar)
    {
        Grammar old = find(grammar.getName());
        if (old != null)
        {
            grammars.remove(old);
        }
        grammars.add(grammar);
        if (verbose)
        {
            log.info("Grammar " + grammar.getName() + " added to the grammar manager of " + domainName);
        }
    }

    public synchronized Grammar find(String grammarName)
    {
        Iterator it = grammars.iterator();
        while (it.hasNext())
        {
            Grammar g = (Grammar)it.next();
            if (g.getName().equals(grammarName))
            {
                return g;
            }
        }
        return null;
    }

    public synchronized Grammar findByElement(String elementName)
    {
        Iterator it = grammars.iterator();
        while (it.hasNext())
        {
            Grammar g = (Grammar)it.next();
            if (g.findElement(elementName) != null)
            {
                return g;
            }
        }
        return null;
    }
}
